package android.taobao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Routes the platform create and upgrade callbacks for the phone database to its owning SQLite
 * instance.
 */
class SQLiteDatabaseHelper extends SQLiteOpenHelper {

	final SQLite owner;

	/**
	 * Create a helper object to create, open, and/or manage a database. The
	 * database is not actually created or opened until one of
	 * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
	 * 
	 * @param context
	 *            to use to open or create the database
	 * @param owner
	 *            the SQLite instance that receives the create and upgrade callbacks
	 */
	SQLiteDatabaseHelper(SQLite owner, Context context) {
		// Name and version must be set on the owner before this helper is built, as the SQLite
		// constructor does.
		super(context, owner.dbName, null, owner.version);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		owner.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		owner.onUpgrade(db, oldVersion, newVersion);
	}

}
