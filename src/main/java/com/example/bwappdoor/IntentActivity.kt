/*
 * Handles requests that arrive either as intent extras ("action" and "pkgName") or as a URI whose
 * host names the action and whose "pkg" query parameter carries the package. onCreate picks the
 * action and sends it to openApp, toggleAllApps or clearApp, and finishes the activity itself when
 * the action is unknown or its package is missing. Each path reads DoorDatabase's black and white
 * tables on a GlobalScope coroutine, asks AppController to enable or disable packages, and updates
 * the white table to match. It then refreshes PackageExtend, shows a toast and finishes, with UI
 * work returned to the main thread through runOnUiThread, withContext(Dispatchers.Main) or a
 * Handler.
 */
package com.example.bwappdoor

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.bwappdoor.access.AppController
import com.example.bwappdoor.access.IconPackState
import com.example.bwappdoor.h.PackageExtend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IntentActivity : Activity() {

    /**
     * A package is enabled only when it has at least one black row; once enabled, it is recorded
     * in the white table a single time and then launched.
     */
    private fun openApp( pkg: String) {
        val handler = Handler { false }

        GlobalScope.launch {
            val db = DoorDatabase.getDatabase(
                this@IntentActivity
            )

            var text: String? = null

            val blackRows = DoorDatabase.getBlackRowsByName(
                db.readableDatabase,
                pkg
            )

            // With no black row the package is not managed here, so nothing is enabled and only
            // the message is shown before finishing.
            if (blackRows.size == 0) {
                text = "黑门中没有该应用"
                handler.sendEmptyMessage(0)
            } else {
                val whiteRows = DoorDatabase.getWhiteRows(db.readableDatabase)

                AppController.enablePackage(
                    this@IntentActivity,
                    pkg
                ) {
                    if (it) {
                        var exist = false

                        // Scanning the white rows first keeps a second white entry from being
                        // inserted for a package that is already recorded.
                        for (item in whiteRows) {
                            if (item["name"] == pkg) {
                                exist = true
                                break
                            }
                        }

                        if (!exist) {
                            DoorDatabase.insertWhiteDoor(
                                db.writableDatabase,
                                pkg
                            )
                            runOnUiThread { PackageExtend.refresh() }
                        }

                        runOnUiThread {
                            // launchApp returning false means no launchable entry was found, which
                            // is reported with a toast while the package stays enabled.
                            if (!IconPackState.loader.launchApp(
                                    this@IntentActivity,
                                    pkg
                                )
                            ) {
                                ToastHelper.showToast(
                                    this@IntentActivity,
                                    "找不到该应用入口",
                                    false
                                )
                            }
                        }
                    } else {
                        text = "启动失败"
                    }
                }
            }

            // The pending message and finish both run on the main thread; text is non-null only
            // when a failure branch assigned it.
            withContext(Dispatchers.Main) {
                if (text != null) {
                    ToastHelper.showToast(
                        this@IntentActivity,
                        text!!,
                        false
                    )
                }

                this@IntentActivity.finish()
            }
        }
    }

    /**
     * Expects the shortcut_dialog layout to be set already, because it looks up the title,
     * progress_text and progress views. When isToHide is true it disables every black root package
     * and removes its white entry; when false it enables them and leaves the white table alone.
     */
    private fun toggleAllApps(
        isToHide: Boolean
    ) {
        val title = findViewById<TextView>(R.id.title)
        val progressText = findViewById<TextView>(R.id.progress_text)
        val progressBar = findViewById<LinearLayout>(R.id.progress)

        // These counters are shared by the package callbacks and the handler; current counts every
        // finished package, whether it succeeded or failed.
        var total = 0
        var current = 0
        var success = 0
        var error = 0

        val operation = if (isToHide) "停用" else "启用"
        title.text = "正在${operation}所有黑门应用"

        fun updateProgress() {
            progressText.text = "$current / $total"

            val progressWidth = progressBar.measuredWidth

            // The first child's width is scaled to the fraction done, multiplying before dividing
            // so integer division keeps precision: width 600, current 3 and total 12 give 1800 /
            // 12 = 150. A total of 0 gives width 0 and avoids dividing by zero.
            progressBar.getChildAt(0).layoutParams = LinearLayout.LayoutParams(
                if (total > 0) progressWidth * current / total else 0,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // what == 0 updates the progress, any other message reports the result and closes
        val handler = Handler { msg ->
            if (msg.what == 0) {
                updateProgress()
            } else {
                var message = "已${operation}${success}个应用"
                if (error > 0) {
                    message += "，失败${error}个"
                }
                ToastHelper.showToast(
                    this@IntentActivity,
                    message,
                    false
                )
                PackageExtend.refresh()
                this@IntentActivity.finish()
            }
            false
        }

        val db = DoorDatabase.getDatabase(
            this
        )
        val list = DoorDatabase.getBlackRootRows(
            db.readableDatabase
        )

        total = list.size
        // Shows "0 / total" before any package is processed.
        updateProgress()

        GlobalScope.launch {
            for (row in list) {
                val pkg = row["name"].toString()

                if (isToHide) {
                    AppController.disablePackage(
                        this@IntentActivity,
                        pkg
                    ) { result ->
                        current++
                        if (result) {
                            // A successful disable also drops the white entry, so the package is
                            // no longer listed as opened.
                            DoorDatabase.deleteWhiteDoor(
                                db.writableDatabase,
                                pkg
                            )
                            success++
                        } else {
                            error++
                        }

                        handler.sendEmptyMessage(0)
                    }
                } else {
                    AppController.enablePackage(
                        this@IntentActivity,
                        pkg
                    ) { result ->
                        current++
                        if (result) {
                            success++
                        } else {
                            error++
                        }

                        handler.sendEmptyMessage(0)
                    }
                }
            }

            // Sent after the loop, so the final summary, refresh and finish follow the per-package
            // progress messages.
            handler.sendEmptyMessage(1)
        }
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )

        // Any exception during dispatch is printed and swallowed, and the activity is not finished
        // in that case.
        try {
            var method: String
            var pkg: String? = null

            // Without a data URI the action comes from extras; a missing action, or a missing
            // pkgName for "open", finishes at once.
            if (intent.data == null) {
                method = intent.getStringExtra("action")
                    ?: run {
                        this@IntentActivity.finish()
                        return
                    }

                if (method == "open") {
                    pkg = intent.getStringExtra("pkgName")
                        ?: run {
                            this@IntentActivity.finish()
                            return
                        }
                }
            } else {
                val uri = intent.data!!

                // A URI without a host becomes an empty action, which reaches the else branch and
                // finishes.
                method = uri.host ?: ""

                if (method == "open") {
                    pkg = uri.getQueryParameter("pkg")
                        ?: run {
                            this@IntentActivity.finish()
                            return
                        }
                }
            }

            when (method) {
                "open" -> {
                    // pkg is non-null here because both "open" paths return early when the package
                    // is absent.
                    openApp(pkg!!)
                }

                "close", "release" -> {
                    setContentView(R.layout.shortcut_dialog)

                    // "close" disables all black root packages and "release" enables them.
                    toggleAllApps(method == "close")
                }

                "clear" -> {
                    clearApp(this@IntentActivity) {
                        this@IntentActivity.finish()
                    }
                }

                else -> {
                    this@IntentActivity.finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Walks the white rows, disables each one whose first black row has status 0, and counts
         * successes and failures. It then shows the tally, refreshes PackageExtend and invokes
         * callback on the main thread. The "clear" action passes a callback that finishes the
         * activity.
         */
        fun clearApp(context: Context, callback: () -> Unit) {
            GlobalScope.launch {
                val db = DoorDatabase.getDatabase(context)
                val whiteRows = DoorDatabase
                    .getWhiteRows(db.readableDatabase)

                var success = 0
                var error = 0

                for (item in whiteRows) {
                    val pkg = item["name"].toString()

                    val roots = DoorDatabase.getBlackRowsByName(db.readableDatabase, pkg)

                    // White entries with no black row are skipped and count as neither success nor
                    // failure.
                    if (roots.size == 0) continue

                    val status = roots[0]["status"]

                    // Only packages with status 0 are disabled; any other status keeps the package
                    // and its white entry untouched.
                    if (status == 0) {
                        AppController.disablePackage(
                            context,
                            pkg
                        ) { result ->
                            if (result) {
                                success++
                                DoorDatabase.deleteWhiteDoor(db.writableDatabase, pkg)
                            } else {
                                error++
                            }
                        }
                    }
                }

                var message = "已清理${success}个应用"

                if (error > 0) {
                    message += "，失败${error}个"
                }

                // The callback runs only after the toast and refresh, so a caller that finishes in
                // it does so after the summary is shown.
                withContext(Dispatchers.Main) {
                    ToastHelper.showToast(context, message, false)
                    PackageExtend.refresh()
                    callback.invoke()
                }
            }
        }
    }
}
