/*
 * Checks that ItemUrlUtil.getItemidFromUrl takes the value of the id parameter whether id comes
 * first or after another parameter, and returns an empty string when there is none.
 */
package com.taobao.tao.nativeWebView;

import static org.junit.Assert.assertEquals;

import android.os.Handler;

import com.taobao.mtop.components.security.TBSessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemUrlUtilTest {
    @Test
    public void aTopItemsIdIsFoundWhereverItStandsAmongTheParameters() {
        // The session data gets a null handler; only the URL parsing is exercised.
        ItemUrlUtil urls = ItemUrlUtil.getInstance(new TBSessionData(RuntimeEnvironment.getApplication(), (Handler) null, null));
        assertEquals("123", urls.getItemidFromUrl("http://item.top.shop.example/item.htm?id=123&spm=4"));
        assertEquals("123", urls.getItemidFromUrl("http://item.top.shop.example/item.htm?spm=4&id=123"));
        assertEquals("", urls.getItemidFromUrl("http://item.top.shop.example/item.htm?spm=4"));
    }
}
