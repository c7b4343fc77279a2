/*
 * Holds the one MethodChannel the native side uses to push a refresh request to the Flutter UI.
 * Register must run before any refresh, as MainActivity does during engine setup.
 */
package com.example.bwappdoor.h

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * The "PackageExtend" channel, over which the native side tells the Flutter UI to reload.
 */
class PackageExtend {

    companion object {
        private var channel: MethodChannel? = null

        fun register(messenger: BinaryMessenger) {
            channel = MethodChannel(messenger, "PackageExtend")
        }

        /**
         * Asks the UI to reload its lists. Does nothing before register.
         */
        fun refresh() {
            channel?.invokeMethod("refresh", null)
        }
    }
}
