/*
 * Drives AutoKillService with the accessibility events and broadcasts Android would send. A test
 * writes the recents file, shows the recents window, empties the file, then shows the next window.
 * The packages that dropped out are the ones the service may disable, filtered by white list, lock
 * status, the window that came up and the split-screen setting. Results are read from the package
 * files, toasts, white list and the service's global actions.
 */
package com.example.bwappdoor

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import com.example.bwappdoor.access.AuthGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** AutoKillService connected as Android does it, and the receivers it registers; run mode 0. */
class AutoKillServiceTest : AppTest() {
    /**
     * The launcher's recents activity as package/class; once saved, it tells the service which
     * window means the recents screen is open.
     */
    private val recents = "com.android.launcher3/com.android.quickstep.RecentsActivity"

    private fun connect(): AutoKillService {
        val service = Robolectric.setupService(AutoKillService::class.java)
        // onServiceConnected is protected, so it is invoked by reflection, as the system would
        // after binding.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        return service
    }

    private fun AutoKillService.window(name: String) = onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
        packageName = name.substringBefore('/')
        className = name.substringAfter('/')
    })

    private fun inRecents(vararg names: String) = File(device, "recents").writeText(names.joinToString("") { "$it\n" })

    @Test
    fun refusedWithoutAuthorization() {
        AutoKillService.saveRecentPackage(app, recents)
        shellInstall("com.a")
        black("com.a")
        white("com.a")
        inRecents("com.a")
        // Without markAuthorized, connecting only shows the refusal toast; the swipe-out that
        // follows leaves com.a enabled, and no global action runs.
        val service = connect()
        assertEquals("自动停用服务仅在捐赠后可用", toast())
        service.window(recents)
        inRecents()
        service.window("com.home/.Home")
        // Long enough for any background disable to have finished, so the check below means
        // nothing happened.
        Thread.sleep(200)
        assertEquals("enabled", shellState("com.a"))
        assertEquals(emptyList<Int>(), shadowOf(service).globalActionsPerformed)
    }

    @Test
    fun learnsTheRecentsWindowOnce() {
        AuthGuard.markAuthorized(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("android.settings.ACCESSIBILITY_SETTINGS"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Settings" } })
        // Makes the settings package resolvable; its window, shown below, is not learned as
        // recents. With nothing saved, connecting opens recents by itself.
        val service = connect()
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).globalActionsPerformed)
        service.window("com.android.settings/.Settings")
        assertEquals("", AutoKillService.loadRecentPackage(app))
        // The next window is taken as recents and saved, and the service presses back to leave it.
        service.window(recents)
        assertEquals(recents, AutoKillService.loadRecentPackage(app))
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).globalActionsPerformed)
        assertEquals("自动停用服务已启动", toast())

        // With a recents window already saved, a second connection skips the learning step.
        val again = connect()
        assertEquals(emptyList<Int>(), shadowOf(again).globalActionsPerformed)
        assertEquals("自动停用服务已启动", toast())
    }

    @Test
    fun swipedOutWhiteAppsAreDisabled() {
        // startUi installs the counting handler, so the single refresh after the white-list change
        // is seen.
        startUi()
        AuthGuard.markAuthorized(true)
        AutoKillService.saveRecentPackage(app, recents)
        install("com.b", "B")
        shellInstall("com.a", "com.b")
        black("com.a", "com.b")
        white("com.a", "com.b")
        inRecents("com.a", "com.b")
        val service = connect()
        // com.a's own window comes first; then recents shows both apps, and after the swipe only
        // com.a is left, so com.b is disabled and removed from the white list.
        service.window("com.a/.Main")
        service.window(recents)
        inRecents("com.a")
        service.window("com.home/.Home")
        idleUntil { toast() == "已停用：B" }
        assertEquals(listOf("enabled", "disabled-user"), listOf(shellState("com.a"), shellState("com.b")))
        assertEquals(listOf("com.a"), whiteNames())
        assertEquals(1, refreshes)
    }

    @Test
    fun whiteListLocksAndTheWindowThatComesUp() {
        AuthGuard.markAuthorized(true)
        AutoKillService.saveRecentPackage(app, recents)
        shellInstall("com.c", "com.d", "com.e")
        black("com.c", "com.e")
        black("com.d", status = 1)
        white("com.d", "com.e")
        val service = connect()
        // Clears the connection toast so that assertNull below sees only toasts from the swipes.
        ShadowToast.reset()
        // Each call lists all three apps in recents, then none, then shows the given window; the
        // sleep and idle let background work and its toast finish.
        val swipeOut = { next: String ->
            inRecents("com.c", "com.d", "com.e")
            service.window(recents)
            inRecents()
            service.window(next)
            Thread.sleep(500)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // com.c is not white, com.d is locked, com.e's own window comes up: none is disabled.
        swipeOut("com.e/.Main")
        assertNull(toast())
        // With closeIgnoreWhiteDoor on, non-white com.c is disabled too, and com.e goes because
        // the home window is not its own; lock status still protects com.d.
        AutoKillService.saveCloseIgnoreWhiteDoor(app, true)
        swipeOut("com.home/.Home")
        assertEquals("已停用：com.c com.e", toast())
        assertEquals(listOf("disabled-user", "enabled", "disabled-user"), listOf("com.c", "com.d", "com.e").map { shellState(it) })
    }

    @Test
    fun splitScreenWindowIsDropped() {
        AuthGuard.markAuthorized(true)
        AutoKillService.saveRecentPackage(app, recents)
        // With split screen on, a systemui FrameLayout window is ignored and org.a stays enabled;
        // with it off, the same window counts as the next window and org.a is disabled.
        AutoKillService.saveSplitScreen(app, true)
        shellInstall("org.a")
        black("org.a")
        white("org.a")
        val service = connect()
        inRecents("org.a")
        service.window(recents)
        inRecents()
        service.window("com.android.systemui/android.widget.FrameLayout")
        Thread.sleep(500)
        assertEquals("enabled", shellState("org.a"))
        AutoKillService.saveSplitScreen(app, false)
        service.window("com.android.systemui/android.widget.FrameLayout")
        idleUntil { toast() == "已停用：org.a" }
    }

    @Test
    fun replacedBlackAppIsDisabledAgain() {
        install("com.a", "A")
        install("com.w", "W")
        shellInstall("com.a", "com.w")
        black("com.a", "com.w")
        white("com.w")
        connect()
        // A replaced black app that is not white is disabled again, while white com.w stays
        // enabled; com.w is sent first, so waiting for A's toast also covers its handling.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.w")))
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.a")))
        idleUntil { toast() == "A 已停用" }
        assertEquals(listOf("disabled-user", "enabled"), listOf(shellState("com.a"), shellState("com.w")))
    }

    @Test
    fun screenOffClearsAfterTheDelay() {
        shellInstall("com.a")
        black("com.a")
        white("com.a")
        // A one-second delay, which the 1.5 s sleeps below outlast.
        settings.putInt("lockScreenDelay", 1)
        connect()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idleUntil { true }
        Thread.sleep(1500)
        assertEquals("enabled", shellState("com.a"))

        // With clearing on, turning the screen back on within the delay cancels the pending clear.
        settings.putBoolean("lockScreenClearOn", true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idleUntil { true }
        Thread.sleep(1500)
        assertEquals("enabled", shellState("com.a"))

        // Left off this time, the clear runs after the delay and disables the white black app.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idleUntil { toast() == "已清理1个应用" }
        assertEquals("disabled-user", shellState("com.a"))
    }

    @Test
    fun settingsSurviveAReload() {
        AutoKillService.saveCloseIgnoreWhiteDoor(app, true)
        AutoKillService.saveSplitScreen(app, true)
        // The cached values are reset to false and the loaded flag cleared, so the checks must
        // read the saved values again.
        setStatic(AutoKillService::class.java, "settingsLoaded", false)
        setStatic(AutoKillService::class.java, "closeIgnoreWhiteDoorEnabled", false)
        setStatic(AutoKillService::class.java, "splitScreenEnabled", false)
        assertTrue(AutoKillService.isCloseIgnoreWhiteDoor(app) && AutoKillService.isSplitScreenEnabled(app))

        // True only when the secure settings list this app's service and accessibility is on;
        // another service's entry does not count.
        assertFalse(AutoKillService.isAccessibilityServiceEnabled(app))
        Settings.Secure.putString(app.contentResolver, "enabled_accessibility_services", "com.example.BWAppDoor/.AutoKillService")
        Settings.Secure.putInt(app.contentResolver, "accessibility_enabled", 1)
        assertTrue(AutoKillService.isAccessibilityServiceEnabled(app))
        Settings.Secure.putString(app.contentResolver, "enabled_accessibility_services", "com.other/.Service")
        assertFalse(AutoKillService.isAccessibilityServiceEnabled(app))
    }
}
