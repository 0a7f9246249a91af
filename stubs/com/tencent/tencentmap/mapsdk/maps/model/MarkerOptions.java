// Stand-in for the Tencent map SDK (a renderer): a marker's position; the icon is not drawn.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MarkerOptions {
    public final LatLng position;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        // The icon is dropped in this stub, unlike the SDK.
        return this;
    }
}
