/*
 * Builds launcher pin-shortcut requests that all open IntentActivity with ACTION_VIEW and an
 * "action" extra of "close", "clear" or "open"; the "open" request also carries a "pkgName" extra.
 * Each of the three create methods puts together an intent, an icon, a shortcut id and a label,
 * then passes them to createShortcut. createShortcut asks ShortcutManagerCompat to pin the
 * shortcut only when the launcher supports pinning. Otherwise nothing happens and the caller gets
 * no signal. The close and clear shortcuts have fixed ids, while the open shortcut's id is built
 * from the package name, so each app gets its own id.
 */
package com.example.bwappdoor.access;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.example.bwappdoor.R;

import kotlin.jvm.internal.Intrinsics;

/** 在桌面上创建各种快捷方式请求。 */
public final class ShortcutCreator {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() { }

        /** 在桌面创建“停用全部”快捷方式。 */
        public final void createCloseShortcut(@NonNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // The explicit component sends the shortcut to IntentActivity only, and the "action"
            // extra is what separates this command from the others.
            Intent intent = new Intent(context, com.example.bwappdoor.IntentActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            Bundle bundle = new Bundle();
            bundle.putString("action", "close");
            intent.putExtras(bundle);

            IconCompat closeIcon = IconCompat.createWithResource(context, R.mipmap.close);
            // The id "bwappdoor_close" is constant, so every close request uses the same shortcut
            // id.
            createShortcut(context, intent, "bwappdoor_close", closeIcon, "全部停用");
        }

        /** 在桌面创建“一键清理”快捷方式。 */
        public final void createClearShortcut(@NonNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = new Intent(context, com.example.bwappdoor.IntentActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            Bundle bundle = new Bundle();
            bundle.putString("action", "clear");
            intent.putExtras(bundle);

            IconCompat clearIcon = IconCompat.createWithResource(context, R.mipmap.clear);
            // Same pattern as the close shortcut, with its own constant id and icon resource.
            createShortcut(context, intent, "bwappdoor_clear", clearIcon, "一键清理");
        }

        /** 在桌面创建指定应用的“打开”快捷方式。 */
        public final void createOpenShortcut(
            @NonNull Context context,
            @NonNull String label,
            @NonNull String pkgName,
            @NonNull byte[] iconData
        ) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(label, "label");
            Intrinsics.checkParameterIsNotNull(pkgName, "pkgName");
            Intrinsics.checkParameterIsNotNull(iconData, "iconData");

            Intent intent = new Intent(context, com.example.bwappdoor.IntentActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            Bundle bundle = new Bundle();
            bundle.putString("action", "open");
            // The target package is sent as a second extra next to "action".
            bundle.putString("pkgName", pkgName);
            intent.putExtras(bundle);

            // decodeByteArray returns null for empty or undecodable bytes, and that null is passed
            // straight into createWithBitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
            IconCompat icon = IconCompat.createWithBitmap(bitmap);
            // The id is the prefix plus the package name, so "com.example.app" becomes
            // "bwappdoor_com.example.app".
            createShortcut(context, intent, "bwappdoor_" + pkgName, icon, label);
        }

        /** 若启动器支持，则请求固定该快捷方式。 */
        public final void createShortcut(
            @NonNull Context context,
            @NonNull Intent intent,
            @NonNull String name,
            @NonNull IconCompat icon,
            @NonNull String label
        ) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(icon, "icon");
            Intrinsics.checkParameterIsNotNull(label, "label");

            // When pinning is unsupported the method returns without building anything and without
            // reporting back.
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, name);
                builder.setIcon(icon);
                builder.setShortLabel(label);
                builder.setIntent(intent);
                ShortcutInfoCompat shortcut = builder.build();
                // No callback IntentSender is passed, so the app is not told whether the launcher
                // or the user accepted the pin.
                ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
            }
        }
    }
}
