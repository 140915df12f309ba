package com.taobao.shopstreet;

import android.view.KeyEvent;
import android.view.View;

/**
 * Consumes the Enter key-down so it is not passed on; other keys are not handled.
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
            // Returning true stops further handling of this event.
            return true;
        }
        return false;
    }
}
