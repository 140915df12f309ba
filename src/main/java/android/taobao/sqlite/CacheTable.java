/*
 * Implementations store blobs under string keys; onCreate and onUpdate are the schema hooks run
 * when the database is made or upgraded.
 */
package android.taobao.sqlite;

/**
 * One table of a SQLite database, made by SQLTableFactory from the class named in the table
 * configuration: a store of byte blobs by key.
 */
public interface CacheTable {
	public boolean put(String key, byte[] data);

	public byte[] get(String key);

	public boolean clear();

	public boolean delete(String key);

	/** Creates the table in a new database. */
	public void onCreate();

	/** Brings the table of an older database version up to this one. */
	public void onUpdate(int oldVersion, int newVersion);
}
