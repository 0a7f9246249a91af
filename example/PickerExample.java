/*
 * Runs the plug-in's two screens once under Robolectric and prints what they show. A local
 * PlaceService is started and its URL put into the tencent.ws.url system property, which the
 * search client reads on each request; Host then sends searchPOI to open the picker. The picker's
 * list fills asynchronously, so the run waits on the main looper for rows. It then taps the first
 * row, confirms, and prints what Host collected as the Dart answer. Finally mapCenter opens the
 * second screen, whose title and address text come from the call's arguments.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tencent_map_picker_plugin.MapCenterActivity;
import com.gardevel.tencent_map_picker_plugin.SearchPOIActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import placeservice.PlaceService;
import plugin.Host;
import plugin.ViewIds;

/**
 * The example: does a Flutter app's part under Robolectric against the place web service
 * replacement, and prints what the screens show and what reaches the Dart side. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerExample {
    @Test
    public void run() throws Exception {
        PlaceService service = PlaceService.start();
        // Set before the picker opens, because the picker asks for nearby places as soon as it
        // starts.
        System.setProperty("tencent.ws.url", service.url());
        Host host = new Host();

        SearchPOIActivity picker = host.open(SearchPOIActivity.class, "searchPOI",
                Map.of("city", "北京市", "name", "天安门", "latitude", 39.9087, "longitude", 116.3975));
        RecyclerView list = picker.findViewById(ViewIds.poiList);
        // Rows arrive through a main-thread post after an HTTP round trip. waitFor idles the
        // looper for up to five seconds and does not fail if no rows come.
        Host.waitFor(() -> list.getChildCount() > 0);
        System.out.println("Picker: " + picker.getTitle() + ", places nearby:");
        Host.rows(list).forEach(row -> System.out.println("  " + row));

        list.getChildAt(0).performClick();
        // Confirm answers through PickerPlugin.pendingResult, which is this Host, so host.answers
        // gains one map.
        shadowOf(picker).clickMenuItem(ViewIds.confirmItem);
        System.out.println("Confirm answers the Dart side: " + host.answers);

        Activity center = host.open(MapCenterActivity.class, "mapCenter",
                Map.of("address", "北京市东城区长安街", "latitude", 39.9087, "longitude", 116.3975));
        System.out.println("Map centre: " + center.getTitle() + ", shows "
                + ((TextView) center.findViewById(ViewIds.addressText)).getText());
        service.stop();
    }
}
