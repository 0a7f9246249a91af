// Replacement for the Tencent search client (not reachable here): the places that a suggestion request answers.
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResultObject {
    public final List<SuggestionData> data = new ArrayList<>();

    public SuggestionResultObject(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            data.add(new SuggestionData(array.getJSONObject(i)));
        }
    }

    public static class SuggestionData {
        public final String id;
        public final String title;
        public final LatLng latLng;

        SuggestionData(JSONObject json) throws JSONException {
            id = json.getString("id");
            title = json.getString("title");
            JSONObject location = json.getJSONObject("location");
            latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
        }
    }
}
