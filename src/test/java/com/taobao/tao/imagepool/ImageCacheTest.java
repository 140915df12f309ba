/*
 * Saves a 30 by 20 PNG, encoded with ImageIO, into an ImageCache under a URL with type 1 and
 * flushes it. A second ImageCache on the same application then reads it back, so the hit comes
 * from storage rather than the first instance. The same URL with type 0 yields null.
 */
package com.taobao.tao.imagepool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.taobao.tao.util.TBDrawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
	@Test
	public void savedPictureIsReadBackFromDiskUnderItsTypeOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = "http://img02.shopcdn.example/album/cover.png";

		ImageCache cache = new ImageCache(app);
		cache.saveData(url, png.toByteArray(), 1);
		// Without the flush, the fresh cache might find nothing written.
		cache.flush();

		ImageCache fresh = new ImageCache(app);
		TBDrawable drawable = fresh.getDrawalbe(url, 1);
		assertEquals(30, drawable.getBitmap().getWidth());
		assertEquals(20, drawable.getBitmap().getHeight());
		assertNull(fresh.getDrawalbe(url, 0));
	}
}
