/*
 * Runs under Robolectric. Helpers seed the black and white lists straight into the database,
 * install packages either on the Android host or as files in the device folder, start the Flutter
 * activity, and make calls on its channels as Dart would. Work that finishes on other threads is
 * awaited with idleUntil, which drains the main looper between short sleeps.
 */
package com.example.bwappdoor

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.example.bwappdoor.access.AppController
import com.example.bwappdoor.access.AuthGuard
import com.example.bwappdoor.access.IconPackRegistry
import com.example.bwappdoor.h.PackageExtend
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Base of the tests: a fresh app (the process-wide caches emptied) and the device shell's folder. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Read from the DEVICE_DIR environment variable; when it is unset, the File constructor throws
     * and the test class cannot be built.
     */
    val device = File(System.getenv("DEVICE_DIR"))
    /**
     * A getter, so each read goes through IconPackRegistry again and picks up the instance created
     * after setIconPack(null).
     */
    val settings get() = IconPackRegistry.getOrCreateIconPack(app)
    val db get() = DoorDatabase.getDatabase(app).writableDatabase
    var refreshes = 0

    @Before
    fun freshApp() {
        // Static fields outlive a test in the same process. Without these resets, a run mode, an
        // open database or loaded settings from an earlier test would leak in.
        setStatic(DoorDatabase::class.java, "instance", null)
        setStatic(AppController::class.java, "runMode", null)
        setStatic(AuthGuard::class.java, "checking", false)
        setStatic(AutoKillService::class.java, "settingsLoaded", false)
        setStatic(PackageExtend::class.java, "channel", null)
        IconPackRegistry.setIconPack(null)
        device.deleteRecursively()
        device.mkdirs()
    }

    fun setStatic(type: Class<*>, name: String, value: Any?) {
        // isAccessible allows writing private fields, and the null receiver targets the static
        // one.
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }

    /** Starts the app as the launcher does and plays the Dart side: its "PackageExtend" handler counts refreshes. */
    fun startUi(): BinaryMessenger {
        val messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, "PackageExtend").setMethodCallHandler { call, _ -> if (call.method == "refresh") refreshes++ }
        return messenger
    }

    /** A call on the "DB" channel as the Dart side makes it; its reply. */
    fun BinaryMessenger.db(method: String, args: Map<String, Any?>? = null): Any? {
        var reply: Any? = null
        // Only a success result sets reply; an error or a notImplemented leaves it null.
        MethodChannel(this, "DB").invokeMethod(method, args, MethodChannel.Result { reply = it })
        return reply
    }

    /**
     * status 1 marks the row locked through setBlackStatus; any other value leaves it unlocked.
     */
    fun black(vararg names: String, status: Int = 0) = names.forEach {
        DoorDatabase.insertBlackRoot(db, it)
        DoorDatabase.setBlackStatus(db, it, status == 1)
    }

    fun white(vararg names: String) = names.forEach { DoorDatabase.insertWhiteDoor(db, it) }

    fun whiteNames() = DoorDatabase.getWhiteRows(db).map { it["name"] }

    /** Installs packages on the device shell (run mode 0), enabled. */
    fun shellInstall(vararg names: String) = names.forEach { File(device, it).writeText("enabled\n") }

    fun shellState(name: String) = File(device, name).readText().trim()

    /** Installs a package with a label and a launcher activity on the Android host. */
    fun install(name: String, label: String = name) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
        })
        // A launcher activity is registered as well, so getLaunchIntentForPackage finds one when
        // an app is launched.
        val main = ComponentName(name, "$name.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    fun idleUntil(done: () -> Boolean) {
        // Up to 500 rounds with 10 ms sleeps, roughly five seconds, before failing; the sleeps
        // give background threads time between idles.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
