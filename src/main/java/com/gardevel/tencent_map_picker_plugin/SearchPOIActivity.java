/*
 * Lets the user pick a place and hands it back through the plugin's static pending result. One
 * list of rows is fed from three sources. Typed text fetches suggestions, a submitted query runs a
 * keyword search bounded to a city, and each finished camera move requests nearby places over HTTP
 * with OkHttp. All three rewrite the same results list, so the latest response wins. Tapping a
 * suggestion submits its title as a query. Tapping a place moves a marker and stores it as
 * selected. The confirm menu item reports that place, or a false result, through
 * PickerPlugin.pendingResult and then finishes.
 */
package com.gardevel.tencent_map_picker_plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.Layouts;
import plugin.Menus;
import plugin.PickerPlugin;
import plugin.ViewIds;

public class SearchPOIActivity extends AppCompatActivity
    implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnFocusChangeListener, TencentMap.OnCameraChangeListener {
    /**
     * Holds one row. The row layout depends on the view type, and a click calls back into the
     * adapter that created the holder.
     */
    private static class PoiViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView addressView;
        public PoiAdapter adapter;

        PoiViewHolder(PoiAdapter adapter, ViewGroup parent, int viewType) {
            super(LayoutInflater.from(adapter.context).inflate(layoutFor(viewType), parent, false));
            this.adapter = adapter;
            titleView = itemView.findViewById(android.R.id.text1);
            addressView = itemView.findViewById(android.R.id.text2);
        }

        public void bind(PoiItem item) {
            titleView.setText(item.title);
            // Suggestion rows use a one-line layout with no text2, so addressView is null there.
            // Place rows hide the address line when it is empty.
            if (addressView != null) {
                addressView.setText(item.address);
                addressView.setVisibility(TextUtils.isEmpty(item.address) ? View.GONE : View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onItemClick(item);
                }
            });
        }

        /**
         * View type 0 gets simple_list_item_1 and any other type gets simple_list_item_2. These
         * are the PoiItem.type values that getItemViewType returns.
         */
        private static int layoutFor(int viewType) {
            return viewType == 0 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
        }
    }

    /**
     * Shows the results list submitted once in onCreate. Later updates change that same list in
     * place and call notifyDataSetChanged instead of submitting a new list.
     */
    private class PoiAdapter extends ListAdapter<PoiItem, PoiViewHolder> {
        Context context;

        PoiAdapter(Context context) {
            super(new DiffUtil.ItemCallback<PoiItem>() {
                @Override
                public boolean areItemsTheSame(PoiItem oldItem, PoiItem newItem) {
                    return oldItem.poiId.equals(newItem.poiId);
                }

                @Override
                @SuppressLint("DiffUtilEquals")
                public boolean areContentsTheSame(PoiItem oldItem, PoiItem newItem) {
                    return oldItem.equals(newItem);
                }
            });
            this.context = context;
        }

        @Override
        public void onBindViewHolder(PoiViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public PoiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new PoiViewHolder(this, viewGroup, viewType);
        }

        /**
         * For a suggestion, the flag is cleared first so that the text change caused by setQuery
         * fetches no suggestions. Submit true then runs onQueryTextSubmit's keyword search for the
         * title. A place row is selected directly.
         */
        public void onItemClick(PoiItem poi) {
            if (poi.type == 0) {
                suggestEnabled = false;
                searchView.setQuery(poi.title, true);
            } else if (poi.type == 1) {
                selectPoi(poi);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }
    }

    /**
     * Record behind one row. Suggestions leave address unset, and type picks both the row layout
     * and the click behaviour.
     */
    private class PoiItem {
        String poiId;
        String title;
        String address;
        LatLng location;
        int type; // 0: suggestion, 1: poi
    }

    private RecyclerView resultList;
    private PoiAdapter adapter;
    /**
     * The single list instance the adapter shows; every update clears and refills it.
     */
    private List<PoiItem> results;
    private TencentMap map;
    private Marker marker;

    private String city;
    private SearchView searchView;
    /**
     * The place last tapped in the list. It stays null until a place row is tapped, and while
     * null, confirm reports a false result.
     */
    private PoiItem selected;

    /**
     * Cleared by a submit or a suggestion tap, and set again only when the query text becomes
     * empty. While it is false, suggestion requests and late suggestion responses are ignored, so
     * they cannot replace search results.
     */
    private boolean suggestEnabled = true;

    private TencentSearch searchClient;

    /**
     * Bias point for suggestions and searches. It starts at the intent's coordinates and follows
     * each finished camera move.
     */
    private LatLng center;

    /**
     * True while a nearby request is in flight.
     */
    private boolean cameraRequestPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.searchPoi);

        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(ViewIds.searchMap);
        if (mapFragment != null) {
            this.map = mapFragment.getMap();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        searchClient = new TencentSearch(this);

        Bundle extras = getIntent().getExtras();
        city = extras.getString("city");
        extras.getString("name");
        resultList = findViewById(ViewIds.poiList);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PoiAdapter(this);
        results = new ArrayList<>();
        adapter.submitList(results);
        resultList.setAdapter(adapter);
        map.setOnCameraChangeListener(this);
        this.setTitle("选择地点");

        searchView = findViewById(ViewIds.searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextFocusChangeListener(this);

        this.center = new LatLng(extras.getDouble("latitude"),extras.getDouble("longitude"));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.searchPoi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each path sends at most one result and then nulls the shared static pendingResult, so it
        // is never answered twice. Up, and confirm without a selection, both send result false.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (PickerPlugin.pendingResult != null){
                Map<String,String> result = new HashMap<>();
                result.put("result", "false");
                PickerPlugin.pendingResult.success(result);
                PickerPlugin.pendingResult = null;
            }
            finish();
            return true;
        } else if (id == ViewIds.confirmItem) {
            if (selected != null){
                if (PickerPlugin.pendingResult != null){
                    // All values are strings; coordinates become text by concatenation, e.g. 39.9
                    // becomes "39.9".
                    Map<String,String> result = new HashMap<>();
                    result.put("result", "true");
                    result.put("title", selected.title);
                    result.put("address", selected.address);
                    result.put("latitude", selected.location.latitude+"");
                    result.put("longitude", selected.location.longitude+"");
                    PickerPlugin.pendingResult.success(result);
                    PickerPlugin.pendingResult = null;
                }
            } else {
                if (PickerPlugin.pendingResult != null){
                    Map<String,String> result = new HashMap<>();
                    result.put("result", "false");
                    PickerPlugin.pendingResult.success(result);
                    PickerPlugin.pendingResult = null;
                }
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Empty text only re-enables suggestions. This is how the list gets back from search
        // results to live suggestions.
        if (TextUtils.isEmpty(query)) {
            suggestEnabled = true;
            return false;
        }
        if (!suggestEnabled) return false;

        SuggestionParam sp = new SuggestionParam();
        sp.keyword(query).location(center);
        searchClient.suggestion(sp, new HttpResponseListener<SuggestionResultObject>() {
            @Override
            public void onSuccess(int statusCode, SuggestionResultObject suggest) {
                // A response for text typed before a submit or suggestion tap arrives after
                // suggestEnabled was cleared and is dropped here.
                if (suggest == null || !suggestEnabled) return;

                Log.i("SearchPOIActivity onQueryTextChange", "onSuccess()");
                resultList.setVisibility(View.VISIBLE);
                showSuggestions(suggest.data);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                resultList.setVisibility(View.INVISIBLE);
                Log.e("SearchPOIActivity onQueryTextChange", responseString, throwable);
            }
        });
        return true;
    }

    @Override
    public boolean onClose() {
        return clearResults();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        // Empty submitted text only clears the list and reports the submit as unhandled.
        if (TextUtils.isEmpty(query)) {
            clearResults();
            return false;
        }
        suggestEnabled = false;
        SearchParam sp = new SearchParam();
        // The search is bounded to the city from the intent and centred on center, which follows
        // the map camera.
        sp.keyword(query).boundary(new SearchParam.Region(city).center(center));
        searchClient.search(sp, new HttpResponseListener<SearchResultObject>() {
            @Override
            public void onSuccess(int statusCode, SearchResultObject result) {
                if (result == null) return;

                Log.i("SearchPOIActivity onQueryTextSubmit", "onSuccess()");
                resultList.setVisibility(View.VISIBLE);
                showSearchResults(result.data);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                resultList.setVisibility(View.INVISIBLE);
                Log.e("SearchPOIActivity onQueryTextSubmit", responseString, throwable);
            }
        });
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Returns whether anything was removed. onClose passes this on. While rows exist, closing the
     * search view only empties the list, because true overrides the default close behaviour. A
     * later close with an empty list falls through to the default.
     */
    private boolean clearResults() {
        if (!results.isEmpty()) {
            results.clear();
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Keeps one marker, created on the first selection and moved afterwards. Then recentres the
     * camera and records the choice for the confirm item.
     */
    private void selectPoi(PoiItem poi) {
        if (marker != null) {
            marker.setPosition(poi.location);
        } else {
            marker = map.addMarker(new MarkerOptions(poi.location).icon(BitmapDescriptorFactory.defaultMarker(0)));
        }
        map.animateCamera(CameraUpdateFactory.newLatLng(poi.location));
        selected = poi;
        searchView.clearFocus();
    }

    private void showSearchResults(List<SearchResultObject.SearchResultData> pois) {
        // An empty response clears the list instead of leaving stale rows. Otherwise each hit
        // becomes a type 1 row with id, title, address and location.
        if (!pois.isEmpty()) {
            results.clear();
            for (SearchResultObject.SearchResultData data : pois) {
                PoiItem poi = new PoiItem();
                poi.poiId = data.id;
                poi.title = data.title;
                poi.address = data.address;
                poi.location = data.latLng;
                poi.type = 1;
                results.add(poi);
            }
            adapter.notifyDataSetChanged();
        } else {
            clearResults();
        }
    }

    private void showSuggestions(List<SuggestionResultObject.SuggestionData> suggestions) {
        // Same as showSearchResults, but rows are type 0 with no address, so they render on one
        // line and a tap submits them as a query.
        if (!suggestions.isEmpty()) {
            results.clear();
            for (SuggestionResultObject.SuggestionData data : suggestions) {
                PoiItem poi = new PoiItem();
                poi.poiId = data.id;
                poi.title = data.title;
                poi.location = data.latLng;
                poi.type = 0;
                results.add(poi);
            }
            adapter.notifyDataSetChanged();
        } else {
            clearResults();
        }
    }

    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {
        // Only one nearby request runs at a time. Every exit path below resets the flag on the
        // main thread. A move that finishes while a request is pending is dropped, not queued.
        if (cameraRequestPending) return;
        cameraRequestPending = true;
        SearchParam.Nearby param = new SearchParam.Nearby();
        // Also moves the bias of later suggestion and keyword searches to the new camera target.
        this.center = cameraPosition.target;
        param.point(cameraPosition.target);
        param.r(1000);
        param.autoExtend(true);
        // The host comes from the tencent.ws.url system property, falling back to the default
        // shown. boundary is the Nearby parameter rendered by toString (point, radius 1000,
        // auto-extend), followed by policy 2 and the first page of up to 20 places.
        String url = System.getProperty("tencent.ws.url", "https://apis.map.qq.com") + "/ws/place/v1/explore" +
                "?boundary=" + param.toString() +
                "&policy=2" + "&page_size=20&page_index=1" + "&key=" + "YOUR_TENCENT_MAP_KEY";
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            // OkHttp runs these callbacks off the main thread, so every view and flag change is
            // posted to a Handler on the main looper.
            Handler handler = new Handler(SearchPOIActivity.this.getMainLooper());

            @Override
            public void onFailure(Call call, IOException e) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("onCameraChangeFinished", "onFailure: ");
                        resultList.setVisibility(View.INVISIBLE);
                        cameraRequestPending = false;
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Read off the UI thread; string() also closes the response.
                final String jsonData;
                try {
                    jsonData = response.body().string();
                } catch (IOException e) {
                    // A body read failure is handled like a network failure: the list is hidden
                    // and the flag reset.
                    onFailure(call, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An HTTP error status hides the list without parsing the body.
                            if (!response.isSuccessful()) {
                                resultList.setVisibility(View.INVISIBLE);
                                cameraRequestPending = false;
                                return;
                            }

                            JSONObject jsonObject = new JSONObject(jsonData);
                            // A JSON status other than 0 leaves rows and visibility as they were
                            // but still frees the flag. Each entry needs id, title, address and
                            // location.lat/lng; a missing key throws JSONException, which is
                            // caught below.
                            if(jsonObject.getInt("status")==0){
                                resultList.setVisibility(View.VISIBLE);
                                JSONArray array = jsonObject.getJSONArray("data");
                                results.clear();
                                for(int i=0;i<array.length();i++){
                                    JSONObject poiJson = array.getJSONObject(i);
                                    PoiItem poi = new PoiItem();
                                    poi.poiId = poiJson.getString("id");
                                    poi.title = poiJson.getString("title");
                                    poi.address = poiJson.getString("address");
                                    JSONObject locationJson = poiJson.getJSONObject("location");
                                    // Example: location {lat: 39.9, lng: 116.4} becomes
                                    // LatLng(39.9, 116.4), latitude first.
                                    poi.location = new LatLng(locationJson.getDouble("lat"), locationJson.getDouble("lng"));
                                    poi.type = 1;
                                    results.add(poi);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            cameraRequestPending = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cameraRequestPending = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            cameraRequestPending = false;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }
}
