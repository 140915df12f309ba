/*
 * Initializes the ImagePool singleton and loads one URL from the replacement server through an
 * ImageGroupImp, waiting for feedImage. It then fetches the pool's handler for the URL, checks the
 * 60 by 40 bitmap, releases the handler, and checks that the bitmap is recycled and no longer held
 * in memory.
 */
package com.taobao.tao.imagepool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.taobao.tao.util.TBDrawable;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ImagePoolTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void groupLoadsAPictureIntoAHandlerAndReleasingItFreesTheBitmap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ImagePool.instance().Init(app, "adclient", "taobao");
		String url = "http://img01.shopcdn.example/bao/uploaded/i1/test_60x40.jpg";
		// MIN_VALUE marks that no callback has arrived yet. feedImage overwrites both the result
		// and the index.
		final int[] fed = { Integer.MIN_VALUE, -1 };
		ImageGroupImp group = new ImageGroupImp("test", app, 1, 1);
		group.setImageListener(new ImageListener() {
			public void feedImage(int result, String uri, int index) {
				fed[0] = result;
				fed[1] = index;
			}

			public void onProgress(String id, int total, int received, String uri, int index) {
			}
		});
		ArrayList uris = new ArrayList();
		uris.add(url);
		group.setURIList(uris);
		group.start();
		// Waits up to 500 rounds of 20 ms, about ten seconds, draining the main looper each round
		// so anything the group posts there runs.
		for (int i = 0; i < 500 && fed[0] == Integer.MIN_VALUE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Result 0 for the first and only URL, at index 0.
		assertEquals(0, fed[0]);
		assertEquals(0, fed[1]);

		ImageHandler ih = ImagePool.instance().getImageHandler(url, 1);
		assertNotNull(ih);
		Bitmap bitmap = ((TBDrawable) ih.getDrawable()).getBitmap();
		assertEquals(60, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());

		ImagePool.instance().releaseImageHandler(ih);
		// Releasing the handler recycles the very bitmap it handed out.
		assertTrue(bitmap.isRecycled());
		assertNull(ImagePool.instance().getImageHandlerInMemory(url));
		group.destroy();
	}
}
