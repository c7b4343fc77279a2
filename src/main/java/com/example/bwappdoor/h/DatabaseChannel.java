package com.example.bwappdoor.h;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.example.bwappdoor.DoorDatabase;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/** Flutter 数据库方法通道。 */
public final class DatabaseChannel {

    public static final Companion Companion = new Companion(null);

    /**
     * Serves every call on the "DB" channel. Each call fetches a database handle from the shared
     * DoorDatabase and queries it on the thread that delivers the call.
     */
    static final class DbCallHandler implements MethodChannel.MethodCallHandler {
        final DoorDatabase database;

        DbCallHandler(DoorDatabase database) {
            this.database = database;
        }

        @Override
        public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
            Intrinsics.checkParameterIsNotNull(call, "call");
            Intrinsics.checkParameterIsNotNull(result, "result");

            String str = call.method;
            // With no method name, no reply is sent.
            if (str == null) {
                return;
            }
            // Each case constant is String.hashCode() of the method name. equals() guards against
            // collisions, so renaming a method means changing both the constant and the string.
            switch (str.hashCode()) {
                case -1005579713:
                    if (str.equals("delBlackDoorApp")) {
                        // call.argument is generic, so a non-String "pkg" fails with
                        // ClassCastException here.
                        String pkg7 = (String) call.argument("pkg");
                        SQLiteDatabase writableDatabase7 = database.getWritableDatabase();
                        DoorDatabase.Companion companion7 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(writableDatabase7, "db");
                        // A missing "pkg" throws NullPointerException before any row is touched,
                        // though the writable database is already open.
                        if (pkg7 == null) {
                            Intrinsics.throwNpe();
                        }
                        companion7.deleteBlackRoot(writableDatabase7, pkg7);
                        // Replies true only after the delete returns. An exception from
                        // DoorDatabase skips the reply.
                        result.success(true);
                        return;
                    }
                    return;
                case -1046747992:
                    if (str.equals("getAllFolderApp")) {
                        SQLiteDatabase readableDatabase6 = database.getReadableDatabase();
                        DoorDatabase.Companion companion6 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(readableDatabase6, "db");
                        // This returns child rows, not root rows, despite the method name.
                        result.success(companion6.getBlackChildRows(readableDatabase6));
                        return;
                    }
                    return;
                case 1322221975:
                    if (str.equals("getBlackDoor")) {
                        SQLiteDatabase readableDatabase5 = database.getReadableDatabase();
                        DoorDatabase.Companion companion5 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(readableDatabase5, "db");
                        // Same root rows as getAllBlackDoorApp but in the sorted variant. Dart
                        // callers choose the order by the method they call.
                        result.success(companion5.getBlackRootRowsSorted(readableDatabase5));
                        return;
                    }
                    return;
                case -1428186627:
                    if (str.equals("updateBlackDoorApp")) {
                        String pkg4 = (String) call.argument("pkg");
                        // "isLock" must arrive as a Dart bool. Absent, it throws
                        // NullPointerException below; any other type throws ClassCastException.
                        Boolean isLock = (Boolean) call.argument("isLock");
                        SQLiteDatabase writableDatabase4 = database.getWritableDatabase();
                        DoorDatabase.Companion companion4 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(writableDatabase4, "db");
                        if (pkg4 == null) {
                            Intrinsics.throwNpe();
                        }
                        if (isLock == null) {
                            Intrinsics.throwNpe();
                        }
                        companion4.setBlackStatus(writableDatabase4, pkg4, isLock.booleanValue());
                        result.success(true);
                        return;
                    }
                    return;
                case 1169851658:
                    if (str.equals("getBlackDoorApp")) {
                        String pkg5 = (String) call.argument("pkg");
                        SQLiteDatabase readableDatabase4 = database.getReadableDatabase();
                        DoorDatabase.Companion companion3 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(readableDatabase4, "db");
                        if (pkg5 == null) {
                            Intrinsics.throwNpe();
                        }
                        result.success(companion3.getBlackRowsByName(readableDatabase4, pkg5));
                        return;
                    }
                    return;
                case -940562273:
                    if (str.equals("getAllBlackDoorApp")) {
                        SQLiteDatabase readableDatabase3 = database.getReadableDatabase();
                        DoorDatabase.Companion companion2 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(readableDatabase3, "db");
                        result.success(companion2.getBlackRootRows(readableDatabase3));
                        return;
                    }
                    return;
                case 1619514837:
                    if (str.equals("addBlackDoorApp")) {
                        String pkg3 = (String) call.argument("pkg");
                        SQLiteDatabase writableDatabase3 = database.getWritableDatabase();
                        DoorDatabase.Companion companion = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(writableDatabase3, "db");
                        if (pkg3 == null) {
                            Intrinsics.throwNpe();
                        }
                        companion.insertBlackRoot(writableDatabase3, pkg3);
                        result.success(true);
                        return;
                    }
                    return;
                case -1757623932:
                    if (str.equals("updateBlackDoor")) {
                        // The standard codec decodes Dart lists and maps as ArrayList and HashMap,
                        // which is why these raw casts hold.
                        List rootList = (List) call.argument("rootList");
                        HashMap folderMap = (HashMap) call.argument("folderMap");
                        // Unlike the other arguments, lockList is not checked. An absent value
                        // reaches syncBlackDoors as null.
                        List lockList = (List) call.argument("lockList");
                        Boolean clear = (Boolean) call.argument("clear");
                        SQLiteDatabase writableDatabase6 = database.getWritableDatabase();
                        DoorDatabase.Companion companion8 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(writableDatabase6, "db");
                        if (rootList == null) {
                            Intrinsics.throwNpe();
                        }
                        if (folderMap == null) {
                            Intrinsics.throwNpe();
                        }
                        // rootList, folderMap and clear are required. Any of them missing aborts
                        // before syncBlackDoors runs.
                        if (clear == null) {
                            Intrinsics.throwNpe();
                        }
                        companion8.syncBlackDoors(writableDatabase6, rootList, folderMap, lockList, clear.booleanValue());
                        result.success(true);
                        return;
                    }
                    return;
                case -1622530656:
                    if (str.equals("getWhiteDoorApp")) {
                        SQLiteDatabase readableDatabase7 = database.getReadableDatabase();
                        DoorDatabase.Companion companion9 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(readableDatabase7, "db");
                        result.success(companion9.getWhiteRows(readableDatabase7));
                        return;
                    }
                    return;
                case -1172867477:
                    if (str.equals("addWhiteDoorApp")) {
                        String pkg6 = (String) call.argument("pkg");
                        SQLiteDatabase writableDatabase5 = database.getWritableDatabase();
                        DoorDatabase.Companion companion10 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(writableDatabase5, "db");
                        if (pkg6 == null) {
                            Intrinsics.throwNpe();
                        }
                        companion10.insertWhiteDoor(writableDatabase5, pkg6);
                        result.success(true);
                        return;
                    }
                    return;
                case 497005269:
                    if (str.equals("delWhiteDoorApp")) {
                        String pkg2 = (String) call.argument("pkg");
                        SQLiteDatabase writableDatabase2 = database.getWritableDatabase();
                        DoorDatabase.Companion companion11 = DoorDatabase.Companion;
                        Intrinsics.checkExpressionValueIsNotNull(writableDatabase2, "db");
                        if (pkg2 == null) {
                            Intrinsics.throwNpe();
                        }
                        companion11.deleteWhiteDoor(writableDatabase2, pkg2);
                        result.success(true);
                        return;
                    }
                    return;
                // Unknown method names also get no reply, not notImplemented.
                default:
            }
        }
    }

    public static final class Companion {

        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** 注册名为 "DB" 的数据库方法通道。 */
        public final void registerChannel(@NonNull FlutterEngine flutterEngine, @NonNull Activity context) {
            Intrinsics.checkParameterIsNotNull(flutterEngine, "flutterEngine");
            Intrinsics.checkParameterIsNotNull(context, "context");

            DartExecutor dartExecutor = flutterEngine.getDartExecutor();
            Intrinsics.checkExpressionValueIsNotNull(dartExecutor, "flutterEngine.dartExecutor");
            BinaryMessenger binaryMessenger = dartExecutor.getBinaryMessenger();
            // The channel name must match the Dart side's channel name exactly.
            MethodChannel channel = new MethodChannel(binaryMessenger, "DB");
            DoorDatabase database = DoorDatabase.Companion.getDatabase(context);
            // Setting a handler replaces any earlier one on "DB". Registering again swaps in a
            // handler around a newly fetched DoorDatabase.
            channel.setMethodCallHandler(new DbCallHandler(database));
        }
    }
}
