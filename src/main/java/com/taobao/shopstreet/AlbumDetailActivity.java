/*
 * Hosts an AlbumDetailView for one album and routes the results of screens it starts back into
 * that view. onCreate picks the album in one of two ways. The first is a shared ListDataCache
 * named by the "loader" extra and positioned by "page" and "index". The second is the raw "aid"
 * and "uid" extras. onActivityResult dispatches on request code to reload, retitle, redescribe,
 * comment or like. The back key first hides the view's bar when it is shown.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.shopstreet.connectorhelper.Album;
import com.taobao.shopstreet.widget.AlbumDetailView;
import com.taobao.statistic.x;

public class AlbumDetailActivity extends Activity implements View.OnClickListener {
     private Button backButton;
     private TextView titleText;
     private AlbumDetailView detailView;

     /**
      * The title may contain HTML markup, which Html.fromHtml renders instead of showing the tags
      * literally.
      */
     public void setHtmlTitle(String title) {
          titleText.setText(Html.fromHtml(title));
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          // Every result without RESULT_OK is ignored; the handled cases read extras from data, so
          // the returning screen is expected to send an Intent back.
          if (resultCode == RESULT_OK) {
               switch (requestCode) {
                    case 124:
                         // Code 124 reloads the current page only when the returned "delete" flag
                         // is true.
                         if (data.getBooleanExtra("delete", false)) {
                              detailView.getAlbumItemList().reloadCurrentPage();
                         }
                         break;
                    case 1:
                         // Code 1 updates both the header text and the view's stored title so the
                         // two stay in step.
                         titleText.setText(data.getStringExtra("title"));
                         detailView.setAlbumItemListTitle(data.getStringExtra("title"));
                         break;
                    case 2:
                         String desc = data.getStringExtra("desc");
                         // A missing or empty description is ignored and the previous one stays,
                         // both on screen and in the view.
                         if (desc != null && desc.length() > 0) {
                              detailView.getAlbumItemList().getDescText().setText(desc);
                              detailView.setAlbumItemListDesc(desc);
                         }
                         break;
                    case 10:
                         detailView.sendComment();
                         break;
                    case 11:
                         detailView.getAlbumItemList().reloadCurrentPage();
                         break;
                    case 13:
                         detailView.likeAlbum();
                         break;                    
               }
          }
     }

     @Override
     public void onBackPressed() {
          // While the bar is shown, a back press only hides it; the next press leaves the screen.
          if (detailView.isBarShown()) {
               detailView.hideBar();
          } else {
               super.onBackPressed();
          }
     }

     @Override
     public void onClick(View view) {
          switch (view.getId()) {
               case R.id.album_detailpage_backbutton:
                    this.finish();
                    break;
          }
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          x.a(AlbumDetailActivity.class.getName(), "专辑详情");
          setContentView(R.layout.album_detailpage);
          detailView = (AlbumDetailView) this.findViewById(R.id.album_detailpage_view);
          backButton = (Button) this.findViewById(R.id.album_detailpage_backbutton);
          titleText = (TextView) this.findViewById(R.id.album_detailpage_titletv);
          backButton.setOnClickListener(this);
          Intent intent = getIntent();
          // With a "loader" name, the cache is moved to the given page and index, each defaulting
          // to 1, and its current item supplies the album and user ids.
          if (intent.getStringExtra("loader") != null) {
               ListDataCache loader = ListDataCache.getInstance(intent.getStringExtra("loader"));
               int pos = intent.getIntExtra("index", 1);
               int page = intent.getIntExtra("page", 1);
               loader.setPosition(page, pos);
               Album album = loader.getCurrentItem();
               detailView.setAlbumIds(album.albumId, album.uid);
          } else {
               detailView.setAlbumIds(intent.getStringExtra("aid"), intent.getStringExtra("uid"));
          }
     }

     @Override
     protected void onDestroy() {
          // release is skipped when the view was never bound.
          if (detailView != null) {
               detailView.release();
          }
          x.c(AlbumDetailActivity.class.getName());
          super.onDestroy();
     }

     @Override
     protected void onResume() {
          x.a(AlbumDetailActivity.class.getName());
          super.onResume();
     }

     @Override
     protected void onStop() {
          x.b(AlbumDetailActivity.class.getName());
          super.onStop();
     }
}
