/*
 * Draws a six-tab circular menu and hit-tests touches against fixed rectangles laid out for a 640
 * px wide design. scale maps design units to screen pixels, and bitmapScale maps the background
 * bitmap's width to the screen. Touches change selectedTab and redraw. The listener fires only
 * when the finger lifts on the same tab it highlighted.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

public class MainTab extends View
  implements View.OnTouchListener
{
  /**
   * Equal to screen width / 640; for example, a 480 px screen gives 0.75.
   */
  private float scale;
  private float bitmapScale;
  private int selectedTab;
  private TabSelectedListener tabSelectedListener;

  public MainTab(Context paramContext)
  {
    super(paramContext);
    init();
  }

  public MainTab(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    init();
  }

  public MainTab(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    init();
  }

  // Maps a touch point, scaled back to the 640px design width, to a tab index or -1.
  private int hitTestTab(float paramFloat1, float paramFloat2)
  {
    float f1 = paramFloat1 / this.scale;
    float f2 = paramFloat2 / this.scale;

    if ((f1 >= 80.0F) && (f1 <= 210.0F)) {
      if ((f2 >= 140.0F) && (f2 <= 290.0F))
        return 1;
      if ((f2 >= 350.0F) && (f2 <= 500.0F)) {
        return 2;
      }
    }
    if ((f1 >= 255.0F) && (f1 <= 385.0F)) {
      if ((f2 >= 435.0F) && (f2 <= 580.0F))
        return 3;
      if ((f2 >= 50.0F) && (f2 <= 195.0F)) {
        return 6;
      }
    }
    if ((f1 >= 430.0F) && (f1 <= 560.0F)) {
      if ((f2 >= 350.0F) && (f2 <= 495.0F))
        return 4;
      if ((f2 >= 140.0F) && (f2 <= 295.0F)) {
        return 5;
      }
    }
    return -1;
  }

  private void init() {
    this.scale = (ShopStreetApp.screenWidth / 640.0F);

    Bitmap localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_main_tab);
    // Decodes the background only to read its width, then recycles it at once.
    this.bitmapScale = ((float) ShopStreetApp.screenWidth / localBitmap.getWidth());
    localBitmap.recycle();
  }

  private void drawBackground(Canvas paramCanvas, Matrix paramMatrix)
  {
    drawTabIcon(paramCanvas, paramMatrix, 0.0F, 0.0F, R.drawable.bg_main_tab);
    drawTabIcon(paramCanvas, paramMatrix, 20.0F, 20.0F, R.drawable.bg2_main_tab);
  }

  /**
   * postScale comes before postTranslate, so the offset is scaled by scale alone and not by
   * bitmapScale. reset then clears the shared matrix for the next icon. The bitmap is decoded
   * again on every call, which happens on every draw.
   */
  private void drawTabIcon(Canvas paramCanvas, Matrix paramMatrix, float paramFloat1, float paramFloat2, int paramInt)
  {
    Bitmap localBitmap = BitmapFactory.decodeResource(getResources(), paramInt);
    paramMatrix.postScale(this.bitmapScale, this.bitmapScale);
    paramMatrix.postTranslate(this.scale * paramFloat1, this.scale * paramFloat2);
    paramCanvas.drawBitmap(localBitmap, paramMatrix, null);
    paramMatrix.reset();
  }

  /**
   * Each tab draws either its selected or its plain icon at its own origin. The logo is drawn
   * last, so it sits on top.
   */
  private void drawTabIcons(Canvas paramCanvas, Matrix paramMatrix)
  {
    if (this.selectedTab == 1)
      drawTabIcon(paramCanvas, paramMatrix, 29.0F, 67.0F, R.drawable.icon_shopping_selected);
    else {
      drawTabIcon(paramCanvas, paramMatrix, 86.0F, 148.0F, R.drawable.icon_shopping);
    }
    if (this.selectedTab == 2)
      drawTabIcon(paramCanvas, paramMatrix, 29.0F, 320.0F, R.drawable.icon_activity_selected);
    else {
      drawTabIcon(paramCanvas, paramMatrix, 86.0F, 363.0F, R.drawable.icon_activity);
    }
    if (this.selectedTab == 3)
      drawTabIcon(paramCanvas, paramMatrix, 174.0F, 391.0F, R.drawable.icon_myhome_selected);
    else {
      drawTabIcon(paramCanvas, paramMatrix, 262.0F, 445.0F, R.drawable.icon_myhome);
    }
    if (this.selectedTab == 4)
      drawTabIcon(paramCanvas, paramMatrix, 361.0F, 320.0F, R.drawable.icon_message_selected);
    else {
      drawTabIcon(paramCanvas, paramMatrix, 436.0F, 362.0F, R.drawable.icon_message);
    }
    if (this.selectedTab == 5)
      drawTabIcon(paramCanvas, paramMatrix, 360.0F, 66.0F, R.drawable.icon_theme_selected);
    else {
      drawTabIcon(paramCanvas, paramMatrix, 436.0F, 149.0F, R.drawable.icon_theme);
    }
    if (this.selectedTab == 6)
      drawTabIcon(paramCanvas, paramMatrix, 172.0F, 29.0F, R.drawable.icon_show_selected);
    else {
      drawTabIcon(paramCanvas, paramMatrix, 260.0F, 54.0F, R.drawable.icon_show);
    }
    drawTabIcon(paramCanvas, paramMatrix, 239.0F, 238.0F, R.drawable.icon_logo);
  }

  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);

    Matrix localMatrix = new Matrix();
    drawBackground(paramCanvas, localMatrix);
    drawTabIcons(paramCanvas, localMatrix);
  }

  protected void onMeasure(int paramInt1, int paramInt2)
  {
    // Ignores the measure specs: width is always the screen width and height is 644 design units,
    // for example 483 px at scale 0.75.
    setMeasuredDimension(ShopStreetApp.screenWidth, (int)(644.0F * this.scale));
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();

    switch (paramMotionEvent.getAction()) {
    // A down press outside every tab returns false, so this listener gets no further events from
    // that gesture.
    case 0:
      if (hitTestTab(f1, f2) != -1)
      {
        this.selectedTab = hitTestTab(f1, f2);
        invalidate();
        break;
      }
      return false;
    case 1:
      int i = hitTestTab(f1, f2);
      // A drag from tab 2 onto empty space sets selectedTab to -1 in the move case, so the release
      // fires nothing.
      if ((i != -1) && (i == this.selectedTab) && (this.tabSelectedListener != null)) {
        this.tabSelectedListener.onTabSelected(this.selectedTab);
      }
      break;
    case 2:
      // Moving can set selectedTab to -1, which highlights no icon.
      this.selectedTab = hitTestTab(f1, f2);
      invalidate();
      break;
    default:
      break;
    }
    return true;
  }

  public void setOnTabSelectedListener(TabSelectedListener paramTabSelectedListener) {
    this.tabSelectedListener = paramTabSelectedListener;
  }

  /**
   * Does not call invalidate, so the new highlight appears on the next redraw.
   */
  public void setSelectedTab(int paramInt) {
    this.selectedTab = paramInt;
  }
}
