/*
 * Checks the map-centre screen after Host opens it with a mapCenter call at Tiananmen: its title,
 * camera, marker and address text, and the navigation chooser that hands the destination to Amap
 * or Baidu Map. Installing a package in Robolectric's package manager makes that app count as
 * present. Without it, the screen shows a toast and starts nothing. Amap URIs carry the given
 * GCJ-02 coordinates unchanged. Baidu URIs are checked against BD-09 values, which a regex pulls
 * out of the URI and compares within 1e-9.
 */
package com.gardevel.tencent_map_picker_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import plugin.Host;
import plugin.ViewIds;

/** The map-centre screen as PickerPlugin opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapCenterActivityTest {
    /**
     * Serves as both the screen's title and the destination name, which is URI-encoded in the
     * navigation URIs.
     */
    private static final String ADDRESS = "北京市东城区长安街";
    // BD-09 of the GCJ-02 points (39.9087, 116.3975) and (31.24001, 121.49003), computed apart
    // from the code.
    private static final double[] TIANANMEN_BD = {39.915043351185915, 116.40387297451515};
    private static final double[] WAITAN_BD = {31.245698385805373, 121.49662800676045};

    /**
     * Rebuilt before each test, so every test gets a fresh Host and a newly started activity.
     */
    private MapCenterActivity center;

    @Before
    public void open() {
        center = new Host().open(MapCenterActivity.class, "mapCenter",
                Map.of("address", ADDRESS, "latitude", 39.9087, "longitude", 116.3975));
    }

    /**
     * Registers the package so the screen treats that navigation app as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(center.getPackageManager()).installPackage(info);
    }

    /** Presses the navigate button and picks an item of the chooser; returns the started intent. */
    private Intent choose(int item) {
        // This click shows the chooser, so the latest alert dialog is the one just opened.
        center.findViewById(ViewIds.navigateButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Null when the screen started nothing, as when the chosen app is missing.
        return shadowOf(center).getNextStartedActivity();
    }

    /** Checks the "latlng:lat,lng" that follows the key in the URI against a BD-09 point. */
    private static void assertLatLng(double[] expected, String key, String uri) {
        // The trailing \| anchors the pair before the following name part, and [-\d.]+ allows a
        // sign and a decimal point.
        Matcher m = Pattern.compile(key + "=latlng:([-\\d.]+),([-\\d.]+)\\|").matcher(uri);
        assertTrue(uri, m.find());
        // The 1e-9 tolerance absorbs last-digit differences between the screen's conversion and
        // the values computed apart.
        assertEquals(expected[0], Double.parseDouble(m.group(1)), 1e-9);
        assertEquals(expected[1], Double.parseDouble(m.group(2)), 1e-9);
    }

    @Test
    public void opensTitledWithTheAddressCentredAtZoom16WithOneMarker() {
        assertEquals(ADDRESS, center.getTitle());
        // Tests the display-options bit that turns on the up arrow, which the last test presses.
        assertTrue((center.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        TencentMap map = ((SupportMapFragment) center.getSupportFragmentManager().findFragmentById(ViewIds.centerMap)).getMap();
        assertEquals(39.9087, map.getCameraPosition().target.latitude, 0);
        assertEquals(116.3975, map.getCameraPosition().target.longitude, 0);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        // Exactly one marker, placed at the given point.
        assertEquals(1, map.getMarkers().size());
        assertEquals(39.9087, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(ADDRESS, ((TextView) center.findViewById(ViewIds.addressText)).getText().toString());
    }

    @Test
    public void theNavigateButtonOffersAmapThenBaiduMap() {
        center.findViewById(ViewIds.navigateButton).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("开始导航", dialog.getTitle().toString());
        // Item order matters: choose(0) is Amap and choose(1) is Baidu Map in the tests below.
        assertArrayEquals(new CharSequence[]{"高德地图", "百度地图"}, dialog.getItems());
    }

    @Test
    public void amapWhenInstalledGetsTheRouteToTheDestination() {
        install("com.autonavi.minimap");
        Intent intent = choose(0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.autonavi.minimap", intent.getPackage());
        // The URI has no sname, slat or slon, so the button's route carries no origin; the origin
        // test below shows when one is added.
        assertEquals("amapuri://route/plan?sourceApplication=sampleapp&dlat=39.9087&dlon=116.3975&dname="
                + Uri.encode(ADDRESS) + "&dev=0&t=0", intent.getDataString());
    }

    @Test
    public void baiduMapWhenInstalledGetsTheDirectionToTheBd09Destination() {
        install("com.baidu.BaiduMap");
        Intent intent = choose(1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.baidu.BaiduMap", intent.getPackage());
        String uri = intent.getDataString();
        // Baidu gets the converted point, so only the prefix and the encoded name are compared
        // exactly, and the numbers go through assertLatLng.
        assertTrue(uri, uri.startsWith("baidumap://map/direction?mode=driving&destination=latlng:"));
        assertTrue(uri, uri.endsWith("|name:" + Uri.encode(ADDRESS)));
        assertLatLng(TIANANMEN_BD, "destination", uri);
    }

    @Test
    public void aMissingAppGetsAToastAndNoIntent() {
        // With no app installed, the item click still happens but no intent is recorded, and each
        // toast names the missing app.
        assertNull(choose(0));
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(choose(1));
        assertEquals("您还未安装百度地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOriginIsAddedWhenItsLatitudeIsNotZero() {
        // Called directly with Waitan as the origin. The arguments are origin latitude, longitude
        // and name, then destination latitude, longitude and name.
        center.openAmapNavigation(31.24001, 121.49003, "外滩", 39.9087, 116.3975, ADDRESS);
        assertEquals("amapuri://route/plan?sourceApplication=sampleapp&sname=" + Uri.encode("外滩")
                + "&slat=31.24001&slon=121.49003"
                + "&dlat=39.9087&dlon=116.3975&dname=" + Uri.encode(ADDRESS) + "&dev=0&t=0",
                shadowOf(center).getNextStartedActivity().getDataString());
        // For Baidu the origin is also converted to BD-09, and its name ends the origin part just
        // before &destination=.
        center.openBaiduNavigation(31.24001, 121.49003, "外滩", 39.9087, 116.3975, ADDRESS);
        String uri = shadowOf(center).getNextStartedActivity().getDataString();
        assertLatLng(WAITAN_BD, "origin", uri);
        assertTrue(uri, uri.contains("|name:" + Uri.encode("外滩") + "&destination="));
        assertLatLng(TIANANMEN_BD, "destination", uri);
    }

    @Test
    public void upClosesTheScreen() {
        // android.R.id.home is the id that the up arrow's menu click carries.
        shadowOf(center).clickMenuItem(android.R.id.home);
        assertTrue(center.isFinishing());
    }
}
