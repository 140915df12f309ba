/*
 * Connects SQLTableFactory to the InstanceMgr base class. instance builds a table object for a
 * URL, taking the SQLiteDatabase as its parameter. createTables and updateTables run each
 * configured table's onCreate or onUpdate on freshly built instances. Every method returns false
 * or null, or does nothing, when the factory is null.
 */
package android.taobao.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.taobao.util.InstanceMgr;

public class SQLiteTableInstMgr extends InstanceMgr {
	private SQLTableFactory tbFactory;

	public SQLiteTableInstMgr(SQLTableFactory tbFactory) {
		super();
		this.tbFactory = tbFactory;
	}
	public synchronized void createTables(SQLiteDatabase db) {
		if (tbFactory != null) {
			// Builds fresh instances for every configured table; a null entry from the factory
			// is skipped.
			CacheTable[] tabs = tbFactory.instanceAll(db);
			if(tabs!=null){
				for (int i = 0; i < tabs.length; i++) {
					if (tabs[i] != null)
						tabs[i].onCreate();
				}
			}
		}
	}

	public boolean has(String url) {
		return tbFactory == null ? false : tbFactory.has(url);
	}

	@Override
	protected Object instance(String url, Object param) {
		return tbFactory != null ? tbFactory.instance(url, (SQLiteDatabase) param)
				: null;
	}

	public synchronized void updateTables(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (tbFactory != null) {
			// The fresh instances receive the version pair; SQLCacheTable ignores it and drops and
			// recreates its table.
			CacheTable[] tabs = tbFactory.instanceAll(db);
			if(tabs!=null){
				for (int i = 0; i < tabs.length; i++) {
					if (tabs[i] != null)
						tabs[i].onUpdate(oldVersion, newVersion);
				}
			}
		}
	}
}
