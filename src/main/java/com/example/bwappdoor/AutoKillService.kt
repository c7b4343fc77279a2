/*
 * Watches window changes through an accessibility service and disables apps that the user swiped
 * out of the recents screen. On connect it checks authorization, then either loads the saved
 * recents window name or opens recents once so that the next event names it. Each later event,
 * formatted as package/class, goes to putPkg. putPkg refreshes the recent-app list whenever
 * recents is entered or left and compares it with the earlier list. Swiped-out apps are filtered
 * through DoorDatabase rows and disabled on a background coroutine, and a toast lists the results.
 */
package com.example.bwappdoor

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import com.example.bwappdoor.access.AppController
import com.example.bwappdoor.access.AuthGuard
import com.example.bwappdoor.access.IconPackRegistry
import com.example.bwappdoor.access.IconPackState
import com.example.bwappdoor.h.PackageExtend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoKillService : AccessibilityService() {
        /**
         * Recent-app list as of the last refresh. It stays null until recents is first entered or
         * left, so the first refresh only records a list.
         */
        private var recentPackages: List<String>? = null
        /**
         * The recents screen as a package/class string. While it is null, onAccessibilityEvent
         * passes nothing to putPkg.
         */
        private var recentsWindow: String? = null
        /**
         * Set when authorization fails in onServiceConnected. From then on every event is ignored.
         */
        private var trialExpired = false
        private var previousPackage = ""
        private var currentPackage = ""
        private val packageReceiver = InstallationReceiver()
        private val packageFilter = IntentFilter()
        private val screenReceiver = LockReceiver()
        private val screenFilter = IntentFilter()
        /**
         * True from opening recents in onServiceConnected until the first event outside
         * settingsPackage, which then names the recents window.
         */
        private var awaitingRecentsWindow = false
        /**
         * Package that handles the accessibility-settings intent. Its events are skipped while the
         * recents window is awaited.
         */
        private var settingsPackage = ""
        
        companion object {
            /**
             * Cached switches. loadSettings fills them once per process, and the save functions
             * update cache and store together, so later reads need no store access.
             */
            private var closeIgnoreWhiteDoorEnabled = false
            private var splitScreenEnabled = false
            private var settingsLoaded = false
            /**
             * Requires the global accessibility flag to be 1 and the enabled-services list to
             * contain this app's package name, compared in lowercase. Any enabled service of the
             * package counts.
             */
            fun isAccessibilityServiceEnabled(context: Context): Boolean {
                var flag = 0
                try {
                    flag = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED)
                } catch (e: Settings.SettingNotFoundException) {
                    // missing setting counts as disabled
                }
                if (flag == 1) {
                    val enabledServices =
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).lowercase()
                    return enabledServices.contains(context.getPackageName().lowercase())
                }
                return false
            }
        
            /**
             * The key "recent" holds the recents window as package/class. An empty result means it
             * has not been found yet.
             */
            fun loadRecentPackage(context: Context): String {
                return IconPackRegistry.getOrCreateIconPack(context).getString("recent", "")!!
            }
        
            fun saveRecentPackage(context: Context, packageName: String) {
                IconPackRegistry.getOrCreateIconPack(context).putString("recent", packageName)
            }
            
            /**
             * Updates the cached value at once and stores it, so isCloseIgnoreWhiteDoor sees the
             * change without a reload.
             */
            fun saveCloseIgnoreWhiteDoor(context: Context, enabled: Boolean) {
                closeIgnoreWhiteDoorEnabled = enabled
                IconPackRegistry.getOrCreateIconPack(context).putBoolean("closeIgnoreWhiteDoor", enabled)
            }
            
            fun isCloseIgnoreWhiteDoor(context: Context): Boolean {
                loadSettings(context)
                return closeIgnoreWhiteDoorEnabled
            }
            
            fun saveSplitScreen(context: Context, enabled: Boolean) {
                splitScreenEnabled = enabled
                IconPackRegistry.getOrCreateIconPack(context).putBoolean("splitScreen", enabled)
            }
            
            fun isSplitScreenEnabled(context: Context): Boolean {
                loadSettings(context)
                return splitScreenEnabled
            }
            
            /**
             * Runs only on the first call, because the flag is set before reading. After that,
             * values change only through the save functions.
             */
            private fun loadSettings(context: Context) {
                if (!settingsLoaded) {
                    settingsLoaded = true
                    val registry = IconPackRegistry.getOrCreateIconPack(context)
                    closeIgnoreWhiteDoorEnabled = registry.getBoolean("closeIgnoreWhiteDoor", false)
                    splitScreenEnabled = registry.getBoolean("splitScreen", false)
                }
            }
        }
        
        fun putPkg(packageName: String) {
            // With split screen on, system UI frame-layout windows are dropped entirely, so they
            // neither shift previousPackage nor trigger a refresh.
            if (isSplitScreenEnabled(this) && packageName.startsWith("com.android.systemui/android.widget.FrameLayout")) {
                return
            }
            previousPackage = currentPackage
            currentPackage = packageName
            // Matching uses the recent list from before the refresh below, and it takes the
            // package part of "package/class", so "com.foo" does not match "com.foobar/...".
            val matchedPackage: String? = recentPackages?.firstOrNull { packageName.startsWith("$it/") }
            // Entering or leaving the recents screen: disable apps swiped out of it meanwhile
            if (previousPackage == recentsWindow || currentPackage == recentsWindow) {
                val newRecentPackages = AppController.getRecentPackages(this@AutoKillService)
                val oldRecentPackages = recentPackages
                recentPackages = newRecentPackages
                // On the first pass there is no earlier list, so the recent list is only loaded
                // and nothing is disabled.
                if (oldRecentPackages != null && newRecentPackages != null) {
                    // Example: old list [a, b, c], new list [a, c]. With incoming window b/Main, b
                    // is matched and kept, so nothing is disabled. With window x/Main, the
                    // swiped-out list is [b].
                    val swipedOutPackages = mutableListOf<String>()
                    for (packageItem in oldRecentPackages) {
                        // The app whose window just came up is never disabled, even when it has
                        // left the recent list.
                        if (!newRecentPackages.contains(packageItem) && packageItem != matchedPackage) {
                            swipedOutPackages.add(packageItem)
                        }
                    }
                    val doorDatabase = DoorDatabase.getDatabase(this)
                    val closeIgnoreWhite = isCloseIgnoreWhiteDoor(this)
                    
                    // The coroutine works only on values captured above: the swiped-out list, the
                    // database and the closeIgnoreWhite flag.
                    GlobalScope.launch {
                        val successPackages = ArrayList<String>()
                        val failedPackages = ArrayList<String>()
                        swipedOutPackages.forEach { packageName ->
                            val blackList = DoorDatabase.getBlackRowsByName(doorDatabase.readableDatabase, packageName)
                            if (blackList.size > 0 && blackList[0].get("status") == 0) {
                                var isWhitePackage: Boolean? = null
                                // When closeIgnoreWhite is off, a package must also have a white
                                // row or it is skipped. When it is on, black-row packages are
                                // disabled regardless of white rows.
                                if (!closeIgnoreWhite) {
                                    if (DoorDatabase.getWhiteRowsByName(doorDatabase.readableDatabase, packageName).size == 0) {
                                        return@forEach
                                    }
                                    isWhitePackage = true
                                }
                                AppController.disablePackage(this@AutoKillService, packageName) { result ->
                                    if (result) {
                                        if (isWhitePackage == null) {
                                            isWhitePackage = DoorDatabase.getWhiteRowsByName(doorDatabase.readableDatabase, packageName).size > 0
                                        }
                                        if (!closeIgnoreWhite) {
                                            if (isWhitePackage!!) {
                                                successPackages.add(packageName)
                                            }
                                        } else {
                                            successPackages.add(packageName)
                                        }
                                        // After a successful disable, the package's white row is
                                        // removed.
                                        DoorDatabase.deleteWhiteDoor(doorDatabase.writableDatabase, packageName)
                                    } else {
                                        failedPackages.add(packageName)
                                    }
                                }
                            }
                        }
                        // A toast is built only when at least one disable succeeded. The text
                        // starts with "已停用：" (disabled), and failures follow after "失败：" (failed).
                        if (successPackages.size > 0) {
                            val stringBuilder = StringBuilder()
                            stringBuilder.append("已停用：")
                            for ((index, packageName) in successPackages.withIndex()) {
                                try {
                                    // Each name falls back to the raw package name when the
                                    // app-name lookup throws.
                                    stringBuilder.append("${if (index > 0) " " else ""}${IconPackState.loader.getAppName(this@AutoKillService, packageName)}")
                                } catch (e: Exception) {
                                    stringBuilder.append("${if (index > 0) " " else ""}$packageName")
                                }
                            }
                            if (failedPackages.size > 0) {
                                stringBuilder.append(" 失败：")
                                for ((index, packageName) in failedPackages.withIndex()) {
                                    try {
                                        stringBuilder.append("${if (index > 0) " " else ""}${IconPackState.loader.getAppName(this@AutoKillService, packageName)}")
                                    } catch (e: Exception) {
                                        stringBuilder.append("${if (index > 0) " " else ""}$packageName")
                                    }
                                }
                            }
                            val message = stringBuilder.toString()
                            // The UI refresh and the toast run on the main thread.
                            withContext(Dispatchers.Main) {
                                PackageExtend.refresh()
                                ToastHelper.showToast(this@AutoKillService, message, false)
                            }
                        }
                    }
                }
            }
        }
        
        override fun onAccessibilityEvent(event: AccessibilityEvent?) {
            if (trialExpired) {
                return
            }
            // Builds the same package/class form that is stored in recentsWindow. A null event
            // yields "null/null".
            val packageName = "${event?.packageName}/${event?.className}"
            
            if (awaitingRecentsWindow) {
                if (event?.packageName == settingsPackage) {
                    return
                }
                // The first window after opening recents is remembered as the recents screen
                recentsWindow = packageName
                awaitingRecentsWindow = false
                saveRecentPackage(this, packageName)
                // Back leaves the recents screen that onServiceConnected opened. The start toast
                // then confirms that setup is done.
                performGlobalAction(GLOBAL_ACTION_BACK)
                showStartedToast()
                return
            }
            
            // Events are tracked only once the recents window is known.
            if (recentsWindow != null) {
                putPkg(packageName)
            }
        }
        
        override fun onCreate() {
            super.onCreate()
            // The package scheme is needed for package broadcasts to match the filter. Screen
            // on/off broadcasts reach only receivers registered at runtime, as done here.
            packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            packageFilter.addDataScheme("package")
            registerReceiver(packageReceiver, packageFilter)
            screenFilter.addAction(Intent.ACTION_SCREEN_ON)
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
            registerReceiver(screenReceiver, screenFilter)
        }
        
        override fun onDestroy() {
            super.onDestroy()
            // Unregisters both receivers that were registered in onCreate.
            unregisterReceiver(packageReceiver)
            unregisterReceiver(screenReceiver)
        }
        
        override fun onInterrupt() {
        }
        
        override fun onServiceConnected() {
            super.onServiceConnected()
            // A failed check shows "自动停用服务仅在捐赠后可用" (available only after donating) and marks the
            // service expired, so onAccessibilityEvent returns at once from then on.
            if (!AuthGuard.verifyAuthorization(this)) {
                ToastHelper.showToast(this, "自动停用服务仅在捐赠后可用", false)
                trialExpired = true
                return
            }
            val recentPackage = loadRecentPackage(this)
            if (recentPackage.isEmpty()) {
                // No recents screen known yet: open it so the next event identifies it
                val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                // The first activity that handles accessibility settings supplies settingsPackage.
                // If there is none, it stays empty.
                val resolveInfos = packageManager.queryIntentActivities(intent, 0)
                if (resolveInfos.size > 0) {
                    settingsPackage = resolveInfos[0].activityInfo.packageName
                }
                awaitingRecentsWindow = true
                performGlobalAction(GLOBAL_ACTION_RECENTS)
                return
            }
            // A saved window is reused, so recents is opened only when no window has been saved
            // yet.
            recentsWindow = recentPackage
            showStartedToast()
        }
        
        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            // The system is not asked to recreate the service after it is killed.
            return START_NOT_STICKY
        }
        
        private fun showStartedToast() {
            ToastHelper.showToast(this, "自动停用服务已启动", false)
        }
    }
