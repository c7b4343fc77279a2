/*
 * Performs privileged operations by writing a remote method's arguments into the Parcel returned
 * by d_2.a and passing it, with a reply Parcel, to c_2.a. Each call first checks the reply for a
 * remote exception and then decodes any result. Both Parcels are recycled in a finally block
 * whether the call succeeds or fails. requestShizukuPermission reports through an Int callback: 0
 * when permission is granted, 2 when it is refused, and 1 when the request cannot be made or its
 * result cannot be read.
 */
package com.example.bwappdoor.access

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcel
import android.util.Log
import app.result.transfer.ActivityResultHelper
import app.result.transfer.ResultCallback
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

/**
 * Shizuku API 包装类
 * 提供通过 Shizuku 执行需要 shell 权限的操作的能力
 */
class ShizukuApi {

    companion object {
        /**
         * 请求 Shizuku 权限
         */
        fun requestShizukuPermission(context: Activity, callback: (Int) -> Unit) {
            // When c_2.c() returns false, no request is attempted and 1 is reported.
            if (!moe.shizuku.api.c_2.c()) {
                callback(1)
                return
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23+ 通过运行时权限请求
                Dexter.withActivity(context).withPermission("moe.shizuku.manager.permission.API_V23")
                    .withListener(object : PermissionListener {
                        // No rationale is shown, and the token is neither continued nor cancelled;
                        // this case is reported as a refusal.
                        override fun onPermissionRationaleShouldBeShown(request: PermissionRequest, token: PermissionToken) {
                            callback(2) // 拒绝
                        }
                        override fun onPermissionDenied(response: PermissionDeniedResponse) {
                            callback(2) // 拒绝
                        }
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            callback(0) // 允许
                        }
                    }).check()
            } else {
                // API 23 以下通过授权 Intent 请求
                val intent = moe.shizuku.api.b_2.a(context)
                if (intent != null) {
                    ActivityResultHelper.start(context, intent, object : ResultCallback {
                        override fun onResult(resultCode: Int, data: Intent?) {
                            // A cancelled or failed activity result counts as a refusal (2). A
                            // null data Intent, or any exception while reading the result, gives 1
                            // instead.
                            if (resultCode == Activity.RESULT_OK) {
                                try {
                                    val shizukuData = moe.shizuku.api.b_2.a(data!!, context)
                                    if (moe.shizuku.api.c_2.a(shizukuData)) {
                                        callback(0) // 允许
                                    } else {
                                        callback(2) // 拒绝
                                    }
                                } catch (e: Exception) {
                                    callback(1)
                                }
                            } else {
                                callback(2) // 拒绝
                            }
                        }
                    })
                } else {
                    callback(1)
                }
            }
        }

        /**
         * 通过 Shizuku 获取最近使用的任务
         */
        fun getRecentTasksViaShizuku(): List<ActivityManager.RecentTaskInfo>? {
            val data = moe.shizuku.api.d_2.a("activity", "android.app.IActivityManager", "getRecentTasks")
            val reply = Parcel.obtain()
            // Arguments must follow the IActivityManager.getRecentTasks order: at most 64 tasks,
            // the flags, user 0.
            data.writeInt(64)
            data.writeInt(ActivityManager.RECENT_WITH_EXCLUDED)
            data.writeInt(0)
            try {
                moe.shizuku.api.c_2.a(data, reply, 0)
                // readException throws if the remote side reported an exception; the catch then
                // logs it and the method returns null.
                reply.readException()
                // A leading 0 int marks a null parcelable result; any other value means a
                // ParceledListSlice follows in the reply.
                if (reply.readInt() == 0) {
                    throw Exception("remote return null")
                }

                // ParceledListSlice is not public API, so its CREATOR and getList are reached
                // through reflection. Any failed lookup falls through to the catch and yields
                // null.
                val sliceClass = Class.forName("android.content.pm.ParceledListSlice")
                val creatorField = sliceClass.getDeclaredField("CREATOR")
                val creator = creatorField.get(null)
                val createFromParcel = creator.javaClass.getDeclaredMethod("createFromParcel", Parcel::class.java)
                val getList = sliceClass.getDeclaredMethod("getList")
                // The list is read completely from reply here, before the finally block recycles
                // that Parcel.
                val result = getList.invoke(createFromParcel.invoke(creator, reply))
                // The cast is unchecked, so the element types are not verified at this point.
                return result as List<ActivityManager.RecentTaskInfo>
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("Shizuku", e.toString())
            } finally {
                data.recycle()
                reply.recycle()
            }
            return null
        }

        /**
         * 通过 Shizuku 禁用应用
         */
        fun disablePackageViaShizuku(pkgName: String): Boolean {
            // Returns true only when both c_2.a and readException complete without throwing; no
            // other part of the reply is read.
            val data = moe.shizuku.api.d_2.a("package", "android.content.pm.IPackageManager", "setApplicationEnabledSetting")
            val reply = Parcel.obtain()
            data.writeString(pkgName)
            // COMPONENT_ENABLED_STATE_DISABLED_USER marks the app as disabled by the user rather
            // than by default.
            data.writeInt(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
            try {
                moe.shizuku.api.c_2.a(data, reply, 0)
                reply.readException()
            } catch (e: Exception) {
                Log.e("Shizuku", e.toString())
                // The finally block still recycles both Parcels before this false is returned.
                return false
            } finally {
                data.recycle()
                reply.recycle()
            }
            return true
        }

        /**
         * 通过 Shizuku 启用应用
         */
        fun enablePackageViaShizuku(pkgName: String): Boolean {
            // Same call and failure handling as disablePackageViaShizuku; only the enabled state
            // written differs.
            val data = moe.shizuku.api.d_2.a("package", "android.content.pm.IPackageManager", "setApplicationEnabledSetting")
            val reply = Parcel.obtain()
            data.writeString(pkgName)
            // COMPONENT_ENABLED_STATE_DEFAULT restores the manifest setting rather than forcing
            // the app enabled.
            data.writeInt(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
            try {
                moe.shizuku.api.c_2.a(data, reply, 0)
                reply.readException()
            } catch (e: Exception) {
                Log.e("Shizuku", e.toString())
                return false
            } finally {
                data.recycle()
                reply.recycle()
            }
            return true
        }
    }
}
