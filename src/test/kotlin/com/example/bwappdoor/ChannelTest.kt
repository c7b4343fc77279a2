/*
 * Checks that starting MainActivity registers both channels, then calls each "DB" method as the
 * Dart side would. Black-list rows carry a name, a status that is 1 when locked, and a sort
 * numbered from 1 in insertion order. A layout replaces the root and folder rows as one unit and
 * rolls back on failure. Also covered: missing arguments, unknown methods, and upgrading a version
 * 1 database.
 */
package com.example.bwappdoor

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The start, and the "DB" channel as the Dart side calls it. */
class ChannelTest : AppTest() {

    @Test
    fun startRegistersDbAndPackageExtend() {
        val ui = startUi()
        assertEquals(true, ui.db("addBlackDoorApp", mapOf("pkg" to "com.a")))
        assertEquals(listOf("com.a"), (ui.db("getAllBlackDoorApp") as List<Map<String, Any>>).map { it["name"] })
        // Called from native code, the refresh reaches the counting handler, which shows
        // PackageExtend got the engine's messenger.
        com.example.bwappdoor.h.PackageExtend.refresh()
        assertEquals(1, refreshes)
    }

    @Test
    fun blackList() {
        val ui = startUi()
        assertEquals(true, ui.db("addBlackDoorApp", mapOf("pkg" to "com.a")))
        assertEquals(true, ui.db("addBlackDoorApp", mapOf("pkg" to "com.b")))
        // isLock true sets status 1; false sets it back to 0, as checked at the end.
        assertEquals(true, ui.db("updateBlackDoorApp", mapOf("pkg" to "com.b", "isLock" to true)))
        val all = ui.db("getAllBlackDoorApp") as List<Map<String, Any>>
        assertEquals(listOf("com.a" to 0, "com.b" to 1), all.map { it["name"] to it["status"] })
        assertEquals(listOf(1, 2), all.map { it["sort"] })
        // getBlackDoorApp answers with a list even for a single package.
        val one = ui.db("getBlackDoorApp", mapOf("pkg" to "com.b")) as List<Map<String, Any>>
        assertEquals(listOf("com.b" to 1), one.map { it["name"] to it["status"] })
        assertEquals(true, ui.db("updateBlackDoorApp", mapOf("pkg" to "com.b", "isLock" to false)))
        assertEquals(true, ui.db("delBlackDoorApp", mapOf("pkg" to "com.a")))
        assertEquals(listOf("com.b" to 0), (ui.db("getAllBlackDoorApp") as List<Map<String, Any>>).map { it["name"] to it["status"] })
    }

    /**
     * In a layout, a folder with id -1 keys its children in folderMap; once saved, each child's
     * parent is the id the database gave that folder.
     */
    private fun folder(id: Int, label: String) = hashMapOf<String, Any?>("id" to id, "name" to null, "label" to label)
    private fun app(name: String) = hashMapOf<String, Any?>("name" to name)

    @Test
    fun layoutWithFolders() {
        // Every cursor the layout and its queries open is kept, to see that each is closed.
        val cursors = ArrayList<Cursor>()
        // Opens the database with a cursor factory that records every cursor, so the test can
        // check that the layout path closes them all.
        setStatic(DoorDatabase::class.java, "instance", DoorDatabase(app, "bwappdoor.db",
            SQLiteDatabase.CursorFactory { _, driver, table, query -> SQLiteCursor(driver, table, query).also { cursors.add(it) } }, 2))
        val ui = startUi()
        black("com.old")
        white("com.w")
        val layout = { rootList: List<Any>, folderMap: HashMap<Int, List<Any>>, clear: Boolean ->
            ui.db("updateBlackDoor", mapOf("rootList" to rootList, "folderMap" to folderMap, "lockList" to listOf("com.b"), "clear" to clear))
        }
        // clear true empties the white list and replaces the old root row com.old; lockList gives
        // com.b status 1 inside its folder.
        assertEquals(true, layout(listOf(app("com.a"), folder(-1, "Games")), hashMapOf(-1 to listOf(app("com.b"))), true))
        val root = ui.db("getBlackDoor") as List<Map<String, Any>>
        assertEquals(listOf("com.a", "Games"), root.map { it["name"] })
        val folderId = root[1]["id"]
        val children = ui.db("getAllFolderApp") as List<Map<String, Any>>
        assertEquals(listOf(Triple("com.b", folderId, 1)), children.map { Triple(it["name"], it["parent"], it["status"]) })
        assertEquals(emptyList<Any>(), ui.db("getWhiteDoorApp"))

        // The folder left out of the next layout is deleted; its app moves to the root.
        layout(listOf(app("com.b"), app("com.a")), hashMapOf(), false)
        assertEquals(listOf("com.b", "com.a"), (ui.db("getBlackDoor") as List<Map<String, Any>>).map { it["name"] })
        assertEquals(emptyList<Any>(), ui.db("getAllFolderApp"))
        // The size check keeps the test from passing with no cursors recorded.
        assertTrue(cursors.size > 5 && cursors.all { it.isClosed })
    }

