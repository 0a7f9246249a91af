// Stand-in for the Tencent map SDK (a renderer): a marker that only keeps its position.
package com.tencent.tencentmap.mapsdk.maps.model;

public class Marker {
    private LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
