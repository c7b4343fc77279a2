/*
 * When the screen turns off and the stored lockScreenClearOn setting is true, waits
 * lockScreenDelay seconds (60 by default) in a coroutine and then calls IntentActivity.clearApp. A
 * screen-on broadcast cancels that pending job.
 */
package com.example.bwappdoor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.example.bwappdoor.access.IconPackRegistry

class LockReceiver : BroadcastReceiver() {

    /**
     * The pending clear can be cancelled only by a screen-on broadcast delivered to this same
     * receiver instance.
     */
    private var job: Job? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if(intent!!.action == Intent.ACTION_SCREEN_OFF){
            val on = IconPackRegistry.getOrCreateIconPack(context!!).getBoolean("lockScreenClearOn",false)
            if(!on){
                return
            }
            //锁屏后延迟设定的秒数再清理
            val delaySeconds = IconPackRegistry.getOrCreateIconPack(context).getInt("lockScreenDelay",60)
            job = GlobalScope.launch {
                // The delay is in milliseconds, so 60 seconds becomes 60000. Cancelling during the
                // delay skips clearApp.
                delay(delaySeconds * 1000L)
                IntentActivity.clearApp(context){}
            }
        }
        if(intent.action == Intent.ACTION_SCREEN_ON){
            job?.let {
                job?.cancel()
                job = null
            }

        }
    }
}
