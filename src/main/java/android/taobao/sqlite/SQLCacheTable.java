/*
 * Implements a key-to-blob cache on one SQLite table whose name the caller supplies, with a unique
 * text key, a non-null blob and a text timestamp of the last write. The constructor only prepares
 * the CREATE statement, so onCreate must run before put or get can find the table. onUpdate drops
 * and recreates the table, discarding all cached rows. put, get, clear and delete return false or
 * null when the database is null.
 */
package android.taobao.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.taobao.util.TaoLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLCacheTable implements CacheTable {

	private SQLiteDatabase mDb = null;
	protected String tableName = null;
	private String table_create;
	public final static String KEY = "key";
	public final static String DATA = "data";
	public final static String TIME = "time";


	public SQLCacheTable(SQLiteDatabase mDb, String tableName){
		this.tableName = tableName;
		this.mDb = mDb;
		this.table_create = "create table "
			+ this.tableName
			+ " (" + KEY + " text UNIQUE not null,"
			+ DATA + " Blob not null,"
			+ TIME + " text);";

	}

	public boolean put(String key, byte[] data) {
		if(mDb != null){
			TaoLog.Logi("SQLCacheTable", "putKey = "+ key);
			ContentValues initialValues = new ContentValues();
		    Date date = new Date();
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The timestamp is year-month-day hours:minutes:seconds in 24-hour time, in the
            // default time zone.
            String convertDate = d.format(date);

			initialValues.put(KEY, key);
			initialValues.put(DATA, data);
			initialValues.put(TIME, convertDate);
			try{
			    // replace inserts a new row, or overwrites the existing row for that key because
			    // key is UNIQUE. It returns -1 on failure, and any thrown error is logged and
			    // yields false.
			    return mDb.replace(tableName, TIME, initialValues) != -1;
			}
			catch(Exception ex){
				TaoLog.Logi("SQLCachePage insert exception:", ex.getMessage());
			}
		}
		return false;
	}

	public byte[] get(String key) {
		byte [] data = null; 
		if(mDb != null)
		{
			TaoLog.Logi("SQLCacheTable", "getKey = " + key);
			Cursor c = null;
			try{
				// Matches the key exactly through a bound argument. Only the first row is read;
				// when no row matches, data stays null.
				c = mDb.query(tableName, null, KEY + " =?", new String[] { String.valueOf(key) }, null, null, null);
				if(c != null){
					if(c.moveToFirst()){
				        data = c.getBlob(c.getColumnIndex(DATA));
					}
					c.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return data;
	}

	public boolean clear() {
		if(mDb != null){
			TaoLog.Logi("SQLCacheTable", "clear");
			// Returns true only if at least one row was removed, so clearing an empty table
			// reports false.
			if(mDb.delete(tableName, null, null)>0)
			    return true;
		}
		return false;
	}

	public boolean delete(String key) {
		if(mDb != null){
			TaoLog.Logi("SQLCacheTable", "deleteKey = "+ key);
			// Matches by substring with LIKE, so deleting "ab" also removes keys such as "xaby"; %
			// and _ inside the key act as wildcards.
			if(mDb.delete(tableName, KEY + " like ?", new String[] { "%" + key + "%" })>0)
			    return true;
		}
		return false;
	}
	
	@Override
	public  void onCreate(){	
		try{
			mDb.execSQL(table_create);
		}catch(Exception ex){
			TaoLog.Logi("SQLCachePage create table exception:", ex.getMessage());
		}
		
	}

	@Override
	public void onUpdate(int oldVersion,int newVersion ){
		try{
			mDb.execSQL("DROP TABLE IF EXISTS "+ tableName);
		    mDb.execSQL(table_create);	
		}
		catch(Exception ex){
			TaoLog.Logi("upgrade tbdata exception:", ex.getMessage());
		}
		
	}
}
