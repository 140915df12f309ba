/*
 * Passes keyboard show and hide events to an optional SoftInputListener, inferring them from
 * changes in this layout's height.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout
{
  private SoftInputListener softInputListener;

  public CustomRelativeLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  // A shrinking height means the soft keyboard appeared, a growing one that it went away.
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);

    // Checking oldh > 0 skips the first size pass, where the old height is 0. An unchanged height
    // fires neither callback.
    if ((paramInt4 > 0) && (paramInt2 < paramInt4))
    {
      if (this.softInputListener != null)
        this.softInputListener.onSoftInputShown();
    }
    else if ((paramInt4 > 0) && (paramInt2 > paramInt4) && 
      (this.softInputListener != null))
      this.softInputListener.onSoftInputHidden();
  }

  public void setSoftInputListener(SoftInputListener paramSoftInputListener)
  {
    this.softInputListener = paramSoftInputListener;
  }
}
