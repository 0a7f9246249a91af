/*
 * Checks the place picker against a local PlaceService. Each test starts the service, points
 * tencent.ws.url at it, opens the picker through Host with a searchPOI call at Tiananmen, and
 * waits for the first nearby rows. The list changes only after HTTP answers are posted back to the
 * main looper, so every check either waits for the expected rows or settles for a while first. The
 * tests cover typed suggestions, submitted searches, taps, map moves, failing requests, and the
 * answer sent to the Dart side on confirm or up. serve starts extra HTTP servers with fixed
 * answers whose body can be held back.
 */
package com.gardevel.tencent_map_picker_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import placeservice.PlaceService;
import plugin.Host;
import plugin.PickerPlugin;
import plugin.ViewIds;

/** The place picker as PickerPlugin opens it, against the places in stubs/places.tsv. */
@RunWith(RobolectricTestRunner.class)
public class SearchPOIActivityTest {
    /**
     * The search client reads this property on every request, so changing it between requests
     * redirects only the later ones.
     */
    private static final String URL = "tencent.ws.url";
    private static final LatLng WAITAN = new LatLng(31.24001, 121.49003);
    /**
     * Place rows read "title | address", while suggestion rows are a bare title, as Host.rows
     * builds them.
     */
    private static final List<String> NEAR_TIANANMEN = List.of("天安门 | 北京市东城区长安街", "故宫博物院 | 北京市东城区景山前街4号");
    private static final List<String> NEAR_WAITAN = List.of("外滩 | 上海市黄浦区中山东一路", "东方明珠 | 上海市浦东新区世纪大道1号");
    private static final List<String> PARKS = List.of("景山公园 | 北京市西城区景山西街44号", "北海公园 | 北京市西城区文津街1号");

    /**
     * Its answers collect what the picker sends back through PickerPlugin.pendingResult.
     */
    private final Host host = new Host();
    private PlaceService service;
    private SearchPOIActivity picker;
    private RecyclerView list;
    private SearchView search;
    private TencentMap map;
    /** serve sends its headers at once and its body when this completes, within two seconds. */
    private CompletableFuture<Void> sent = CompletableFuture.completedFuture(null);

