/*
 * Exposes DoorDatabase operations to Flutter through a MethodChannel named "DB". registerChannel
 * gets the database for the activity and installs a DbCallHandler, which maps each method name to
 * one DoorDatabase.Companion call. Queries open a readable database and reply with whatever that
 * call returns. Changes open a writable database and reply true once the call returns. Required
 * arguments are checked after the database is opened, and a missing one throws
 * NullPointerException instead of sending an error reply.
 */
package com.example.bwappdoor.h;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.example.bwappdoor.DoorDatabase;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/** Flutter 数据库方法通道。 */
public final class DatabaseChannel {

    public static final Companion Companion = new Companion();

    static final class DbCallHandler implements MethodChannel.MethodCallHandler {
        /**
         * Set once at registration and reused for every incoming call on this channel.
         */
        final DoorDatabase database;

        DbCallHandler(DoorDatabase database) {
            this.database = database;
        }

        @Override
        public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
            Intrinsics.checkParameterIsNotNull(call, "call");
            Intrinsics.checkParameterIsNotNull(result, "result");

            String method = call.method;
            // A null method name returns without calling result.
            if (method == null) {
                return;
            }
            // Dispatch first switches on String.hashCode, then confirms with equals because
            // different names can share a hash. A hash match with a different name, or any name
            // not listed here, returns without calling result, so the Dart caller gets no reply.
            switch (method.hashCode()) {
                case -1005579713:
                    if (method.equals("delBlackDoorApp")) {
                        // The cast expects a String, so an argument of another type throws
                        // ClassCastException.
                        String pkg = (String) call.argument("pkg");
                        SQLiteDatabase db = database.getWritableDatabase();
                        // This check runs after getWritableDatabase, so a missing "pkg" still
                        // opens the database before throwNpe raises NullPointerException.
                        if (pkg == null) {
                            Intrinsics.throwNpe();
                        }
                        DoorDatabase.Companion.deleteBlackRoot(db, pkg);
                        result.success(true);
                        return;
                    }
                    return;
                case -1046747992:
                    if (method.equals("getAllFolderApp")) {
                        SQLiteDatabase db = database.getReadableDatabase();
                        // The returned value goes through the channel's standard codec, so the
                        // DoorDatabase result must be a type that codec can encode.
                        result.success(DoorDatabase.Companion.getBlackChildRows(db));
                        return;
                    }
                    return;
                case 1322221975:
                    if (method.equals("getBlackDoor")) {
                        SQLiteDatabase db = database.getReadableDatabase();
                        // Differs from getAllBlackDoorApp only in calling getBlackRootRowsSorted
                        // instead of getBlackRootRows.
                        result.success(DoorDatabase.Companion.getBlackRootRowsSorted(db));
                        return;
                    }
                    return;
                case -1428186627:
                    if (method.equals("updateBlackDoorApp")) {
                        String pkg = (String) call.argument("pkg");
                        // "isLock" must arrive as a Dart bool, and it is unboxed with booleanValue
                        // only after the null check below.
                        Boolean isLock = (Boolean) call.argument("isLock");
                        SQLiteDatabase db = database.getWritableDatabase();
                        if (pkg == null) {
                            Intrinsics.throwNpe();
                        }
                        if (isLock == null) {
                            Intrinsics.throwNpe();
                        }
                        // A null "pkg" is caught before a null isLock, so when both are missing
                        // the NullPointerException comes from the pkg check.
                        DoorDatabase.Companion.setBlackStatus(db, pkg, isLock.booleanValue());
                        result.success(true);
                        return;
                    }
                    return;
                case 1169851658:
                    if (method.equals("getBlackDoorApp")) {
                        String pkg = (String) call.argument("pkg");
                        SQLiteDatabase db = database.getReadableDatabase();
                        if (pkg == null) {
                            Intrinsics.throwNpe();
                        }
                        // Replies with the rows DoorDatabase returns for this one package name
                        // rather than a true flag.
                        result.success(DoorDatabase.Companion.getBlackRowsByName(db, pkg));
                        return;
                    }
                    return;
                case -940562273:
                    if (method.equals("getAllBlackDoorApp")) {
                        SQLiteDatabase db = database.getReadableDatabase();
                        result.success(DoorDatabase.Companion.getBlackRootRows(db));
                        return;
                    }
                    return;
                case 1619514837:
                    if (method.equals("addBlackDoorApp")) {
                        String pkg = (String) call.argument("pkg");
                        SQLiteDatabase db = database.getWritableDatabase();
                        if (pkg == null) {
                            Intrinsics.throwNpe();
                        }
                        DoorDatabase.Companion.insertBlackRoot(db, pkg);
                        result.success(true);
                        return;
                    }
                    return;
                case -1757623932:
                    if (method.equals("updateBlackDoor")) {
                        List rootList = (List) call.argument("rootList");
                        // The standard codec decodes Dart maps as HashMap and lists as ArrayList,
                        // which is why these casts match what arrives.
                        HashMap folderMap = (HashMap) call.argument("folderMap");
                        // Unlike rootList, folderMap and clear, lockList is not null-checked, so
                        // it may reach syncBlackDoors as null.
                        List lockList = (List) call.argument("lockList");
                        Boolean clear = (Boolean) call.argument("clear");
                        SQLiteDatabase db = database.getWritableDatabase();
                        if (rootList == null) {
                            Intrinsics.throwNpe();
                        }
                        if (folderMap == null) {
                            Intrinsics.throwNpe();
                        }
                        if (clear == null) {
                            Intrinsics.throwNpe();
                        }
                        // All four values are handed over in a single call, and true is sent only
                        // after syncBlackDoors returns without throwing.
                        DoorDatabase.Companion.syncBlackDoors(db, rootList, folderMap, lockList, clear.booleanValue());
                        result.success(true);
                        return;
                    }
                    return;
                case -1622530656:
                    if (method.equals("getWhiteDoorApp")) {
                        SQLiteDatabase db = database.getReadableDatabase();
                        // The white-list query needs no arguments and opens a readable database.
                        result.success(DoorDatabase.Companion.getWhiteRows(db));
                        return;
                    }
                    return;
                case -1172867477:
                    if (method.equals("addWhiteDoorApp")) {
                        String pkg = (String) call.argument("pkg");
                        SQLiteDatabase db = database.getWritableDatabase();
                        if (pkg == null) {
                            Intrinsics.throwNpe();
                        }
                        // Uses the same pkg contract as addBlackDoorApp, but writes through
                        // insertWhiteDoor.
                        DoorDatabase.Companion.insertWhiteDoor(db, pkg);
                        result.success(true);
                        return;
                    }
                    return;
                case 497005269:
                    if (method.equals("delWhiteDoorApp")) {
                        String pkg = (String) call.argument("pkg");
                        SQLiteDatabase db = database.getWritableDatabase();
                        if (pkg == null) {
                            Intrinsics.throwNpe();
                        }
                        // Uses the same pkg contract as delBlackDoorApp, but writes through
                        // deleteWhiteDoor.
                        DoorDatabase.Companion.deleteWhiteDoor(db, pkg);
                        result.success(true);
                        return;
                    }
                    return;
                default:
            }
        }
    }

    public static final class Companion {

        private Companion() { }

        /** 注册名为 "DB" 的数据库方法通道。 */
        public final void registerChannel(@NonNull FlutterEngine flutterEngine, @NonNull Activity context) {
            Intrinsics.checkParameterIsNotNull(flutterEngine, "flutterEngine");
            Intrinsics.checkParameterIsNotNull(context, "context");

            // The messenger comes from the engine's DartExecutor, and the channel name "DB" must
            // match the name the Dart side uses.
            BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
            MethodChannel channel = new MethodChannel(binaryMessenger, "DB");
            DoorDatabase database = DoorDatabase.Companion.getDatabase(context);
            // Setting a handler on the same messenger and channel name replaces any handler
            // installed earlier, so calling this again leaves only the newest DbCallHandler
            // active.
            channel.setMethodCallHandler(new DbCallHandler(database));
        }
    }
}
