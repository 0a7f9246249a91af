// Replacement for the Tencent search client (not reachable here): a suggestion request's query.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class SuggestionParam {
    private String keyword;
    private LatLng location;

    public SuggestionParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionParam location(LatLng location) {
        this.location = location;
        return this;
    }

    @Override
    public String toString() {
        return "keyword=" + URLEncoder.encode(keyword, StandardCharsets.UTF_8)
                + (location == null ? "" : "&location=" + location.latitude + "," + location.longitude);
    }
}
