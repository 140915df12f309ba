/*
 * Shows a three-page swipeable intro using a ViewPager. Pages are inflated lazily by getPageView
 * and cached in guideViews, and only the last page shows the button that leaves the guide.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class GuideActivity extends Activity {
    private int[] guideImages;

    View[] guideViews;
    
    /**
     * Returns null for an index past the end or before initPages has sized the array. Otherwise it
     * inflates the page once and reuses it on later calls.
     */
    final View getPageView(int index) {
       View page = null;
       if (guideViews != null && index < guideViews.length) {
          page = guideViews[index];
          if (page == null) {
             page = LayoutInflater.from(this).inflate(R.layout.item_guide, null);
             ImageView image = (ImageView)page.findViewById(R.id.image_guide);
             image.setBackgroundResource(guideImages[index]);
             Button button = (Button)page.findViewById(R.id.button_experience);
             if (index == guideViews.length - 1) {
                 button.setVisibility(View.VISIBLE);
                 button.setOnClickListener(new GuideExperienceClickListener(this));
             }
             else {
                 button.setVisibility(View.GONE);
             }
             guideViews[index] = page;
          }
       }
       return page;
    }
    
    private void initPages() {
        setContentView(R.layout.guide);
        guideImages = new int[]{R.drawable.guide_01,R.drawable.guide_02,R.drawable.guide_03};
        // One cached view slot per image, so getPageView's bounds check and last-page test both
        // follow the image count.
        guideViews = new View[guideImages.length];
        ViewPager guideList = (ViewPager)findViewById(R.id.guide_list);
        guideList.setAdapter(new GuidePagerAdapter(this));
    }
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPages();
	}
}
