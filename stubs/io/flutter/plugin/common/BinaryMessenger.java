// Stand-in for the Flutter engine's messenger (the engine is a host, not served here): it keeps
// each channel's handler and delivers the calls that the Dart side sends.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** What the Dart side does: a method call on the named channel. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        // An unregistered channel throws here; Flutter answers Dart with a missing-plugin error.
        handlers.get(channel).onMethodCall(call, result);
    }
}
