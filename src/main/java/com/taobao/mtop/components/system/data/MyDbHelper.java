/*
 * Keeps one shared SQLite database, named "data", that holds nine cache and history tables for the
 * app, and hands out a writable handle to it. getInstance builds the single MyDbHelper, whose
 * inner DatabaseHelper creates the tables on first open and drops and recreates all of them on any
 * version change. getDb opens the database lazily and reopens it if it was closed. destory closes
 * both the handle and the helper and clears the singleton, so the next getInstance call starts
 * over.
 */
package com.taobao.mtop.components.system.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.taobao.util.TaoLog;

import com.taobao.mtop.components.security.TBSessionData;

public class MyDbHelper {
    // db helper
    private DatabaseHelper dbHelper;
    // db
    private SQLiteDatabase mDb;

    /**
     * The shared instance, guarded by the synchronized static methods getInstance and destory.
     */
    private static MyDbHelper myDbHelper = null;

    // database name
    private static final String DATABASE_NAME = "data";

    /**
     * Public and mutable. DatabaseHelper reads it when it is constructed and adds one, so with 11
     * here the schema version SQLite sees is 12.
     */
    public static int DATABASE_VERSION = 11;

    // create foreast table
    private static final String TABLE_CREATE_FOREAST = "create table foreast ("
            + "_id integer primary key autoincrement, "
            + "name text not null,"
            + "json_content text not null,"
            + "page_index integer not null, "
            + "load_time text not null" 
            + ");";
    // create user history table
    private static final String TABLE_CREATE_HISTORY = "create table history ("
            + "_id integer primary key autoincrement, "
            + "type text not null,"
            + "title text , auction_url text ,word text ,word_type text,gmt_create text not null, seller text , address text ,fee text ,picUrl text,picData Blob"
            + ");";
    /**
     * Rows in this table are written and read by UserInfoData. last_load_time holds a "yyyy.MM.dd
     * HH:mm:ss" string.
     */
    private static final String TABLE_CREATE_USERINFO = "create table userinfo ("
            + "_id integer primary key autoincrement, " + "username text not null,"
            + "last_load_time text not null" + ");";
    // create shop search table
    private static final String TABLE_CREATE_SEARCH_SHOP = "create table search_shop_cache ("
            + "_id integer primary key autoincrement, "
            + "shopTitle text not null,location text,"
            + "shopLogoUrl text, ratesum text, isb Integer not null,mainBusiness text,shopAuctionSearch text,pic Blob,page_index Integer"
            + ");";
    // create favorite goods table
    private static final String TABLE_CREATE_FAV_GOODS = "create table favorite_goods_cache ("
            + "_id integer primary key autoincrement, "
            + "title text not null,price text,"
            + "collectorCount text,infoId text,itemNumId text,picUrl text, seller text, pic Blob,page_index Integer"
            + ");";
    // create favorite shop table
    private static final String TABLE_CREATE_FAV_SHOP = "create table favorite_shop_cache ("
            + "_id integer primary key autoincrement, "
            + "title text not null,collectorCount text,"
            + "infoId text,suid text,picUrl text, seller text, pic Blob,page_index Integer"
            + ");";
    // create search table
    private static final String TABLE_CREATE_SEARCH = "create table search_cache ("
            + "_id integer primary key autoincrement, "
            + "title text not null,location text,price text not null, "
            + "pic_path text, ratesum text,userType text,auctionURL text,pic Blob,sold text,page_index Integer,priceWithRate text"
            + ");";
    // create shop2 table
    private static final String TABLE_CREATE_SHOP2 = "create table shop2_cache ("
            + "_id integer primary key autoincrement, "
            + "title text not null,reservePrice text,"
            + "picUrl text, sold text, auctionId text,pic Blob,page_index Integer"
            + ");";

    // create cache table
    private static final String TABLE_CREATE_CACHE = "create table cache ("
            + "_id integer primary key autoincrement, "
            + "file_name text not null,last_load_time text not null,picData Blob,type integer"
            + ");";

    /**
     * The helper is built from the session's Context. mDb stays null until the first getDb call.
     */
    private MyDbHelper(TBSessionData sessionData, int version) {
        dbHelper = new DatabaseHelper(sessionData.getContext());
    }

    /**
     * Lazily creates the singleton. Once it exists, later calls return it unchanged whatever
     * arguments they pass.
     */
    public synchronized static MyDbHelper getInstance(TBSessionData sessionData, int version,
            boolean c) {
        if (myDbHelper == null) {
            myDbHelper = new MyDbHelper(sessionData, version);
        }
        return myDbHelper;
    }

