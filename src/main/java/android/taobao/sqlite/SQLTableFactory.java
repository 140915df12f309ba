/*
 * Reads an XML asset describing one database and maps each configured table URL to the name of a
 * CacheTable class, which it instantiates by reflection on demand. The constructor's flag chooses
 * the SD-card or phone section of the file. It reads the database name and the matching version,
 * reads the SD path only in SD mode, and collects the sdtable or phtable entries. After parsing,
 * defaults fill in anything left unset, so the getters never return a zero version or a null name
 * or path. Each URL also serves as the table name passed to the table it creates.
 */
package android.taobao.sqlite;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.taobao.util.TaoLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SQLTableFactory {

	/**
	 * 默认的数据库名字
	 */
	public static final String DEFAULT_DATABASE_NAME = "tbdata";

	/**
	 * 默认的数据库版本
	 */
	private static final int DEFAULT_DATABASE_VERSION = 1;

	private final String DBNAME_TAG = "dbname";

	private final String SDVERSION_TAG = "sdcardversion";

	private final String PHVERSION_TAG = "phoneverion";

	private final String SDDBPATH_TAG = "sddbpath";

	private final String SDTABLE_TAG = "sdtable";

	private final String PHTABLE_TAG = "phtable";

	private final String TABLE_URL_TAG = "url";

	private final String TABLE_CLASS_TAG = "class";

	/**
	 * 默认的SD卡存放路径
	 */
	public final String DEFAULT_SDDBPATH = "/taobao/data/";

	private int version = 0;// 0非法版本,必须从配置文件中指定一个数字。

	private String dbName;

	private String sdSQlitePath;

	/**
	 * Raw map from table URL to fully qualified class name; if a URL is repeated in the config,
	 * the last class listed is kept.
	 */
	protected HashMap tbMap = new HashMap();

	/**
	 * 从配置文件中加载各种数据
	 */
	public SQLTableFactory(Context context, String assetname, boolean insdcard) {
		AssetManager am = context.getAssets();
		try {
			InputStream is = am.open(assetname);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			Element root = db.parse(is).getDocumentElement();
			NodeList tables;
			// Expects <dbname>, <sdcardversion> or <phoneverion>, <sddbpath>, and repeated
			// <sdtable> or <phtable> elements each holding <url> and <class>; only the first
			// element of each single-valued tag is read. Only I/O and XML parse errors are caught
			// below. On those, parsing stops and the defaults after the try block fill in whatever
			// was not yet read.
			dbName = root.getElementsByTagName(DBNAME_TAG).item(0)
					.getFirstChild().getNodeValue();
			if (insdcard) {
				version = Integer.parseInt(root.getElementsByTagName(
						SDVERSION_TAG).item(0).getFirstChild().getNodeValue());
				sdSQlitePath = root.getElementsByTagName(SDDBPATH_TAG).item(0)
						.getFirstChild().getNodeValue();
				TaoLog.Logd("SQLTableFactory", "DataBase Name:" + dbName + ";SDCARD DB PATH:" + sdSQlitePath + ";Version:" + version);
				tables = root.getElementsByTagName(SDTABLE_TAG);
				TaoLog.Logd("SQLTableFactory", "Sdcard Tables:");
			} else {
				version = Integer.parseInt(root.getElementsByTagName(
						PHVERSION_TAG).item(0).getFirstChild().getNodeValue());
				TaoLog.Logd("SQLTableFactory", "DataBase Name:" + dbName + ";Version:" + version);
				tables = root.getElementsByTagName(PHTABLE_TAG);
				TaoLog.Logd("SQLTableFactory", "Phone Tables:");
			}
			for (int i = 0; i < tables.getLength(); i++) {
				String url = ((Element) tables.item(i)).getElementsByTagName(
						TABLE_URL_TAG).item(0).getFirstChild().getNodeValue();
				String tbclass = ((Element) tables.item(i))
						.getElementsByTagName(TABLE_CLASS_TAG).item(0)
						.getFirstChild().getNodeValue();
				if (url != null && tbclass != null) {
					tbMap.put(url, tbclass);
					TaoLog.Logd("SQLTableFactory", "URL:" + url + ";ClassName:" + tbclass);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// Only a zero is replaced; a negative configured version is kept as it is.
		if (version == 0) { // 防止配置文件中写错版本出现不可知错误，统一使用默认版本1
			version = DEFAULT_DATABASE_VERSION;
		}

		// In phone mode the SD path is never read, so there it always takes this default.
		if (sdSQlitePath == null) {
			sdSQlitePath = DEFAULT_SDDBPATH;
		}

		if (dbName == null) {
			dbName = DEFAULT_DATABASE_NAME;
		}
	}

	/**
	 * 得到数据库的名字
	 */
	public String getDataBaseName() {
		return dbName;
	}

	/**
	 * 得到数据库在SD卡的路径
	 */
	public String getSdCardPath() {
		return sdSQlitePath;
	}

	/**
	 * 得到数据库的版本
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * 判断是否有某张表。
	 */
	public boolean has(String url) {
		return tbMap.containsKey(url);
	}

	/**
	 * 创建某张表的实例。
	 */
	public CacheTable instance(String url, SQLiteDatabase mDb) {

		// Loads the class named for this URL and calls its public (SQLiteDatabase, String)
		// constructor with the database and the URL as the table name, as SQLCacheTable expects.
		// An unknown URL, or any of the reflective failures caught below, yields null. Each call
		// builds a new object; nothing is cached here.
		CacheTable temp = null;
		String tableclassname = (String) tbMap.get(url);
		if (tableclassname != null) {
			try {
				Class tableclass = Class.forName(tableclassname);
				Constructor con = null;
				con = tableclass.getConstructor(SQLiteDatabase.class,
						String.class);
				temp = (CacheTable) con.newInstance(new Object[] { mDb, url });
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 创建包含配置的所有表。
	 */
	public CacheTable[] instanceAll(SQLiteDatabase mDb) {

		// Order follows HashMap iteration, not config order; entries may be null where instance
		// failed, and callers skip them.
		CacheTable[] temps = new CacheTable[tbMap.size()];
		Map.Entry entry = null;
		Iterator it = tbMap.entrySet().iterator();
		// The loop runs exactly size() times, so the iterator is never advanced past its last
		// entry.
		for (int i = 0; i < temps.length; i++) {
			entry = (Map.Entry) it.next();
			temps[i] = instance((String) entry.getKey(), mDb);
		}
		return temps;
	}

}
