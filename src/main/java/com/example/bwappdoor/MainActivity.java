/*
 * Hosts the Flutter UI. Once the engine is configured, it wires the native DB channel and the
 * PackageExtend refresh channel onto that engine's messenger, so both exist before any Dart call.
 */
package com.example.bwappdoor;

import androidx.annotation.NonNull;

import com.example.bwappdoor.h.DatabaseChannel;
import com.example.bwappdoor.h.PackageExtend;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/** 启动页：Flutter 界面所在，并在引擎上注册原生通道。 */
public final class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The superclass call runs first, so the engine's own plugin setup is done before the
        // app's channels are added.
        super.configureFlutterEngine(flutterEngine);
        DatabaseChannel.Companion.registerChannel(flutterEngine, this);
        PackageExtend.Companion.register(flutterEngine.getDartExecutor().getBinaryMessenger());
    }
}
