// Replacement for the Tencent search client (not reachable here): the places that a search answers.
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchResultObject {
    public final List<SearchResultData> data = new ArrayList<>();

    public SearchResultObject(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            data.add(new SearchResultData(array.getJSONObject(i)));
        }
    }

    public static class SearchResultData {
        public final String id;
        public final String title;
        public final String address;
        public final LatLng latLng;

        SearchResultData(JSONObject json) throws JSONException {
            id = json.getString("id");
            title = json.getString("title");
            address = json.getString("address");
            JSONObject location = json.getJSONObject("location");
            latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
        }
    }
}
