/*
 * Checks the plug-in's dispatch through Host, which attaches a new PickerPlugin and records every
 * answer in host.answers. searchPOI must leave its answer pending in PickerPlugin.pendingResult.
 * mapCenter must answer null at once. Any other method must answer notImplemented and start
 * nothing.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.gardevel.tencent_map_picker_plugin.MapCenterActivity;
import com.gardevel.tencent_map_picker_plugin.SearchPOIActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The extras reach the screens: their tests check what they show. */
@RunWith(RobolectricTestRunner.class)
public class PickerPluginTest {
    /**
     * A field, so each test gets its own Host and its own answers, although pendingResult is
     * static and shared.
     */
    private final Host host = new Host();

    @Test
    public void searchPOIOpensThePickerAndKeepsTheResultForItsAnswer() {
        Intent intent = host.send("searchPOI",
                Map.of("city", "北京市", "name", "天安门", "latitude", 39.9087, "longitude", 116.3975));
        assertEquals(SearchPOIActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("天安门", intent.getStringExtra("name"));
        // Host itself is the Result passed through the messenger, so the very same object must be
        // kept.
        assertSame(host, PickerPlugin.pendingResult);
        assertEquals(List.of(), host.answers);
    }

    @Test
    public void mapCenterOpensTheMapCentreScreenAndAnswersAtOnce() {
        Intent intent = host.send("mapCenter", Map.of("address", "长安街", "latitude", 39.9, "longitude", 116.4));
        assertEquals(MapCenterActivity.class.getName(), intent.getComponent().getClassName());
        // Arrays.asList is used because List.of rejects null elements; the single null comes from
        // success(null).
        assertEquals(Arrays.asList((Object) null), host.answers);
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        // No intent was started, so getNextStartedActivity gives null.
        assertNull(host.send("openMap", Map.of()));
        assertEquals(List.of("notImplemented"), host.answers);
    }
}
