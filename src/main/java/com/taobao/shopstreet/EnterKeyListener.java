package com.taobao.shopstreet;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter (key-down) searches as the search button does and is consumed; other keys are not handled.
 */
class EnterKeyListener implements View.OnKeyListener {
    final SearchActivity searchActivity;

    EnterKeyListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            searchActivity.doSearch();
            // Returning true stops further handling of this event.
            return true;
        }
        return false;
    }
}
