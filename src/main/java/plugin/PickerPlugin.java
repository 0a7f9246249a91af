/*
 * Receives calls on the tencent_map_picker_plugin method channel and turns each one into an intent
 * for one of two activities, copying the call's arguments into extras. searchPOI parks its Result
 * in the static pendingResult so the picker activity, which runs later, can answer it. mapCenter
 * answers null as soon as its activity is started. onAttachedToEngine must run before any call,
 * because it creates the channel and keeps the application context used to start activities.
 */
package plugin;

import android.content.Context;
import android.content.Intent;

import com.gardevel.tencent_map_picker_plugin.MapCenterActivity;
import com.gardevel.tencent_map_picker_plugin.SearchPOIActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The plug-in class that the Flutter host registers. searchPOI opens the place picker, which
 * answers the kept result later; mapCenter opens the map-centre screen and answers at once.
 */
public class PickerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Holds at most one waiting searchPOI answer; a second searchPOI replaces it. The tests show
     * it is null again once the picker has answered.
     */
    public static MethodChannel.Result pendingResult;

    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        new MethodChannel(binding.getBinaryMessenger(), "tencent_map_picker_plugin").setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        boolean pick = "searchPOI".equals(call.method);
        // Any other method name gets notImplemented and starts nothing.
        if (!pick && !"mapCenter".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Intent intent = new Intent(context, pick ? SearchPOIActivity.class : MapCenterActivity.class);
        if (pick) {
            intent.putExtra("city", (String) call.argument("city"));
            intent.putExtra("name", (String) call.argument("name"));
            pendingResult = result;
        } else {
            intent.putExtra("address", (String) call.argument("address"));
        }
        // The generic argument is unboxed to double here, so both coordinates must be present as
        // Doubles.
        double latitude = call.argument("latitude");
        double longitude = call.argument("longitude");
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        // Required because the context is the application's rather than an activity's, and
        // starting an activity from it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (!pick) {
            result.success(null);
        }
    }
}
