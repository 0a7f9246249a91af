/*
 * Plays the Flutter host for the tests and the example. The constructor attaches a new
 * PickerPlugin to a messenger. send then passes a MethodCall through that messenger with the Host
 * itself as the Result, and every answer lands in answers. open turns the started intent into a
 * running activity through Robolectric, so the extras reach the screen exactly as the plug-in set
 * them. The static helpers drive the main looper, where search answers are posted, and read the
 * list's rows as strings.
 */
package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the Flutter host's part for the tests and the example: attaches the plug-in, sends calls. */
public class Host implements MethodChannel.Result {
    /**
     * Kept in arrival order: success adds its value, null included, and notImplemented adds the
     * string notImplemented.
     */
    public final List<Object> answers = new ArrayList<>();
    private final BinaryMessenger messenger = new BinaryMessenger();

    public Host() {
        new PickerPlugin().onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
    }

    /** Sends a method call as the Dart side would; returns the intent that it started, if any. */
    public Intent send(String method, Map<String, Object> arguments) {
        messenger.send("tencent_map_picker_plugin", new MethodCall(method, arguments), this);
        // Takes the next intent off the application's queue of started activities, so it is null
        // when the call started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Sends a method call and opens the activity that it started. */
    public <A extends Activity> A open(Class<A> type, String method, Map<String, Object> arguments) {
        // setup takes the activity through create, start, resume and visible, using the intent the
        // plug-in built.
        return Robolectric.buildActivity(type, send(method, arguments)).setup().get();
    }

    @Override
    public void success(Object result) {
        answers.add(result);
    }

    @Override
    public void notImplemented() {
        answers.add("notImplemented");
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 10 ms sleep plus an idle give about five seconds. The method returns
        // quietly if the condition never holds, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // The sleep gives the HTTP thread time to post its result, and idle then runs whatever
            // it posted on the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a while, to let answers that may come arrive. */
    public static void settle() throws InterruptedException {
        // Spends about 300 ms in waitFor rounds, each one idling the looper, whether or not
        // anything arrives.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The rows that the list shows: a title, or "title | address". */
    public static List<String> rows(RecyclerView list) {
        // Idles first so that a pending adapter update is laid out before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.text1);
            TextView address = list.getChildAt(i).findViewById(android.R.id.text2);
            // A missing or hidden text2 marks a suggestion row, which gives just 北京站. A place row
            // gives 北京站 | 北京市东城区毛家湾胡同甲13号.
            boolean shown = address != null && address.getVisibility() == View.VISIBLE;
            rows.add(title.getText() + (shown ? " | " + address.getText() : ""));
        }
        return rows;
    }
}
