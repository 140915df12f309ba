/*
 * Keeps up to two lazily built database singletons, one in app storage and one on external
 * storage. Each is configured from sqlite_table_config.xml through SQLTableFactory and hands out
 * CacheTable objects through SQLiteTableInstMgr. Phone databases are versioned by
 * SQLiteOpenHelper, which calls back onCreate or onUpgrade. SD databases are versioned by hand in
 * the constructor, by comparing the file's stored version with the configured one. When no
 * database could be opened, table lookups return null or false. destroy closes the databases and
 * drops the singletons, so the next getInstance rebuilds them.
 */
package android.taobao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.taobao.util.MemoryMgr;
import android.taobao.util.TaoLog;

import java.io.File;

public class SQLite {

	private SQLiteDatabaseHelper myDbHelper;

	private SQLiteDatabase db;

	protected SQLiteTableInstMgr tableManager;// 当前数据库中所有表的管理者

	protected SQLTableFactory tbFactory;// 当前数据库中所有表的工厂。

	protected boolean isInSdcard = false;// 标识是不是在sd卡上创建的数据库

	private static SQLite phone_sqlite;// 是默认路径的数据库

	private static SQLite sdcard_sqlite;// 是SD卡上的数据库

	private final String fileName = "sqlite_table_config.xml";

	int version;

	String dbName;

	private String sdDBPath;

	private SQLite(Context context, boolean insdcard) {
		tbFactory = new SQLTableFactory(context, fileName, insdcard);
		this.isInSdcard = insdcard;
		version = tbFactory.getVersion();
		dbName = tbFactory.getDataBaseName();
		sdDBPath = tbFactory.getSdCardPath();
		tableManager = new SQLiteTableInstMgr(tbFactory);
		createSQlite(context, insdcard);
		if (this.db != null) {
			this.db.setLockingEnabled(false);
		}
		// Example: an SD file stored at version 1 with config version 2 runs onUpgrade(1, 2),
		// which for SQLCacheTable drops and recreates each table, then stamps version 2. A new
		// file reports 0 and gets every table created. A stored version higher than the config is
		// left alone.
		if (this.db != null && insdcard) { // 当在SdCard上创建数据库的时候，需要进行版本管理
			int oldVersion = getOldVersion(context);
			if (oldVersion == 0) {
				this.onCreate(this.db);
				setOldVersion(version);
			} else if (oldVersion < version) {
				this.onUpgrade(this.db, oldVersion, version);
				setOldVersion(version);
			}
		}
	}

	private SQLiteDatabase createSDdb() {
		SQLiteDatabase db = null;
		try {
			// With the default config this resolves to the external storage root followed by
			// /taobao/data/tbdata.db. The configured path must start and end with a slash for the
			// parts to join correctly.
			File sqlite_file = new File(Environment
					.getExternalStorageDirectory().toString()
					+ sdDBPath + dbName + ".db");
			if (sqlite_file.exists()) { // 假如存在直接打开
				TaoLog.Logi("SQLite", "sd database is exist");
				db = SQLiteDatabase.openOrCreateDatabase(sqlite_file, null);
			} else {
				TaoLog.Logi("SQLite", "sd database is creating");
				sqlite_file.getParentFile().mkdirs();
				sqlite_file.createNewFile();
				db = SQLiteDatabase.openOrCreateDatabase(sqlite_file, null);
			}
		} catch (Exception ex) {
			// Any failure, such as an unwritable directory, is logged and leaves db null.
			TaoLog.Logi("TBSqlite create database in sd:", ex.getMessage());
		}

		return db;
	}

	private void createSQlite(Context context, boolean insdcard) {
		// When SD storage is requested but MemoryMgr.checkSDCard returns false, neither branch
		// runs and db stays null. The instance is still created and cached by getInstance.
		if (insdcard && MemoryMgr.checkSDCard()) {
			TaoLog.Logi("SQLite", "TBSqlite create database in sd");
			this.db = createSDdb();
			if (this.db != null)
				TaoLog.Logi("SQLite", "TBSqlite create database in sd success");
		} else if (!insdcard) {
			TaoLog.Logi("SQLite", "TBSqlite create database in phone");
			if (myDbHelper == null)
				myDbHelper = new SQLiteDatabaseHelper(this, context);
			// 利用SQLiteDatabaseHelper帮助类getWritableDatabase()来得到一个数据库连接db.
			this.db = myDbHelper.getWritableDatabase();
		}
	}

	public synchronized static void destroy() {
		if (phone_sqlite != null) {
			TaoLog.Logi("SQLite", "destory phone database");
			// Returning here when the phone instance has no database also skips the SD instance
			// below, and leaves phone_sqlite set.
			if (phone_sqlite.db == null)
				return;
			phone_sqlite.db.close();

			phone_sqlite.tableManager.releaseAll();
			phone_sqlite = null;
		}
		if (sdcard_sqlite != null) {
			TaoLog.Logi("SQLite", "destory sd database");
			if (sdcard_sqlite.db != null) {
				sdcard_sqlite.db.close();
				sdcard_sqlite.tableManager.releaseAll();
				sdcard_sqlite = null;
			}
		}
	}

	public synchronized static SQLite getInstance(Context context,
			boolean insdcard) {
		if (insdcard) {
			if (sdcard_sqlite == null) {
				sdcard_sqlite = new SQLite(context, insdcard);
			}
			return sdcard_sqlite;
		} else {
			if (phone_sqlite == null) {
				phone_sqlite = new SQLite(context, insdcard);
			}
			return phone_sqlite;
		}
	}

	/**
	 * 返回当前版本，根据版本再升级或新建再SDcard上的数据库
	 */
	private int getOldVersion(Context context) {
		int oldversion = 0;
		if (this.db != null) {
			// SQLite reports a user version of 0 for a fresh file, which the constructor treats as
			// needing table creation.
			oldversion = this.db.getVersion();
		}
		return oldversion;
	}

	final void onCreate(SQLiteDatabase db) {
		tableManager.createTables(db);
	}

	final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		tableManager.updateTables(db, oldVersion, newVersion);
	}

	/**
	 * 设置当前数据库版本
	 */
	private void setOldVersion(int newversion) {
		if (this.db != null) {
			this.db.setVersion(newversion);
		}
	}

	public CacheTable getTableInstance(String url) {
		TaoLog.Logd("SQLite", "getInstance:" + url);
		return this.db == null ? null : (CacheTable) tableManager
				.createInstance(url, this.db);
	}

	public boolean has(String url) {
		return this.db == null ? false : tableManager.has(url);
	}

	public boolean isInsd() {
		return this.isInSdcard;
	}

	public void release(String url) {
		TaoLog.Logd("SQLite", "release:" + url);
		if (this.db != null) {
			tableManager.release(url);
		}
	}

}
