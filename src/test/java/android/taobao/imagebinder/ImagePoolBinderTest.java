/*
 * Binds a picture from the ServerRule's server to an ImageView through an ImagePoolBinder over an
 * initialised ImagePool, then recycles the binding. The first bind returns false and the drawable
 * arrives later through the main looper, so the test polls and idles the looper. The drawable is a
 * DrawableProxy that keeps its URL and the downloaded picture's size.
 */
package android.taobao.imagebinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.taobao.tao.imagepool.ImagePool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ImagePoolBinderTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void bindsTheDownloadedPictureToItsViewAndUnbindsOnRecycle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImagePool.instance().Init(app, "adclient", "taobao");
        ImagePoolBinder binder = new ImagePoolBinder("binder", app, 1, 1);
        ImageView view = new ImageView(app);
        String url = "http://img01.shopcdn.example/bao/uploaded/i1/bound_60x40.jpg";

        assertFalse(binder.setImageDrawable(url, view));
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        DrawableProxy proxy = (DrawableProxy) view.getDrawable();
        assertEquals(url, proxy.getUrl());
        assertEquals(60, proxy.getIntrinsicWidth());
        assertEquals(40, proxy.getIntrinsicHeight());
        // bound already: binding the same picture again does nothing
        assertTrue(binder.setImageDrawable(url, view));

        // recycle clears the view's drawable and recycles the proxy; destroy is called last.
        binder.recycle();
        assertNull(view.getDrawable());
        assertTrue(proxy.isRecycled());
        binder.destroy();
    }
}
