/*
 * Stores two SQLite tables: black_door, which holds apps (type 0) and folders (type 1) with a
 * display position in sort, an optional parent folder id and a status flag, and white_door, which
 * holds only names. The companion object hands out one shared helper and static functions that
 * take an open SQLiteDatabase. Each query runs raw SQL and turns the cursor into a list of maps
 * through readFullRows or readNameRows, both of which close the cursor. syncBlackDoors rewrites
 * the whole root and folder layout in one transaction. onCreate builds the version 2 schema, and
 * onUpgrade adds the status column to version 1 files.
 */
package com.example.bwappdoor

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DoorDatabase(
    context: Context?,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version) {

    companion object {

        /**
         * Created lazily by the first getDatabase call and kept with that first caller's context.
         * Every later call returns the same helper, whatever context it passes.
         */
        private var instance: DoorDatabase? = null

        fun getDatabase(context: Context): DoorDatabase {
            if(instance == null){
                // Version 2 matches the schema in onCreate, so opening a file made at version 1
                // runs onUpgrade.
                instance = DoorDatabase(context,"bwappdoor.db",null, 2)
            }
            return instance!!
        }

        fun getBlackRootRows(db: SQLiteDatabase):ArrayList<MutableMap<String,Any>>{
            // Selects all app rows, including those inside folders, because parent is not
            // filtered.
            val rawSql = "SELECT * from black_door WHERE type = 0"
            val cursor = db.rawQuery(rawSql,null)
            return readFullRows(cursor)
        }

        fun insertBlackRoot(db: SQLiteDatabase,pkgName: String){
            // The new sort is one more than the largest sort in the whole table, counting apps and
            // folders, or 1 when the table is empty. For example, stored sorts 0, 1 and 4 give 5.
            val sql = "INSERT INTO black_door(name,type,sort) VALUES(?,0,(SELECT CASE WHEN MAX(sort) IS NULL THEN 1 ELSE MAX(sort)+1 END FROM black_door))"
            val args = arrayOf(pkgName)
            db.execSQL(sql,args)

        }

        fun setBlackStatus(db: SQLiteDatabase,pkg:String,disable:Boolean){
            // Sets status to 1 when disable is true and 0 otherwise. Only app rows with that name
            // are touched, and no match changes nothing.
            db.execSQL("UPDATE black_door SET status = ? where type = 0 and name = ?", arrayOf(if(disable) 1 else 0,pkg))
        }

        /**
         * Rewrites the stored layout from rootList (in display order) and folderMap (folder id to
         * its children). Root entries with a null name are folders carrying id and label; the rest
         * are apps keyed by name. Any exception rolls back everything, since
         * setTransactionSuccessful is then never reached, and is thrown on to the caller.
         */
        fun syncBlackDoors(
            db: SQLiteDatabase,
            rootList: List<HashMap<String, Any?>>,
            folderMap: HashMap<Int,List<HashMap<String, Any?>>>,
            successList:List<String>?,
            isBackup:Boolean,
        ){
            //打开事务
            db.beginTransaction()
            try {
                // A backup restore empties both tables so the layout below is built fresh.
                // white_door is not refilled here.
                if(isBackup){
                    //先清空所有数据
                    db.execSQL("DELETE FROM black_door WHERE id > -1");
                    db.execSQL("DELETE FROM white_door WHERE id > -1");
                }
                // 删除已不存在的文件夹
                val rows = db.rawQuery("SELECT id FROM black_door WHERE type = 1", null);
                // Removes each stored folder whose id no longer appears as a folder entry in
                // rootList. Only the folder row itself is deleted here.
                val folderRows = readFullRows(rows)

                for(fr in folderRows){
                    var exists = false
                    for(r in rootList){
                        // == compares boxed values, so rootList ids must be Int like those from
                        // readFullRows, or no folder will match and every folder is deleted.
                        if(r["name"] == null && r["id"] == fr["id"]){
                            exists = true
                            break
                        }
                    }
                    if(!exists){
                        db.execSQL("DELETE FROM black_door WHERE id = ?", arrayOf(fr["id"]));
                    }
                }
                // 处理根级元素
                for(i in rootList.indices){
                    val ele = rootList[i];
                    if(ele["name"] == null){
                        // A negative id marks a folder that is not stored yet. A non-Int id throws
                        // here and rolls the whole sync back.
                        val oldId = ele["id"] as Int //文件夹
                        if(oldId < 0){
                            //新文件夹直接插入
                            db.execSQL("INSERT INTO black_door(name,type,sort) VALUES(?,1,?)", arrayOf(ele["label"],i));
                            //查询出刚才插入的id
                            val selectRows = db.rawQuery("SELECT last_insert_rowid() from black_door", null)
                            var lastId = 0
                            if(selectRows.moveToFirst()){
                                lastId = selectRows.getInt(0)
                            }
                            selectRows.close()
                            //从新id,用于子集插入
                            ele["id"] = lastId //id更新
                            //将原父集id修改
                            if(folderMap[oldId] != null)
                                folderMap[lastId] = folderMap[oldId]!!
                            folderMap.remove(oldId)
                        }else{
                            //老文件夹更新
                            db.execSQL("UPDATE black_door SET name = ?, sort = ? WHERE id = ?", arrayOf(ele["label"],i,ele["id"]));
                        }
                    }else{
                        //非文件夹
                        //这一条信息将被修改,重置parent及sort
                        val rows = db.rawQuery("SELECT id FROM black_door WHERE type = 0 and name = ?", arrayOf(ele["name"].toString()));
                        if(rows.count == 0){
                            db.execSQL("INSERT INTO black_door(name,type,sort) VALUES(?,0,?)", arrayOf(ele["name"],i));
                        }else{
                            // This update matches on name alone, so any row of either type with
                            // that name is changed.
                            db.execSQL("UPDATE black_door SET parent = NULL, sort = ? WHERE name = ?", arrayOf(i, ele["name"]));
                        }
                        rows.close()
                    }
                }
                // 更新子集
                for(parent in folderMap.keys){
                    val children = folderMap[parent]
                    if(children !=null){
                        for(j in children.indices){
                            val cChild = children[j]
                            // The lookup ignores type. sort j is the child's position inside its
                            // folder, starting at 0.
                            val rows = db.rawQuery("SELECT id FROM black_door WHERE name = ?", arrayOf(cChild["name"].toString()));
                            if(rows.count == 0){
                                db.execSQL("INSERT INTO black_door(name,type,sort,parent) VALUES(?,0,?,?)", arrayOf(cChild["name"],j,parent));
                            }else{
                                db.execSQL("UPDATE black_door SET parent = ?,sort = ? WHERE name = ?", arrayOf(parent,j,cChild["name"]));
                            }
                            rows.close()
                        }
                    }

                }
                //语句执行完毕 根据successList 更新status
                if(successList !=null){
                    for(n in successList){
                        db.execSQL("UPDATE black_door SET status = 1 WHERE type = 0 and name = ?", arrayOf(n));
                    }
                }

                // This line is reached only when no step threw. endTransaction then commits;
                // otherwise it rolls back.
                db.setTransactionSuccessful()
            }catch (e:Exception){
                e.printStackTrace()
                throw e
            }finally {
                db.endTransaction()
            }
        }


        fun getBlackChildRows(db: SQLiteDatabase): ArrayList<MutableMap<String,Any>>{
            // Selects the rows placed inside folders, in no set order.
            val rawSql = "SELECT * from black_door WHERE parent is not NULL"
            val cursor = db.rawQuery(rawSql,null)
            return readFullRows(cursor)
        }

        fun insertWhiteDoor(db: SQLiteDatabase, pkg: String) {
            val sql = "INSERT INTO white_door(name) VALUES(?)"
            db.execSQL(sql,arrayOf(pkg))
        }

        fun getBlackRootRowsSorted(db: SQLiteDatabase):ArrayList<MutableMap<String,Any>>{
            // Selects root-level folders and apps in display order.
            val rawSql = "SELECT * from black_door WHERE parent is NULL ORDER BY sort"
            val cursor = db.rawQuery(rawSql,null)
            return readFullRows(cursor)
        }

        fun deleteBlackRoot(db: SQLiteDatabase, pkg: String) {
            // Deletes app rows with that name. Folders are untouched.
            db.execSQL("DELETE FROM black_door WHERE name = ? and type = 0", arrayOf(pkg))
        }

        fun getWhiteRows(db: SQLiteDatabase): ArrayList<MutableMap<String,Any>> {
            val rawSql = "SELECT * from white_door"
            val cursor = db.rawQuery(rawSql,null)
            // white_door has only id and name, so the narrower reader is used.
            return  readNameRows(cursor)
        }

        fun deleteWhiteDoor(db: SQLiteDatabase, pkg: String) {
            db.execSQL("DELETE FROM white_door WHERE name = ?", arrayOf(pkg))
        }

        /**
         * Selects only app rows. InstallationReceiver uses it to check whether a package is
         * listed.
         */
        fun getBlackRowsByName(db: SQLiteDatabase, pkgName: String): ArrayList<MutableMap<String,Any>> {
            val sql = "SELECT * from black_door WHERE name = ? and type = 0"
            val cursor = db.rawQuery(sql,arrayOf(pkgName))
            return readFullRows(cursor)
        }

        fun getWhiteRowsByName(db: SQLiteDatabase, pkgName: String): ArrayList<MutableMap<String,Any>> {
            val sql = "SELECT * from white_door WHERE name = ?"
            val cursor = db.rawQuery(sql,arrayOf(pkgName))
            return readNameRows(cursor)
        }


        /**
         * Builds one map per row from the known columns. A column missing from the cursor leaves
         * its key absent. Reading moves forward from the cursor's current position, and the
         * cursor is closed once read.
         */
        private fun readFullRows(cursor: Cursor): ArrayList<MutableMap<String,Any>> {
            val list = ArrayList<MutableMap<String,Any>>()
            while (cursor.moveToNext()){
                val map = HashMap<String,Any>()
                var i = cursor.getColumnIndex("id")
                if(i >= 0){
                    map["id"] = cursor.getInt(i)
                }
                i = cursor.getColumnIndex("name")
                if(i >= 0){
                    map["name"] = cursor.getString(i)
                }
                i = cursor.getColumnIndex("type")
                if(i >= 0){
                    map["type"] = cursor.getInt(i)
                }
                i = cursor.getColumnIndex("sort")
                if(i >= 0){
                    map["sort"] = cursor.getInt(i)
                }
                i = cursor.getColumnIndex("parent")
                if(i >= 0){
                    // getInt returns a primitive, so a root row whose parent is NULL still gets a
                    // numeric value under this key. Use getBlackChildRows to tell folder members
                    // apart.
                    map["parent"] = cursor.getInt(i)
                }
                i = cursor.getColumnIndex("status")
                if(i >= 0){
                    map["status"] = cursor.getInt(i)
                }
                list.add(map);
            }
            cursor.close()
            return list
        }

        /**
         * Reads only id and name, for white_door rows. The rules match readFullRows: a missing
         * column is skipped, reading moves forward from the current position, and the cursor is
         * closed afterwards.
         */
        private fun readNameRows(cursor: Cursor): ArrayList<MutableMap<String,Any>> {
            val list = ArrayList<MutableMap<String,Any>>()
            while (cursor.moveToNext()){
                val map = HashMap<String,Any>()
                var i = cursor.getColumnIndex("id")
                if(i >= 0){
                    map["id"] = cursor.getInt(i)
                }
                i = cursor.getColumnIndex("name")
                if(i >= 0){
                    map["name"] = cursor.getString(i)
                }
                list.add(map);
            }
            cursor.close()
            return list
        }

    }

    /**
     * Runs only when the database file is first created. Both tables get their full version 2
     * columns, status included.
     */
    override fun onCreate(db: SQLiteDatabase?) {
       val createBlackSql = "CREATE TABLE black_door (" +
               "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
               "name VARCHAR(255) NOT NULL," +
               "type INTEGER NOT NULL DEFAULT 0," +
               "sort INTEGER NOT NULL DEFAULT 0," +
               "parent INTEGER NULL DEFAULT NULL," +
               "status INTEGER NOT NULL DEFAULT 0" +
               ");"
        db?.execSQL(createBlackSql)

       val createWhiteSql = "CREATE TABLE white_door (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "name VARCHAR(255) NOT NULL " +
                ");"
        db?.execSQL(createWhiteSql)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Only the exact step from 1 to 2 adds status. Any other version pair changes nothing.
        if(oldVersion == 1 && newVersion == 2){
            val updSql = "ALTER TABLE black_door ADD COLUMN status INTEGER NOT NULL DEFAULT 0"
            db?.execSQL(updSql)
        }
    }
}
