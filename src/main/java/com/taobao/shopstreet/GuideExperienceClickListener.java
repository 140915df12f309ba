/*
 * Moves from the guide to the main screen.
 */
package com.taobao.shopstreet;

import android.content.Intent;
import android.view.View;

/**
 * The button on the last guide page: leaves the guide for the main screen.
 */
class GuideExperienceClickListener implements View.OnClickListener {
    final GuideActivity guideActivity;

    GuideExperienceClickListener(GuideActivity guideActivity) {
        this.guideActivity = guideActivity;
    }

    @Override
    public void onClick(View v) {
        guideActivity.startActivity(new Intent(guideActivity, ShopStreetActivity.class));
        // Finishing the guide after starting the main screen means Back does not return to it.
        guideActivity.finish();
    }
}
