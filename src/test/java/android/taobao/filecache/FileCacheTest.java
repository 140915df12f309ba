/*
 * Checks a FileDir from FileCache whose capacity is set to three. The asserts show that writing
 * the third file evicts the file used least recently, judged by the system clock, and removes its
 * folder too.
 */
package android.taobao.filecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    @Test
    public void storesReadsAndEvictsTheLeastRecentlyUsedFile() {
        FileDir dir = FileCache.getInsatance(RuntimeEnvironment.getApplication()).getFileDirInstance("test", false);
        assertTrue(dir.init(null, null));
        dir.setCapacity(3);

        assertTrue(dir.write("a", ByteBuffer.wrap("one".getBytes())));
        // Robolectric's clock is advanced between steps so that each access gets a distinct time;
        // reading a after b makes b the least recently used file.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        assertTrue(dir.write("b/c", ByteBuffer.wrap("two".getBytes())));
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        assertEquals("one", new String(dir.read("a")));
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        assertTrue(dir.write("d", ByteBuffer.wrap("three".getBytes())));

        // the third file fills the directory: "b/c", used least recently, goes with its folder
        assertNull(dir.read("b/c"));
        // Eviction also removes folder b, which held only the evicted file.
        assertFalse(new File(dir.getDirPath(), "b").exists());
        assertEquals("one", new String(dir.read("a")));
        assertEquals("three", new String(dir.read("d")));
    }
}