    /**
     * Closing before clearing the reference means any caller still holding the old instance gets
     * null from getDb, because its dbHelper is gone and the resulting exception is caught there.
     */
    public synchronized static void destory() {
        if (myDbHelper != null) {
            myDbHelper.close();
            myDbHelper = null;
        }
    }

    /**
     * An inner, non-static class, so onCreate can call the outer instance's initTables.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Changing the version passed here makes SQLite run onUpgrade on an existing file, or
            // onCreate on a new one.
            super(context, DATABASE_NAME, null, DATABASE_VERSION + 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file has no schema yet, inside the transaction
            // SQLiteOpenHelper opens for it.
            initTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every version change wipes all data, because each table is dropped and then
            // recreated empty with the current definitions. A failing statement is only logged, so
            // later statements in the list are not run.
            try {
                db.execSQL("DROP TABLE IF EXISTS foreast");
                db.execSQL("DROP TABLE IF EXISTS history");
                db.execSQL("DROP TABLE IF EXISTS search_shop_cache");
                db.execSQL("DROP TABLE IF EXISTS shop2_cache");
                db.execSQL("DROP TABLE IF EXISTS favorite_goods_cache");
                db.execSQL("DROP TABLE IF EXISTS favorite_shop_cache");
                db.execSQL("DROP TABLE IF EXISTS search_cache");
                db.execSQL("DROP TABLE IF EXISTS userinfo");
                db.execSQL("DROP TABLE IF EXISTS cache");
                db.execSQL(TABLE_CREATE_HISTORY);
                db.execSQL(TABLE_CREATE_SEARCH_SHOP);
                db.execSQL(TABLE_CREATE_FAV_GOODS);
                db.execSQL(TABLE_CREATE_FAV_SHOP);
                db.execSQL(TABLE_CREATE_SEARCH);
                db.execSQL(TABLE_CREATE_FOREAST);
                db.execSQL(TABLE_CREATE_SHOP2);
                db.execSQL(TABLE_CREATE_CACHE);
                db.execSQL(TABLE_CREATE_USERINFO);
            } catch (Exception e) {
                TaoLog.Logi("MyDbHelper upgrade exception:", e.getMessage());
            }
        }
    }

    /**
     * Creates all nine tables. The statements have no IF NOT EXISTS, so this must only run on an
     * empty database, as onCreate guarantees.
     */
    final void initTables(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE_HISTORY);
        db.execSQL(TABLE_CREATE_USERINFO);
        db.execSQL(TABLE_CREATE_SEARCH_SHOP);
        db.execSQL(TABLE_CREATE_FAV_GOODS);
        db.execSQL(TABLE_CREATE_FAV_SHOP);
        db.execSQL(TABLE_CREATE_SEARCH);
        db.execSQL(TABLE_CREATE_FOREAST);
        db.execSQL(TABLE_CREATE_SHOP2);
        db.execSQL(TABLE_CREATE_CACHE);
    }

    /**
     * Deletes every row from each table through getDb. The first exception stops the remaining
     * deletes and is swallowed, and the flag built up to that point is returned. If no database is
     * available, the method returns false.
     */
    private boolean onClear() {
        boolean work = false;
        if (getDb() != null) {
            try {
                work = mDb.delete("history", null, null) > 0;
                work &= mDb.delete("userinfo", null, null) > 0;
                work &= mDb.delete("cache", null, null) > 0;
                work &= mDb.delete("foreast", null, null) > 0;
                work &= mDb.delete("search_cache", null, null) > 0;
                work &= mDb.delete("search_shop_cache", null, null) > 0;
                work &= mDb.delete("shop2_cache", null, null) > 0;
                work &= mDb.delete("favorite_goods_cache", null, null) > 0;
                work &= mDb.delete("favorite_shop_cache", null, null) > 0;
                work &= mDb.delete("shop2_cache", null, null) > 0;
            } catch (Exception e) {
            }
        }
        return work;
    }

    public boolean clearDb() {
        return onClear();
    }

    /**
     * Releases the handle first and then the helper. Both fields are nulled, so the instance
     * cannot reopen the database afterward.
     */
    public void close() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    // get db
    public SQLiteDatabase getDb() {
        // Callers must check for null. An IllegalStateException returns null without logging, and
        // any other exception is logged and also yields null.
        try {
            // Reopens when another holder has closed the shared database, instead of handing back
            // a dead handle.
            if (mDb == null || (mDb != null && !mDb.isOpen())) {
                mDb = dbHelper.getWritableDatabase();
            }
            return mDb;
        } catch (IllegalStateException e) {
            return null;
        } catch (Exception e) {
            TaoLog.Loge("create sqldatabase exception:", e.getMessage());
        }
        return null;
    }
}
