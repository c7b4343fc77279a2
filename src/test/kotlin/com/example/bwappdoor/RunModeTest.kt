/*
 * Runs AppController's disable, enable and recent-package calls in each run mode: 0 through su
 * against the device folder, 1 through ordered broadcasts to a freezer app, 2 through Shizuku. It
 * also checks Shizuku's permission request, the saved run mode, AuthGuard's refusal and
 * ActivityResultHelper's one-time delivery. Callbacks arrive later, so the helpers wait with
 * idleUntil until a result is set.
 */
package com.example.bwappdoor

import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.window.IWindowContainerToken
import android.window.WindowContainerToken
import app.result.transfer.ActivityResultHelper
import app.result.transfer.ResultCallback
import com.example.bwappdoor.access.AppController
import com.example.bwappdoor.access.AuthGuard
import com.example.bwappdoor.access.FreezeIntents
import com.example.bwappdoor.access.ShizukuApi
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** AppController in each run mode over its stand-in, AuthGuard, ActivityResultHelper. */
class RunModeTest : AppTest() {
    /**
     * A getter, so each use builds and sets up a new activity.
     */
    private val activity get() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun disable(pkg: String): Boolean? {
        var result: Boolean? = null
        AppController.disablePackage(app, pkg) { result = it }
        idleUntil { result != null }
        return result
    }

    private fun enable(pkg: String): Boolean? {
        var result: Boolean? = null
        // enable is given an activity, while disable gets the app context.
        AppController.enablePackage(activity, pkg) { result = it }
        idleUntil { result != null }
        return result
    }

    @Test
    fun rootModeUsesSuPmAndDumpsys() {
        // No run mode is saved after freshApp, so the controller uses mode 0.
        shellInstall("com.a")
        assertEquals(true, disable("com.a"))
        assertEquals("disabled-user", shellState("com.a"))
        assertEquals(true, enable("com.a"))
        assertEquals("enabled", shellState("com.a"))
        // An unknown package has no file, so pm fails and the callback gets false.
        assertEquals(false, disable("com.unknown"))
        // Recent packages come back one per line, in file order.
        File(device, "recents").writeText("com.a\ncom.b.c\n")
        assertEquals(listOf("com.a", "com.b.c"), AppController.getRecentPackages(app))
    }

    @Test
    fun freezerAppModeAsksByOrderedBroadcast() {
        AppController.saveRunMode(app, 1)
        // No receiver is registered yet, so the disable in mode 1 reports false.
        assertEquals(false, disable("com.a"))
        val asked = ArrayList<String>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                asked.add("${intent.action} ${intent.data}")
                // Setting RESULT_OK is how the answering app reports success.
                resultCode = Activity.RESULT_OK
            }
        }, IntentFilter(FreezeIntents.ACTION_DISABLE).apply { addAction(FreezeIntents.ACTION_ENABLE); addDataScheme("package") }, Context.RECEIVER_EXPORTED)
        assertEquals(true, disable("com.a"))
        assertEquals(true, enable("com.a"))
        assertEquals(listOf("${FreezeIntents.ACTION_DISABLE} package:com.a", "${FreezeIntents.ACTION_ENABLE} package:com.a"), asked)
        // Mode 1 gives no recent packages and returns null.
        assertEquals(null, AppController.getRecentPackages(app))
    }

    @Test
    fun shizukuModeReachesTheDevice() {
        AppController.saveRunMode(app, 2)
        install("com.a")
        // Before the Shizuku package is installed, the disable fails.
        assertEquals(false, disable("com.a"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "moe.shizuku.privileged.api" })
        assertEquals(true, disable("com.a"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, app.packageManager.getApplicationEnabledSetting("com.a"))
        assertEquals(true, enable("com.a"))
        // Enabling restores the default state rather than an explicit enabled one.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.packageManager.getApplicationEnabledSetting("com.a"))
        // The task with no top activity is dropped from the result.
        val tasks = listOf("com.a", null, "com.b").map { pkg ->
            ActivityManager.RecentTaskInfo().apply {
                topActivity = pkg?.let { ComponentName(it, "$it.Main") }
                token = WindowContainerToken(object : IWindowContainerToken.Stub() {})
            }
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setRecentTasks(tasks)
        assertEquals(listOf("com.a", "com.b"), AppController.getRecentPackages(app))
    }

    /**
     * answer, when given, plays the user inside the Dexter activity the request starts; without
     * it, the result comes straight back.
     */
    private fun requestPermission(answer: ((DexterActivity) -> Unit)? = null): Int? {
        var result: Int? = null
        ShizukuApi.requestShizukuPermission(activity) { result = it }
        if (answer != null) {
            shadowOf(Looper.getMainLooper()).idle()
            val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            answer(dexter)
        }
        idleUntil { result != null }
        return result
    }

    @Test
    fun shizukuPermission() {
        val permission = "moe.shizuku.manager.permission.API_V23"
        // Codes seen here: 1 when Shizuku is not installed, 2 when the permission is denied, 0
        // once it is granted.
        assertEquals(1, requestPermission())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "moe.shizuku.privileged.api" })
        assertEquals(2, requestPermission { it.onRequestPermissionsResult(42, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED)) })
        shadowOf(app).grantPermissions(permission)
        assertEquals(0, requestPermission { })
    }

    @Test
    fun runModeSurvivesAReload() {
        AppController.saveRunMode(app, 2)
        // Clearing the cached value forces loadRunMode to read the saved one.
        setStatic(AppController::class.java, "runMode", null)
        assertEquals(2, AppController.loadRunMode(app))
    }

    @Test
    fun authorizationIsRefusedWithoutAMatchingSign() {
        assertFalse(AuthGuard.verifyAuthorization(app))
        // The first check leaves checking set, so it is reset before the next attempt.
        setStatic(AuthGuard::class.java, "checking", false)
        Settings.System.putString(app.contentResolver, Settings.System.ANDROID_ID, "device-1")
        settings.putString("sign", "0123456789abcdef0123456789abcdef01234567")
        settings.putString("d", "token")
        // A sign and token saved for this device still fail; only markAuthorized makes
        // verification pass.
        assertFalse(AuthGuard.verifyAuthorization(app))
        AuthGuard.markAuthorized(true)
        assertEquals(true, AuthGuard.verifyAuthorization(app))
    }

    @Test
    fun activityResultReachesTheCallbackOnce() {
        val host = activity
        val results = ArrayList<Int>()
        val request = Intent("com.example.PICK")
        ActivityResultHelper.start(host, request, object : ResultCallback {
            override fun onResult(resultCode: Int, resultData: Intent?) {
                results.add(resultCode)
            }
        })
        assertEquals(request, shadowOf(host).nextStartedActivityForResult.intent)
        // The same result delivered a second time is not passed on, so the callback fires once.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, null)
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals(listOf(Activity.RESULT_OK), results)
    }
}
