// Stand-in for the Tencent map SDK (a renderer): the default marker icon.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker(float hue) {
        // The hue is ignored in this stub, unlike the SDK.
        return new BitmapDescriptor();
    }
}
