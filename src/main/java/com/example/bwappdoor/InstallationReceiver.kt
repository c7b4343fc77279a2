/*
 * Handles a package broadcast by checking the package against the app rows of black_door. It stops
 * unless the package is listed there and absent from white_door. Otherwise it launches a coroutine
 * that calls AppController.disablePackageDirect, and the result callback posts a toast with the
 * app's name and outcome through a Handler.
 */
package com.example.bwappdoor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.example.bwappdoor.access.AppController
import com.example.bwappdoor.access.IconPackState

class InstallationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The data URI's scheme-specific part is read as the package name. A null intent or null
        // data throws here.
        val pkg = intent!!.data!!.schemeSpecificPart

        val database = DoorDatabase.getDatabase(context!!)
        var rawDb = database.readableDatabase
        val list = DoorDatabase.getBlackRowsByName(rawDb,pkg)
        if(list.size == 0){
            return
        }

        rawDb = database.readableDatabase
        val wlist = DoorDatabase.getWhiteRowsByName(rawDb,pkg)
        if(wlist.size > 0){
            return
        }



        // Message shared by the callback and the Handler, which shows the toast on the thread
        // onReceive ran on.
        var message: String? = null
        val handler = Handler(Handler.Callback {
            message?.let {
                ToastHelper.showToast(context,it, false)
            }
            false
        })
        GlobalScope.launch {
            // The callback may run off the receiver's thread, so it only records the message and
            // signals the handler.
            AppController.disablePackageDirect(context,pkg) { success ->
                val appName = IconPackState.loader.getAppName(context,pkg)
                message = "$appName ${if(success) "已停用" else "停用失败"}"
                handler.sendEmptyMessage(0)
            }
        }
    }
}
