/*
 * Checks changeURLToSize. A size suffix already on the picture URL is replaced by the requested
 * width x height, a URL without one gets "_120x90.jpg" appended, and for two URLs joined by "|"
 * the first comes back unchanged.
 */
package android.taobao.tutil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaoPicUrlProcesserTest {

    @Test
    public void asksTheCdnForThePictureInTheSizeShown() {
        assertEquals("http://img.taobao.example/i1/pic.jpg_120x90.jpg",
                TaoPicUrlProcesser.changeURLToSize("http://img.taobao.example/i1/pic.jpg_60x60.jpg", 120, 90));
        assertEquals("http://img.taobao.example/i1/pic.png_120x90.jpg",
                TaoPicUrlProcesser.changeURLToSize("http://img.taobao.example/i1/pic.png", 120, 90));
        // no webp decoder is registered: the plain picture of a "picture|webp picture" pair
        assertEquals("http://img.taobao.example/i1/pic.jpg",
                TaoPicUrlProcesser.changeURLToSize("http://img.taobao.example/i1/pic.jpg|http://img.taobao.example/i1/pic.jpg.webp", 120, 90));
    }
}
