/*
 * Looks up another installed app's label through PackageManager and starts that app from its
 * launcher entry. Callers go through the single shared loader instance.
 */
package com.example.bwappdoor.access

import android.content.Context
import android.content.Intent

/**
 * Reads other apps' labels and starts them.
 */
class IconPackState {

    companion object {
        val loader = IconPackState()
    }

    /**
     * The app's label. Throws PackageManager.NameNotFoundException for an unknown package.
     */
    fun getAppName(context: Context, pkg: String): String {
        val packageManager = context.packageManager
        return packageManager.getApplicationInfo(pkg, 0).loadLabel(packageManager).toString()
    }

    /**
     * Starts the package's launch activity in a new task; false when it has none.
     */
    fun launchApp(context: Context, pkg: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(pkg) ?: return false
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}
