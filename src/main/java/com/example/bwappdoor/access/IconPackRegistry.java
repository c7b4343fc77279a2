/*
 * Keeps one lazily created g.a.a.a instance in a static field, along with a fixed package-name
 * string, and exposes both through static accessors and through a Companion singleton that
 * forwards to those same accessors. getOrCreateIconPack builds the instance from the given Context
 * on its first call and returns the stored one after that. setIconPack can replace the instance or
 * clear it to null, and clearing it makes the next getOrCreateIconPack call build a new one.
 */
package com.example.bwappdoor.access;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

/** 图标包注册表。 */
public final class IconPackRegistry {

    /**
     * Stays null until the first getOrCreateIconPack or setIconPack call.
     */
    @Nullable private static g.a.a.a iconPack = null;
    /**
     * Nothing shown reassigns it, so both getters return this literal.
     */
    @NonNull  private static String iconPackPackageName = "iconPackPkg";

    public static final Companion Companion = new Companion();

    @NonNull
    public static final String getIconPackPackageName() {
        return iconPackPackageName;
    }

    public static final void setIconPack(@Nullable g.a.a.a iconPack) {
        IconPackRegistry.iconPack = iconPack;
    }

    @Nullable
    public static final g.a.a.a getIconPack() {
        return iconPack;
    }

    @NonNull
    public static final g.a.a.a getOrCreateIconPack(@NonNull Context context) {
        return Companion.getOrCreateIconPack(context);
    }

    public static final class Companion {

        private Companion() { }

        /** 若未创建则创建，并返回现有实例。 */
        @NonNull
        public final g.a.a.a getOrCreateIconPack(@NonNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // An instance is built only while the field is null, so the Context passed on later
            // calls is not used.
            if (getIconPack() == null) {
                setIconPack(new g.a.a.a(context));
            }
            g.a.a.a pack = getIconPack();
            // The field is read again after creation, and a null here makes throwNpe raise
            // NullPointerException, which keeps the @NonNull return promise.
            if (pack == null) {
                Intrinsics.throwNpe();
            }
            return pack;
        }

        @NonNull
        public final String getIconPackPackageName() {
            return IconPackRegistry.getIconPackPackageName();
        }

        public final void setIconPack(@Nullable g.a.a.a iconPack) {
            IconPackRegistry.setIconPack(iconPack);
        }

        @Nullable
        public final g.a.a.a getIconPack() {
            return IconPackRegistry.getIconPack();
        }
    }
}
