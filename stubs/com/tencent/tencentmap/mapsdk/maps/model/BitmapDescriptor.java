// Stand-in for the Tencent map SDK (a renderer): a marker icon, which nothing draws here.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {
}
