/*
 * Search screen: the keyword typed into the text box opens the item list in keyword mode, once it
 * is not blank. The search button calls doSearch, which hides the soft keyboard before starting
 * ItemListActivity with type 3 and the keyword. The back button closes the screen. The keyboard is
 * requested visible as soon as the views are set up.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class SearchActivity extends Activity implements View.OnClickListener {

    private Button backButton;
    private Button searchButton;
    private EditText searchInput;
    
    private void initViews() {
        setContentView(R.layout.search);

        backButton = (Button) findViewById(R.id.button_back_search);
        backButton.setOnClickListener(this);
        searchButton = (Button) findViewById(R.id.button_search);
        searchButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.edittext_search);
        // Key events from the text box go to EnterKeyListener, which is given this activity.
        searchInput.setOnKeyListener(new EnterKeyListener(this));
        // SOFT_INPUT_STATE_VISIBLE shows the keyboard when the window gets focus, so typing can
        // start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Input made only of whitespace does nothing. The keyword is sent untrimmed, so "  shoes "
     * keeps its spaces in the extra.
     */
    final void doSearch() {
        String keyword = searchInput.getText().toString();    
        if (keyword != null && keyword.trim().length() > 0) {
            hideKeyboard();
            Intent intent = new Intent(this, ItemListActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("keyword", keyword);
            startActivity(intent);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not opened by an explicit user
        // request.
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_back_search:
            finish();
            break;
        case R.id.button_search:
            doSearch();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.taobao.statistic.x.a(SearchActivity.class.getName(), "搜索");
        initViews();
    }
    
    @Override
    protected void onDestroy() {
        com.taobao.statistic.x.c(SearchActivity.class.getName());
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        com.taobao.statistic.x.b(SearchActivity.class.getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        com.taobao.statistic.x.a(SearchActivity.class.getName());
        super.onResume();
    }
    
}
