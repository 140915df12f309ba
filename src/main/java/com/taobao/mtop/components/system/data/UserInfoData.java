/*
 * Stores the names of users who have logged in, each with the time of their last load, in the
 * userinfo table of the shared MyDbHelper database. The table holds at most 50 rows: addUserInfo
 * evicts the entry with the oldest load time before inserting. getAll returns the entries newest
 * first, and updateLoadTime restamps a name's entry. Every method fetches the handle again from
 * getDb and does nothing, or returns an empty default, when it is null.
 */
package com.taobao.mtop.components.system.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.domain.UserInfoDO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfoData {
    // table
    public static final String DATABASE_TABLE = "userinfo";
    // limit_num
    private static final int LIMIT_NUM = 50;
    // myDbHelper
    private MyDbHelper myDbHelper;
    // db
    private SQLiteDatabase mDb;

    /**
     * Reuses the process-wide MyDbHelper, so all UserInfoData objects share one connection.
     */
    public UserInfoData(TBSessionData sessionData) {
        myDbHelper = MyDbHelper.getInstance(sessionData, MyDbHelper.DATABASE_VERSION + 1, false);
    }

    // add userinfo
    public long addUserInfo(UserInfoDO ui) {
        // The result is the new row id from insert, -1 if SQLite rejects the row, or 0 when no
        // database is available.
        Cursor c = null;
        mDb = myDbHelper.getDb();
        long result = 0L;
        if (mDb != null) {
            try {
                c = mDb.rawQuery(
                        "select count(*) NUM from "+DATABASE_TABLE, null);
                if (null != c) {
                    c.moveToFirst();
                    int num = c.getInt(c.getColumnIndex("NUM"));
                    // With exactly 50 rows, one row is removed and one is inserted, so the count
                    // stays at 50. Since the check runs before each insert, the count cannot grow
                    // past 50 through this method.
                    if (num >= LIMIT_NUM) {
                        c.close();
                        // The date format is zero-padded and ordered from largest to smallest
                        // unit, so text order equals time order. For example, "2019.01.02 ..."
                        // sorts before "2019.10.01 ...".
                        c = mDb
                                .rawQuery(
                                        "select _id from "+DATABASE_TABLE+" order by last_load_time limit 1",
                                        null);
                        if (null != c) {
                            c.moveToFirst();
                            int id = c.getInt(c.getColumnIndex("_id"));
                            mDb.delete(DATABASE_TABLE, "_id=" + id, null);
                        }
                    }
                }
            } catch (Exception e) {

            } finally {
                if (null != c) {
                    c.close();
                }
            }

            Date date = new Date();
            // Writes the timestamp back into the caller's object as a side effect, in addition to
            // storing it.
            ui.lastLoadTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date);
            ContentValues initialValues = new ContentValues();
            initialValues.put("username", ui.userName);
            initialValues.put("last_load_time", ui.lastLoadTime);

            result = mDb.insert(DATABASE_TABLE, "_id", initialValues);
        }
        return result;
    }

    // delete userinfo
    public boolean deleteUserInfo(int rowId) {
        mDb = myDbHelper.getDb();
        // Returns true only if a row with that id existed and was deleted.
        return mDb != null && mDb.delete(DATABASE_TABLE, "_id=" + rowId, null) > 0;
    }

    // get all
    public List getAll() {
        List<UserInfoDO> list = new ArrayList<UserInfoDO>();
        Cursor c = null;
        mDb = myDbHelper.getDb();
        if (mDb != null) {
            try {
                // Newest first, using the same text ordering of the timestamp that addUserInfo
                // relies on.
                c = mDb.rawQuery("select * from "+DATABASE_TABLE+" order by last_load_time desc", null);
                if (null != c && c.moveToFirst()) {
                    do {
                        UserInfoDO ui = new UserInfoDO();
                        ui.userName = c.getString(c.getColumnIndex("username"));
                        ui.lastLoadTime = c.getString(c.getColumnIndex("last_load_time"));
                        ui.id = c.getInt(c.getColumnIndex("_id"));
                        list.add(ui);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                if (null != c) {
                    c.close();
                }
            }
        }
        // The list is empty when the database is unavailable or the query fails.
        return list;
    }
    
    /**
     * Sets the current time on every row whose username matches. If no row matches, nothing is
     * inserted.
     */
    public void updateLoadTime(String username){
        mDb = myDbHelper.getDb();
        if (mDb != null) {
        ContentValues cv = new ContentValues();
        Date date = new Date();
        cv.put("last_load_time",  new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date));
        mDb.update(DATABASE_TABLE, cv, "username=?", new String[] { String.valueOf(username) });
        }
    }
}
