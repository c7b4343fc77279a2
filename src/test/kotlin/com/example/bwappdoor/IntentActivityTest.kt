package com.example.bwappdoor

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.net.Uri
import com.example.bwappdoor.access.ShortcutCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** IntentActivity started by shortcuts and bwappdoor:// links, in run mode 0 (root). */
class IntentActivityTest : AppTest() {

    private fun run(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(IntentActivity::class.java, intent).setup().get()
        // The activity finishes once its action is done, so waiting for that lets the results be
        // checked.
        idleUntil { activity.isFinishing }
        return activity
    }

    private fun link(uri: String) = run(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))

    @Test
    fun openEnablesWhiteListsAndLaunches() {
        startUi()
        install("com.a")
        shellInstall("com.a")
        // The package starts out disabled, so open has something to enable.
        File(device, "com.a").writeText("disabled-user")
        black("com.a")
        link("bwappdoor://open?pkg=com.a")
        // Opening twice adds the white entry only once and refreshes once, yet both opens launch
        // com.a.
        link("bwappdoor://open?pkg=com.a")
        assertEquals("enabled", shellState("com.a"))
        assertEquals(listOf("com.a"), whiteNames())
        assertEquals(1, refreshes)
        assertEquals("com.a", shadowOf(app).nextStartedActivity.component!!.packageName)
        assertEquals("com.a", shadowOf(app).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun openRefusesWhatIsNotBlackAndNeedsAPackage() {
        shellInstall("com.x")
        // com.x is installed but not in the black list, so open refuses it.
        link("bwappdoor://open?pkg=com.x")
        assertEquals("黑门中没有该应用", toast())
        assertEquals("enabled", shellState("com.x"))
        assertEquals(emptyList<Any>(), whiteNames())
        ShadowToast.reset()
        // Neither the link form nor the extra form without pkg does anything, not even a toast.
        link("bwappdoor://open")
        run(Intent(app, IntentActivity::class.java).putExtra("action", "open"))
        assertNull(toast())
    }

    @Test
    fun closeThenRelease() {
        startUi()
        shellInstall("com.a", "com.b")
        black("com.a", "com.b", "com.gone")
        white("com.a", "com.gone")
        link("bwappdoor://close")
        // com.gone has no package file, so its disable fails and it alone stays white.
        assertEquals("已停用2个应用，失败1个", toast())
        assertEquals(listOf("disabled-user", "disabled-user"), listOf(shellState("com.a"), shellState("com.b")))
        assertEquals(listOf("com.gone"), whiteNames())
        assertEquals(1, refreshes)
        // Removed so that release has only the two installed apps to enable.
        DoorDatabase.deleteBlackRoot(db, "com.gone")
        link("bwappdoor://release")
        assertEquals("已启用2个应用", toast())
        assertEquals(listOf("enabled", "enabled"), listOf(shellState("com.a"), shellState("com.b")))
    }

    @Test
    fun clearDisablesUnlockedWhiteBlackApps() {
        startUi()
        shellInstall("com.a", "com.b", "com.locked", "com.w")
        black("com.a", "com.b")
        black("com.locked", status = 1)
        white("com.a", "com.locked", "com.w")
        link("bwappdoor://clear")
        // Only com.a counts: com.b is not white, com.locked is locked, and com.w is not black.
        assertEquals("已清理1个应用", toast())
        assertEquals(listOf("disabled-user", "enabled", "enabled", "enabled"), listOf("com.a", "com.b", "com.locked", "com.w").map { shellState(it) })
        assertEquals(listOf("com.locked", "com.w"), whiteNames())
        assertEquals(1, refreshes)
    }

    @Test
    fun pinnedShortcutsRunTheirActions() {
        install("com.a")
        shellInstall("com.a")
        black("com.a")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Kotlin reads ShortcutCreator.Companion as the nested class; the app's Java field holds the instance.
        val creator = ShortcutCreator::class.java.getField("Companion").get(null) as ShortcutCreator.Companion
        creator.createCloseShortcut(app)
        creator.createClearShortcut(app)
        creator.createOpenShortcut(app, "A", "com.a", png.toByteArray())
        // Ids are bwappdoor_ plus the action, or plus the package for an open shortcut.
        val pinned = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.associateBy { it.id }
        assertEquals(setOf("bwappdoor_close", "bwappdoor_clear", "bwappdoor_com.a"), pinned.keys)
        assertEquals("A", pinned["bwappdoor_com.a"]!!.shortLabel)
        run(pinned["bwappdoor_close"]!!.intent!!)
        assertEquals("disabled-user", shellState("com.a"))
        // The open shortcut re-enables com.a and makes it the only white entry.
        run(pinned["bwappdoor_com.a"]!!.intent!!)
        assertEquals(listOf("enabled", "com.a"), listOf(shellState("com.a"), whiteNames().single()))
        run(pinned["bwappdoor_clear"]!!.intent!!)
        assertEquals("已清理1个应用", toast())
    }
}
