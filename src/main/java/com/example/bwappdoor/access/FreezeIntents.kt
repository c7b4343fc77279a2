/*
 * Sends freeze and unfreeze requests for one package as ordered broadcasts, with the package
 * carried in a package: URI. The final result code is handed to the caller's callback, and callers
 * compare that code with successCode. The shared helper instance is the only entry point used, and
 * the class keeps no state between calls.
 */
package com.example.bwappdoor.access

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Run mode 1: asks the device's freezer app, by ordered broadcast, to freeze or unfreeze a
 * package. The freezer app answers with the broadcast's result code.
 */
class FreezeIntents {

    companion object {
        const val ACTION_DISABLE = "com.example.bwappdoor.action.DISABLE_PACKAGE"
        const val ACTION_ENABLE = "com.example.bwappdoor.action.ENABLE_PACKAGE"

        /**
         * A single shared instance; since the class holds no fields, every caller can reuse it.
         */
        val helper = FreezeIntents()
    }

    fun disable(context: Context, pkg: String, callback: (Int) -> Unit) {
        send(context, ACTION_DISABLE, pkg, callback)
    }

    fun enable(context: Context, pkg: String, callback: (Int) -> Unit) {
        send(context, ACTION_ENABLE, pkg, callback)
    }

    fun successCode(): Int {
        return Activity.RESULT_OK
    }

    // Starts at RESULT_CANCELED, so with no freezer app to answer the callback gets a failure.
    private fun send(context: Context, action: String, pkg: String, callback: (Int) -> Unit) {
        // For pkg com.a the data is package:com.a, which a receiver filtering on the package
        // scheme will match.
        val intent = Intent(action, Uri.parse("package:$pkg"))
        context.sendOrderedBroadcast(intent, null, object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                callback(resultCode)
            }
        }, null, Activity.RESULT_CANCELED, null, null)
    }
}
