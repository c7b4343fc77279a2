// Stand-in for Flutter's BinaryMessenger (no codec, no Dart VM): carries a MethodCall to the
// handler set under the same channel name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
