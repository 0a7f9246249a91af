// Replacement for the Tencent search client (not reachable here): it sends the requests to the
// place web service named by the system property tencent.ws.url (by default the real one) and
// calls back on the main thread; an HTTP error, a non-zero status or a failed call is a failure.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TencentSearch {
    private interface Parser<T> {
        T parse(JSONArray data) throws JSONException;
    }

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored in this stub, and no API key is added to the request, whereas the
     * real client reads its key from the app's manifest meta-data.
     */
    public TencentSearch(Context context) {
    }

    public void search(SearchParam param, HttpResponseListener<SearchResultObject> listener) {
        get("search", param.toString(), listener, SearchResultObject::new);
    }

    public void suggestion(SuggestionParam param, HttpResponseListener<SuggestionResultObject> listener) {
        get("suggestion", param.toString(), listener, SuggestionResultObject::new);
    }

    private <T> void get(String path, String query, HttpResponseListener<T> listener, Parser<T> parser) {
        String url = System.getProperty("tencent.ws.url", "https://apis.map.qq.com") + "/ws/place/v1/" + path + "?" + query;
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> listener.onFailure(0, e.toString(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                try (response) {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        handler.post(() -> listener.onFailure(code, body, null));
                        return;
                    }
                    JSONObject json = new JSONObject(body);
                    if (json.getInt("status") != 0) {
                        handler.post(() -> listener.onFailure(code, body, null));
                        return;
                    }
                    T result = parser.parse(json.getJSONArray("data"));
                    handler.post(() -> listener.onSuccess(code, result));
                } catch (IOException | JSONException e) {
                    handler.post(() -> listener.onFailure(code, e.toString(), e));
                }
            }
        });
    }
}
