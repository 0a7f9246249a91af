/*
 * Shows one location on a map and offers navigation to it in an external app. onCreate reads the
 * address and coordinates from the launching intent's extras into public fields, centres the map
 * on them at zoom 16 with a marker, and shows the address as title and text. The navigate button
 * opens a two-item chooser. The chosen handler checks that the matching package is installed. If
 * it is, an ACTION_VIEW route intent is built from the stored fields; if not, a toast is shown.
 */
package com.gardevel.tencent_map_picker_plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import plugin.Layouts;
import plugin.ViewIds;

public class MapCenterActivity extends AppCompatActivity {
    public String address;
    public String navigateTitle;
    public double latitude;
    public double longitude;

    private TencentMap map;
    private LatLng center;

    // 52.35987755982988 == PI * 3000 / 180
    public static LatLng gcj02ToBd09(LatLng tencentLatLng) {
        // Turns the point into polar form, adds small sine and cosine corrections to radius and
        // angle, then shifts the result by fixed offsets of 0.0065 in longitude and 0.006 in
        // latitude. openBaiduNavigation passes every point through this before building its URI.
        double x = tencentLatLng.longitude, y = tencentLatLng.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        double tempLon = z * Math.cos(theta) + 0.0065;
        double tempLat = z * Math.sin(theta) + 0.006;
        return new LatLng(tempLat, tempLon);
    }

    /**
     * A null or empty name returns false without asking the system. Otherwise a successful
     * getApplicationInfo lookup means installed, and NameNotFoundException, which is logged, means
     * not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("isPackageInstalled", e.getMessage());
            return false;
        }
    }

    public boolean isBaiduMapInstalled() {
        return isPackageInstalled("com.baidu.BaiduMap");
    }

    public boolean isAmapInstalled() {
        return isPackageInstalled("com.autonavi.minimap");
    }

    public void openBaiduNavigation(double slat, double slon, String sname, double dlat, double dlon, String dname) {
        String oriLat = "";
        String oriLon = "";
        String oriName = "";
        LatLng destinationGCJLatLng = new LatLng(dlat, dlon);
        LatLng destinationBDLatLng = gcj02ToBd09(destinationGCJLatLng);
        dlat = destinationBDLatLng.latitude;
        dlon = destinationBDLatLng.longitude;
        if (slat != 0) {
            LatLng sourceGCJLatLng = new LatLng(slat, slon);
            LatLng sourceBDLatLng = gcj02ToBd09(sourceGCJLatLng);
            slat = sourceBDLatLng.latitude;
            slon = sourceBDLatLng.longitude;
            oriLat = String.valueOf(slat);
            oriLon = String.valueOf(slon);
            oriName = sname;
        }

        StringBuilder uriString = new StringBuilder();
        uriString.append("baidumap://map/direction?mode=driving");
        if (slat != 0) {
            uriString.append("&origin=")
                    .append("latlng:")
                    .append(oriLat)
                    .append(",")
                    .append(oriLon)
                    .append("|name:")
                    .append(Uri.encode(oriName));
        }
        uriString.append("&destination=")
                .append("latlng:")
                .append(dlat)
                .append(",")
                .append(dlon)
                .append("|name:")
                .append(Uri.encode(dname));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.baidu.BaiduMap");
        intent.setData(Uri.parse(uriString.toString()));
        startActivity(intent);
    }

    public void openAmapNavigation(double slat, double slon, String sname, double dlat, double dlon, String dname) {
        StringBuilder uriString = new StringBuilder();
        uriString.append("amapuri://route/plan?sourceApplication=sampleapp");
        if (slat != 0) {
            uriString.append("&sname=").append(Uri.encode(sname)).append("&slat=").append(slat).append("&slon=").append(slon);
        }
        uriString.append("&dlat=")
                .append(dlat)
                .append("&dlon=")
                .append(dlon)
                .append("&dname=")
                .append(Uri.encode(dname))
                .append("&dev=")
                .append(0)
                .append("&t=")
                .append(0);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(uriString.toString()));
        startActivity(intent);
    }

    public void showNavigationChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(navigateTitle);
        // Item index 0 maps to the isAmapInstalled path and index 1 to the isBaiduMapInstalled
        // path, so the array order and the which checks must change together. Both calls pass 0 as
        // source, so the route carries only the destination read in onCreate.
        builder.setItems(new String[]{"高德地图","百度地图"},new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (isAmapInstalled()) {
                        openAmapNavigation(0, 0, null, latitude, longitude, address);
                        return;
                    } else {
                        Toast.makeText(MapCenterActivity.this, "您尚未安装高德地图", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (which == 1) {
                    if (isBaiduMapInstalled()) {
                        openBaiduNavigation(0, 0, null, latitude, longitude, address);
                    } else {
                        Toast.makeText(MapCenterActivity.this, "您还未安装百度地图", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only the view whose id is ViewIds.navigateButton opens the chooser; any other view passed
     * here is ignored.
     */
    public void onClickNavigatorAddress(View view) {
        if(view.getId() == ViewIds.navigateButton){
            showNavigationChooser();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.mapCenter);
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(ViewIds.centerMap);
        if (mapFragment != null) {
            this.map = mapFragment.getMap();
        }

        // Precondition: the intent carries extras with address, latitude and longitude. getDouble
        // yields 0.0 for a missing coordinate.
        Bundle extras = getIntent().getExtras();

        this.setTitle(extras.getString("address"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.navigateTitle = "开始导航";
        this.address = extras.getString("address");
        this.latitude = extras.getDouble("latitude");
        this.longitude = extras.getDouble("longitude");

        this.center = new LatLng(extras.getDouble("latitude"),extras.getDouble("longitude"));
        // map is used without a check, so the fragment lookup above must have found the map.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center,16));
        map.addMarker(new MarkerOptions(center)
          .icon(BitmapDescriptorFactory.defaultMarker(0)));
        TextView addressText = this.findViewById(ViewIds.addressText);
        addressText.setText(extras.getString("address"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("MapCenterActivity", "onDestroy called.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen; other items fall through to
        // the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