    @Before
    public void open() throws Exception {
        service = PlaceService.start();
        // Set before opening, because the picker asks for nearby places as soon as it opens.
        System.setProperty(URL, service.url());
        picker = host.open(SearchPOIActivity.class, "searchPOI",
                Map.of("city", "北京市", "name", "天安门", "latitude", 39.9087, "longitude", 116.3975));
        list = picker.findViewById(ViewIds.poiList);
        search = picker.findViewById(ViewIds.searchView);
        map = ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(ViewIds.searchMap)).getMap();
        // Every test starts from the two places near Tiananmen, which also shows the first request
        // reached the service.
        waitForRows(NEAR_TIANANMEN);
    }

    @After
    public void close() {
        service.stop();
        // Cleared so that later tests do not keep the address of a stopped service.
        System.clearProperty(URL);
    }

    private void waitForRows(List<String> rows) throws InterruptedException {
        // waitFor gives up silently after five seconds, so this assert turns a timeout into a
        // failure that shows the rows seen.
        Host.waitFor(() -> Host.rows(list).equals(rows));
        assertEquals(rows, Host.rows(list));
    }

    /**
     * Moves the map until the list shows the rows (a move is dropped while a request runs), then
     * lets the answer of the last move land.
     */
    private void moveUntilRows(LatLng target, List<String> rows) throws InterruptedException {
        Host.waitFor(() -> {
            // The move is repeated on every round because a move made while a request runs is
            // dropped. The list must also be visible, since some failed requests leave it
            // invisible with the old rows.
            map.moveCamera(CameraUpdateFactory.newLatLng(target));
            return list.getVisibility() == View.VISIBLE && Host.rows(list).equals(rows);
        });
        // Lets the answers of extra moves from the last rounds arrive, so the final assert sees
        // settled rows.
        Host.settle();
        assertEquals(rows, Host.rows(list));
    }

    private static void assertAt(double latitude, double longitude, LatLng point) {
        // Compares the two coordinates exactly, as text, so a failure message shows both points.
        assertEquals(latitude + "," + longitude, point.latitude + "," + point.longitude);
    }

    @Test
    public void opensTitledWithUpCentredAtZoom16AndListsThePlacesNearby() {
        assertEquals("选择地点", picker.getTitle());
        assertTrue((picker.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertAt(39.9087, 116.3975, map.getCameraPosition().target);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(NEAR_TIANANMEN, Host.rows(list));
    }

    @Test
    public void typingListsSuggestionTitlesUntilASubmitAndAgainOnceTheQueryIsEmptied() throws Exception {
        // Passing false submits nothing, so this only asks for suggestions, which show titles
        // alone.
        search.setQuery("北京", false);
        waitForRows(List.of("北京站", "北京西站"));

        // The suggestion answer for 公园 comes after the submit and is dropped.
        search.setQuery("公园", false);
        // Submitting the same text runs the place search. The 公园 suggestion answer that arrives
        // afterwards must not replace PARKS.
        search.setQuery("公园", true);
        waitForRows(PARKS);
        // After a submit, typing more must leave the place rows alone; settle gives any answer
        // time to arrive before the check.
        search.setQuery("公园北", false);
        Host.settle();
        assertEquals(PARKS, Host.rows(list));

        // Emptying the query turns suggestions back on, so 西站 lists them again.
        search.setQuery("", false);
        search.setQuery("西站", false);
        waitForRows(List.of("北京西站"));
    }

    @Test
    public void submitSearchesTheCityAroundTheCentreAndAnEmptyAnswerOrSubmitClears() throws Exception {
        // Searches the city around the map centre; both stations match 站.
        search.setQuery("站", true);
        List<String> stations = List.of("北京站 | 北京市东城区毛家湾胡同甲13号", "北京西站 | 北京市丰台区莲花池东路118号");
        waitForRows(stations);
        search.setQuery("机场", true);
        // 机场 has no match, and an empty answer clears the list.
        waitForRows(List.of());
        search.setQuery("站", true);
        waitForRows(stations);
        // Called directly with an empty query, which clears the rows at once with no request to
        // wait for.
        picker.onQueryTextSubmit("");
        assertEquals(List.of(), Host.rows(list));
    }

    @Test
    public void tappingASuggestionPutsItsTitleInTheBoxAndSearchesIt() throws Exception {
        search.setQuery("西站", false);
        waitForRows(List.of("北京西站"));
        // Tapping a suggestion fills the box and then submits it, which is why a place row with
        // its address follows.
        list.getChildAt(0).performClick();
        assertEquals("北京西站", search.getQuery().toString());
        waitForRows(List.of("北京西站 | 北京市丰台区莲花池东路118号"));
    }

    @Test
    public void tappingAPlaceMovesTheOneMarkerAndTheCameraThereAndListsPlacesNearIt() throws Exception {
        search.setQuery("公园", true);
        waitForRows(PARKS);
        // Taps 景山公园. The marker and camera jump to its location at once, while the nearby list
        // comes later from a new request around it.
        list.getChildAt(0).performClick();
        assertEquals(1, map.getMarkers().size());
        assertAt(39.92501, 116.39663, map.getMarkers().get(0).getPosition());
        assertAt(39.92501, 116.39663, map.getCameraPosition().target);
        // The expected order is the order in which the service returns places near that point.
        waitForRows(List.of(PARKS.get(0), PARKS.get(1), NEAR_TIANANMEN.get(1)));

        // In the new list, index 1 is 北海公园, so the single marker moves again rather than a second
        // marker being added.
        list.getChildAt(1).performClick();
        assertEquals(1, map.getMarkers().size());
        assertAt(39.92549, 116.38916, map.getMarkers().get(0).getPosition());
        waitForRows(List.of(PARKS.get(1), PARKS.get(0)));
    }

    @Test
    public void theMapStoppingListsThePlacesAroundTheNewCentre() throws Exception {
        // The move triggers a nearby request at the new centre.
        map.moveCamera(CameraUpdateFactory.newLatLng(WAITAN));
        waitForRows(NEAR_WAITAN);

        // The body comes only after the UI thread has run a while, so it must be read off it.
        sent = new CompletableFuture<>();
        System.setProperty(URL, serve(200, "{\"status\":0,\"data\":[{\"id\":\"1\",\"title\":\"A\","
                + "\"address\":\"B\",\"location\":{\"lat\":1,\"lng\":1}}]}"));
        // The move back to Tiananmen queries the held-back server. settle runs the UI thread for
        // 300 ms while the body is withheld, and only then is the body released.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.9087, 116.3975)));
        Host.settle();
        sent.complete(null);
        // Only A | B counts, not NEAR_TIANANMEN, so the late body must have been read and shown.
        waitForRows(List.of("A | B"));
    }

    private String serve(int code, String body) throws IOException {
        // Binding to port 0 lets the system pick a free port, which is read back from the server's
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The headers, including the body length, go out before the wait, so the client sees
            // the response start but not its body.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // If sent is never completed, orTimeout makes join throw after two seconds and the
                // body is not written; a future that is already complete passes at once.
                sent.orTimeout(2, TimeUnit.SECONDS).join();
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void failedRequestsKeepTheRowsAndTheNextMoveIsServed() throws Exception {
        // Three kinds of failure: status 121 inside a 200 answer, an HTTP 500, and a port nothing
        // listens on.
        String status = serve(200, "{\"status\":121,\"message\":\"key\"}");
        String httpError = serve(500, "error");
        String refused;
        // The socket closes at the end of the block, leaving a free port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = "http://127.0.0.1:" + socket.getLocalPort();
        }
        for (String failing : List.of(status, httpError, refused)) {
            System.setProperty(URL, failing);
            // The move's request reads the property when it is made, so restoring the property
            // right after affects only later requests.
            map.moveCamera(CameraUpdateFactory.newLatLng(WAITAN));
            System.setProperty(URL, service.url());
            Host.settle();
            assertEquals(NEAR_TIANANMEN, Host.rows(list));
            // A status failure keeps the list visible, while an HTTP error or a refused connection
            // hides it; in every case the old rows stay.
            assertEquals(failing.equals(status) ? View.VISIBLE : View.INVISIBLE, list.getVisibility());
            // Moving away and back shows that the picker still serves new moves after the failure.
            moveUntilRows(WAITAN, NEAR_WAITAN);
            moveUntilRows(new LatLng(39.9087, 116.3975), NEAR_TIANANMEN);
        }

        System.setProperty(URL, httpError);
        // A failed submitted search also hides the list and keeps the nearby rows.
        search.setQuery("站", true);
        Host.waitFor(() -> list.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(NEAR_TIANANMEN, Host.rows(list));
    }

    @Test
    public void confirmAnswersTheSelectedPlaceOnceThenCloses() {
        // Selects 故宫博物院, the second nearby place.
        list.getChildAt(1).performClick();
        // The up press after confirm adds no second answer, because pendingResult is null by then.
        shadowOf(picker).clickMenuItem(ViewIds.confirmItem);
        shadowOf(picker).clickMenuItem(android.R.id.home);
        // Every value, coordinates included, is a string, and "true" marks a selection.
        assertEquals(List.of(Map.of("result", "true", "title", "故宫博物院", "address", "北京市东城区景山前街4号",
                "latitude", "39.916345", "longitude", "116.397155")), host.answers);
        assertNull(PickerPlugin.pendingResult);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void confirmWithNoPlaceSelectedAnswersFalseThenCloses() {
        // Without a tap nothing is selected, so confirm answers only result false.
        shadowOf(picker).clickMenuItem(ViewIds.confirmItem);
        assertEquals(List.of(Map.of("result", "false")), host.answers);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void upAnswersFalseAndCloses() {
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertEquals(List.of(Map.of("result", "false")), host.answers);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void closingTheSearchBoxFirstEmptiesTheRowsThenClosesIt() {
        // Opens the box so that its close button is shown.
        search.setIconified(false);
        // The close button is a framework view, found by its resource name in the android package.
        View close = search.findViewById(Resources.getSystem().getIdentifier("search_close_btn", "id", "android"));
        // The first press empties the rows but leaves the box open; the second press, with the
        // query now empty, closes the box.
        close.performClick();
        assertEquals(List.of(), Host.rows(list));
        assertFalse(search.isIconified());
        close.performClick();
        assertTrue(search.isIconified());
    }
}
