/*
 * Builds the personal settings screen by binding each button to its own listener object, which
 * receives this activity. The push row is drawn from the value PushReceiver.isPushEnabled returns
 * when the activity is created. The background and the side on which pushIcon sits together encode
 * that flag. onResume, onPause and onDestroy each pass the class name to a matching x call before
 * delegating to the superclass.
 */
package com.taobao.shopstreet.messagecenter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.taobao.shopstreet.PushReceiver;
import com.taobao.shopstreet.R;
import com.taobao.statistic.x;

public class MessageCenterSettingsActivity extends Activity
{
  private Button goBackButton;
  private Button clearCacheButton;
  ImageView pushWidget;
  Button pushSwitcher;
  boolean pushEnabled;
  Drawable pushIcon;
  private Button feedbackButton;
  private Button aboutButton;
  private Button copyrightButton;
  private Button exitButton;

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    x.a(MessageCenterSettingsActivity.class.getName(), "个人设置");
    setContentView(R.layout.v2_messagecenter_settings);
    this.goBackButton = ((Button)findViewById(R.id.mc_goback));
    this.goBackButton.setOnClickListener(new SettingsBackListener(this));
    this.clearCacheButton = ((Button)findViewById(R.id.clear_cache));
    this.clearCacheButton.setOnClickListener(new ClearCacheListener(this));
    this.pushWidget = ((ImageView)findViewById(R.id.push_widget));
    this.pushSwitcher = ((Button)findViewById(R.id.push_switcher));
    this.pushIcon = getResources().getDrawable(R.drawable.setup_button2);
    // setCompoundDrawables draws only inside a drawable's existing bounds, so the bounds are set
    // here to the icon's minimum size. Without this, the icon would not appear.
    this.pushIcon.setBounds(0, 0, this.pushIcon.getMinimumWidth(), this.pushIcon.getMinimumHeight());
    // pushEnabled is read once here, so the row reflects the push state at creation time only,
    // unless something else later changes this field.
    this.pushEnabled = PushReceiver.isPushEnabled();

    // Enabled shows setup_buttonbg1 with the icon on the right. Disabled shows setup_buttonbg2
    // with the icon on the left.
    if (pushEnabled)
    {
      this.pushWidget.setBackgroundResource(R.drawable.setup_buttonbg1);
      this.pushSwitcher.setCompoundDrawables(null, null, this.pushIcon, null);
    }
    else
    {
      this.pushWidget.setBackgroundResource(R.drawable.setup_buttonbg2);
      this.pushSwitcher.setCompoundDrawables(this.pushIcon, null, null, null);
    }

    this.pushSwitcher.setOnClickListener(new PushSwitchListener(this));
    this.feedbackButton = ((Button)findViewById(R.id.message_center_feedback));
    this.feedbackButton.setOnClickListener(new FeedbackListener(this));
    this.aboutButton = ((Button)findViewById(R.id.message_center_about));
    this.aboutButton.setOnClickListener(new AboutListener(this));
    this.copyrightButton = ((Button)findViewById(R.id.message_center_copyright));
    this.copyrightButton.setOnClickListener(new CopyrightListener(this));
    this.exitButton = ((Button)findViewById(R.id.message_center_exit));
    this.exitButton.setOnClickListener(new ExitListener(this));
  }

  protected void onDestroy()
  {
    x.c(MessageCenterSettingsActivity.class.getName());
    super.onDestroy();
  }

  protected void onPause()
  {
    x.b(MessageCenterSettingsActivity.class.getName());
    super.onPause();
  }

  protected void onResume()
  {
    x.a(MessageCenterSettingsActivity.class.getName());
    super.onResume();
  }
}
