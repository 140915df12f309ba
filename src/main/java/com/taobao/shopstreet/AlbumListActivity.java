/*
 * Shows a pull-to-refresh album list for the "id" extra, with the "name" extra as its title.
 * initViews binds the views and starts loadAlbums(id, null), the back button finishes the screen,
 * and onDestroy releases the list.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.shopstreet.widget.AlbumList;

public class AlbumListActivity extends Activity implements View.OnClickListener {
     private Button backButton;
     private AlbumList albumList;

     /**
      * setContentView must come first, or the findViewById lookups below would find nothing.
      */
     private void initViews() {
          setContentView(R.layout.album_list_for_activity);
          albumList = (AlbumList) findViewById(R.id.pull_to_refresh_album_list);
          backButton = (Button) findViewById(R.id.button_back_album_list);
          backButton.setOnClickListener(this);
          String id = getIntent().getStringExtra("id");
          String name = getIntent().getStringExtra("name");
          TextView title = (TextView) findViewById(R.id.title_album_list);
          title.setText(name);
          albumList.loadAlbums(id, null);
     }

     @Override
     public void onClick(View view) {
          switch (view.getId()) {
               case R.id.button_back_album_list:
                    finish();
                    break;
          }
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          initViews();
     }

     @Override
     protected void onDestroy() {
          // release is skipped when the list was never bound.
          if (albumList != null) {
               albumList.release();
          }
          super.onDestroy();
     }

     @Override
     protected void onResume() {
          if (albumList != null) {
          }
          super.onResume();
     }

     @Override
     protected void onStop() {
          if (albumList != null) {
          }
          super.onStop();
     }
}