    @Test
    fun layoutRollsBackOnABadRow() {
        black("com.a", "com.b")
        // The second root entry is a folder whose id is not a number: nothing of the call stays,
        // and the caller is told.
        assertThrows(ClassCastException::class.java) {
            // The arguments are root list, folder map, lock list (null here) and the clear flag,
            // matching the updateBlackDoor call.
            DoorDatabase.syncBlackDoors(db, listOf(app("com.b"), hashMapOf("id" to "x", "name" to null)), hashMapOf(), null, true)
        }
        // The rows and sort order from before the failed call are intact, so its partial changes
        // were rolled back.
        assertEquals(listOf("com.a" to 1, "com.b" to 2), DoorDatabase.getBlackRootRowsSorted(db).map { it["name"] to it["sort"] })
    }

    @Test
    fun requiredArgumentsGetNoReply() {
        val ui = startUi()
        // Each call lacks an argument its method needs; the NullPointerException is caught because
        // it may surface through invokeMethod.
        for ((method, args) in listOf("addBlackDoorApp" to mapOf(), "updateBlackDoorApp" to mapOf("pkg" to "com.a"),
                "updateBlackDoor" to mapOf("rootList" to listOf<Any>(), "folderMap" to hashMapOf<Int, Any>()))) {
            try {
                ui.db(method, args)
            } catch (e: NullPointerException) {
            }
        }
        assertEquals(emptyList<Any>(), ui.db("getAllBlackDoorApp"))
        // With no lockList the layout is still accepted, so only rootList, folderMap and clear are
        // needed.
        assertEquals(true, ui.db("updateBlackDoor", mapOf("rootList" to listOf(app("com.a")), "folderMap" to hashMapOf<Int, Any>(), "clear" to false)))
        assertNull(ui.db("noSuchMethod"))
    }

    @Test
    fun whiteList() {
        val ui = startUi()
        assertEquals(true, ui.db("addWhiteDoorApp", mapOf("pkg" to "com.a")))
        assertEquals(true, ui.db("addWhiteDoorApp", mapOf("pkg" to "com.b")))
        assertEquals(listOf("com.a", "com.b"), (ui.db("getWhiteDoorApp") as List<Map<String, Any>>).map { it["name"] })
        assertEquals(true, ui.db("delWhiteDoorApp", mapOf("pkg" to "com.a")))
        assertEquals(listOf("com.b"), (ui.db("getWhiteDoorApp") as List<Map<String, Any>>).map { it["name"] })
    }

    @Test
    fun versionOneDatabaseGainsStatus() {
        // Creates the old schema, without status, at the app's database path and marks it version
        // 1, so opening it through the app runs the upgrade.
        val old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("bwappdoor.db").apply { parentFile!!.mkdirs() }, null)
        old.execSQL("CREATE TABLE black_door (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR(255) NOT NULL, type INTEGER NOT NULL DEFAULT 0, sort INTEGER NOT NULL DEFAULT 0, parent INTEGER NULL DEFAULT NULL)")
        old.execSQL("CREATE TABLE white_door (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR(255) NOT NULL)")
        old.execSQL("INSERT INTO black_door(name, sort) VALUES(?, ?), (?, ?)", arrayOf("com.a", 1, "com.b", 2))
        old.version = 1
        old.close()
        val rows = startUi().db("getAllBlackDoorApp") as List<Map<String, Any>>
        assertEquals(listOf("com.a" to 0, "com.b" to 0), rows.map { it["name"] to it["status"] })
        // After the upgrade every row has the status key, which defaults to 0.
        assertTrue(rows.all { it.containsKey("status") })
    }
}
