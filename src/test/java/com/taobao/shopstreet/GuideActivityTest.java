/*
 * Checks the three-page guide: its experience button is hidden on the first page, while on the
 * last page it starts the main screen and finishes the guide.
 */
package com.taobao.shopstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Test
    public void lastGuidePageLeadsToTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_list);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, guide.getPageView(0).findViewById(R.id.button_experience).getVisibility());

        // Index 2 is the last of the three pages counted above.
        guide.getPageView(2).findViewById(R.id.button_experience).performClick();
        assertEquals(ShopStreetActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
