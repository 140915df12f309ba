/*
 * Hosts a pop-up tab chooser made of two panels (tabPanel and tabPanelHandle), the MainTab view, a
 * frame-animated image and a transparent overlay. Clicking panelContent1 runs showTabs, which
 * gives MainTab the host activity's tab listener and drives tabPanel toward true and the handle
 * toward false. Once tabPanel reports back through b, the overlay fades in, and onAnimationEnd
 * then shows and starts the frame animation. Clicking that image runs hideTabs, which reverses
 * every step. All view fields are set in onCreateView, so other methods expect it to have run.
 */
package com.taobao.shopstreet.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetActivity;
import com.taobao.shopstreet.widget.MainTab;
import com.taobao.shopstreet.widget.TabSelectedListener;

import org.miscwidgets.widget.Panel;

public class NewTabFragment extends Fragment
    implements View.OnClickListener, Animation.AnimationListener, org.miscwidgets.widget.e {

  private Panel tabPanel;
  private Panel tabPanelHandle;
  private MainTab mainTab;
  private ImageView animationView;
  private AnimationDrawable animationDrawable;
  private View transparentArea;
  /**
   * Set true by the b callback and false by the a callback; callers read it through isPanelOpened.
   */
  private boolean panelOpened;

  /**
   * The first flag is the wanted state and the second is passed through unchanged. The
   * two-argument a is called only when a() differs from the wanted state, so asking for the
   * current state does nothing; for example, setPanelState(true, x) while a() is already true
   * makes no call.
   */
  private void setPanelState(boolean paramBoolean1, boolean paramBoolean2) {
    if (this.tabPanel == null)
      return;
    if ((paramBoolean1) && (!this.tabPanel.a()))
      this.tabPanel.a(true, paramBoolean2);
    if ((!paramBoolean1) && (this.tabPanel.a()))
      this.tabPanel.a(false, paramBoolean2);
  }

  /**
   * Same guarded toggle as setPanelState, applied to the handle panel.
   */
  private void setHandleState(boolean paramBoolean1, boolean paramBoolean2) {
    if (this.tabPanelHandle == null)
      return;
    if ((paramBoolean1) && (!this.tabPanelHandle.a()))
      this.tabPanelHandle.a(true, paramBoolean2);
    if ((!paramBoolean1) && (this.tabPanelHandle.a()))
      this.tabPanelHandle.a(false, paramBoolean2);
  }

  /**
   * Dereferences mainTab directly, so it relies on onCreateView having run.
   */
  public void selectTab(int paramInt) {
    this.mainTab.setSelectedTab(paramInt);
  }

  /**
   * Does nothing if the view is not yet created or the listener is null, so the previous listener
   * stays in place.
   */
  public void setTabSelectedListener(TabSelectedListener paramTabSelectedListener) {
    if ((this.mainTab == null) || (paramTabSelectedListener == null))
      return;
    this.mainTab.setOnTabSelectedListener(paramTabSelectedListener);
  }

  public void a(Panel paramPanel) {
    this.panelOpened = false;
  }

  /**
   * The host must be a ShopStreetActivity, or the cast throws. The listener is fetched again on
   * each call, so a changed listener in the activity is picked up.
   */
  public void showTabs(boolean paramBoolean) {
    setTabSelectedListener(((ShopStreetActivity)getActivity()).getTabSelectedListener());
    setPanelState(true, paramBoolean);
    setHandleState(false, paramBoolean);
  }

  public boolean isPanelOpened() {
    return this.panelOpened;
  }

  /**
   * The frame animation is stopped and both overlay views are hidden before the panels change
   * state.
   */
  public void hideTabs() {
    this.animationDrawable.stop();
    this.animationView.setVisibility(View.INVISIBLE);
    this.transparentArea.setVisibility(View.INVISIBLE);
    setPanelState(false, true);
    setHandleState(true, true);
  }

  /**
   * Registering this fragment as the fade-in's listener is what lets onAnimationEnd start the
   * frame animation only after the overlay is fully shown.
   */
  public void b(Panel paramPanel) {
    this.panelOpened = true;
    this.transparentArea.setVisibility(View.VISIBLE);
    Animation localAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
    localAnimation.setAnimationListener(this);
    this.transparentArea.startAnimation(localAnimation);
  }

  public void hideHandle() {
    setHandleState(false, true);
  }

  public void showHandle() {
    setHandleState(true, true);
  }

  public void onAnimationEnd(Animation paramAnimation) {
    this.animationView.setVisibility(View.VISIBLE);
    this.animationDrawable.start();
  }

  public void onAnimationRepeat(Animation paramAnimation) {
  }

  public void onAnimationStart(Animation paramAnimation) {
  }

  public void onClick(View paramView) {
    switch (paramView.getId()) {
    case R.id.panelContent1:
      showTabs(true);
      break;
    case R.id.imageview_animation:
      hideTabs();
    }
  }

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    View localView = paramLayoutInflater.inflate(R.layout.main_tab2, paramViewGroup, false);
    this.tabPanel = ((Panel)localView.findViewById(R.id.tab_panel));
    this.tabPanelHandle = ((Panel)localView.findViewById(R.id.tab_panel_handle));
    // Only tabPanel gets this fragment as its panel listener, so changes to the handle panel never
    // reach a or b.
    this.tabPanel.setOnPanelListener(this);
    this.mainTab = ((MainTab)localView.findViewById(R.id.main_tab));
    this.mainTab.setOnTouchListener(this.mainTab);
    localView.findViewById(R.id.panelContent1).setOnClickListener(this);
    this.animationView = ((ImageView)localView.findViewById(R.id.imageview_animation));
    this.animationView.setImageResource(R.drawable.tab_animation);
    // The cast holds only while tab_animation is an animation-list drawable.
    this.animationDrawable = ((AnimationDrawable)this.animationView.getDrawable());
    this.animationView.setOnClickListener(this);
    this.transparentArea = localView.findViewById(R.id.tab_transparent_area);
    return localView;
  }
}
