// Replacement for the Tencent search client (not reachable here): a place search's query; Region and Nearby
// give the web service's boundary text.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class SearchParam {
    private String keyword;
    private Region boundary;

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam boundary(Region boundary) {
        this.boundary = boundary;
        return this;
    }

    @Override
    public String toString() {
        return "keyword=" + URLEncoder.encode(keyword, StandardCharsets.UTF_8) + "&boundary=" + boundary;
    }

    public static class Region {
        private final String city;
        private LatLng center;

        public Region(String city) {
            this.city = city;
        }

        public Region center(LatLng center) {
            this.center = center;
            return this;
        }

        @Override
        public String toString() {
            return "region(" + city + ",0" + (center == null ? "" : "," + center.latitude + "," + center.longitude) + ")";
        }
    }

    public static class Nearby {
        private LatLng point;
        private int r;
        private boolean autoExtend;

        public Nearby point(LatLng point) {
            this.point = point;
            return this;
        }

        public Nearby r(int r) {
            this.r = r;
            return this;
        }

        public Nearby autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }

        @Override
        public String toString() {
            return "nearby(" + point.latitude + "," + point.longitude + "," + r + "," + (autoExtend ? 1 : 0) + ")";
        }
    }
}
