/*
 * Routes app disable and enable requests, and recent-package lookups, to one of three back ends
 * chosen by a run mode: mode 0 uses ShellExecutor, mode 1 uses FreezeIntents.helper and mode 2
 * uses ShizukuApi. loadRunMode reads the mode once from IconPackRegistry and caches it in the
 * companion for the rest of the process. saveRunMode writes both the registry and the cache, so
 * the two stay in step. Results reach the caller through callbacks or nullable return values.
 */
package com.example.bwappdoor.access

import android.app.Activity

/**
 * 应用控制器
 * 负责应用启用/禁用、运行模式管理、最近任务获取
 */
class AppController {

    companion object {
        /**
         * Cached run mode. It is null until the first loadRunMode or saveRunMode call; after that
         * the registry is not read again.
         */
        private var runMode: Int? = null

        /**
         * 获取最近使用的包名列表（通过 dumpsys）
         */
        fun getRecentPackagesFromDumpsys(): List<String>? {
            // A null result from exec makes this method return null. Output with no matching
            // lines gives an empty list instead.
            val output = ShellExecutor.exec("dumpsys activity recents", true,
                null, "* Recent #")
            if (output != null) {
                val list = output.split('\n')
                val pkgMarker = " A"
                val finalList = ArrayList<String>()
                for (line in list) {
                    // Each line that contains the marker yields one package, and lines without it
                    // are skipped. For a marker found at index 10, the name starts at index 13,
                    // just past the marker and the character after it. It ends at the next '/'
                    // after that point, or at the next space when no '/' follows.
                    val index = line.indexOf(pkgMarker)
                    if (index >= 0) {
                        val start = index + 3
                        var end = line.indexOf('/', start)
                        if (end < 0) {
                            end = line.indexOf(' ', start)
                        }
                        val pkg = line.substring(start, end)
                        finalList.add(pkg)
                    }
                }
                return finalList
            }
            return null
        }

        /**
         * 获取最近使用的包名列表（统一入口）
         */
        fun getRecentPackages(context: android.content.Context): List<String>? {
            val loadedRunMode = loadRunMode(context)
            // Mode 1 has no recent-task source here, so mode 1 and any unknown mode return null.
            if (loadedRunMode == 0) return getRecentPackagesFromDumpsys()
            if (loadedRunMode == 2) {
                val result = ShizukuApi.getRecentTasksViaShizuku()
                if (result != null) {
                    val packages = ArrayList<String>()
                    // Tasks whose topActivity is null are dropped, so the result can be shorter
                    // than the task list. Packages are not de-duplicated, so several tasks of one
                    // app add the same name more than once.
                    for (taskInfo in result) {
                        val topActivity = taskInfo.topActivity
                        if (topActivity != null) {
                            packages.add(topActivity.packageName)
                        }
                    }
                    return packages
                }
            }
            return null
        }

        /**
         * 禁用应用
         */
        fun disablePackage(context: android.content.Context, packageName: String, callback: (Boolean) -> Unit) {
            val loadedRunMode = loadRunMode(context)
            // Modes 0, 1 and 2 pick the shell, FreezeIntents.helper or Shizuku path. For any other
            // mode the callback is never called.
            if (loadedRunMode != 0) {
                if (loadedRunMode != 1) {
                    if (loadedRunMode == 2) {
                        callback(ShizukuApi.disablePackageViaShizuku(packageName))
                    }
                } else {
                    // Asynchronous path: success means the helper's result code equals its
                    // successCode().
                    FreezeIntents.helper.disable(context, packageName) { result ->
                        callback(result == FreezeIntents.helper.successCode())
                    }
                }
            } else {
                callback(ShellExecutor.disablePackage(packageName))
            }
        }

        /**
         * 启用应用
         */
        fun enablePackage(context: Activity, packageName: String, callback: (Boolean) -> Unit) {
            // Same mode dispatch as disablePackage. It takes an Activity, which is what
            // FreezeIntents.helper.enable receives in mode 1.
            val loadedRunMode = loadRunMode(context)
            if (loadedRunMode != 0) {
                if (loadedRunMode != 1) {
                    if (loadedRunMode == 2) {
                        callback(ShizukuApi.enablePackageViaShizuku(packageName))
                    }
                } else {
                    FreezeIntents.helper.enable(context, packageName) { result ->
                        callback(result == FreezeIntents.helper.successCode())
                    }
                }
            } else {
                callback(ShellExecutor.enablePackage(packageName))
            }
        }

        /**
         * 加载运行模式
         */
        fun loadRunMode(context: android.content.Context): Int {
            // The registry is read with a default of 0, so when no value is stored the controller
            // runs in mode 0.
            if (runMode == null) {
                val registry = IconPackRegistry.getOrCreateIconPack(context)
                runMode = registry.getInt("runMode", 0)
            }
            return runMode!!
        }

        /**
         * 保存运行模式
         */
        fun saveRunMode(context: android.content.Context, mode: Int) {
            val registry = IconPackRegistry.getOrCreateIconPack(context)
            registry.putInt("runMode", mode)
            // Updating the cache as well keeps later loadRunMode calls from returning the old
            // mode.
            runMode = mode
        }

        /**
         * 禁用应用（仅支持运行模式 0 和 2）
         */
        fun disablePackageDirect(context: android.content.Context, packageName: String, callback: (Boolean) -> Unit) {
            val loadedRunMode = loadRunMode(context)
            // Unlike disablePackage, mode 1 is not handled here: in mode 1 or any unknown mode the
            // callback is never called.
            when (loadedRunMode) {
                0 -> callback(ShellExecutor.disablePackage(packageName))
                2 -> callback(ShizukuApi.disablePackageViaShizuku(packageName))
            }
        }
    }
}
