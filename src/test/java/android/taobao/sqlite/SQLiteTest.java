/*
 * Checks that the "cache" table keeps byte values by key across a destroy of the SQLite singleton.
 * A second put of the same key replaces the first value, a null value is refused and never stored,
 * and delete removes the key.
 */
package android.taobao.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTest {

    @Test
    public void cacheTableOfTheConfigurationKeepsBlobsByKey() {
        Application app = RuntimeEnvironment.getApplication();
        CacheTable table = SQLite.getInstance(app, false).getTableInstance("cache");
        assertTrue(table.put("item", "one".getBytes()));
        assertTrue(table.put("item", "two".getBytes()));
        assertFalse(table.put("empty", null));

        // Destroying and getting the instance again means the reads below go through a newly built
        // SQLite object, so they check what the table kept and not what one object held.
        SQLite.destroy();
        table = SQLite.getInstance(app, false).getTableInstance("cache");
        assertEquals("two", new String(table.get("item")));
        assertNull(table.get("empty"));
        assertTrue(table.delete("item"));
        assertNull(table.get("item"));
        SQLite.destroy();
    }
}
