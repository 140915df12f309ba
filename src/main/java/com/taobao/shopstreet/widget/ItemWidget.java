/*
 * Displays one item's detail in a scroll view. bindItem fills title, price, follower count,
 * announcement and tag from an ItemDetailResult; when the result reports failure, it hides the
 * main layout and shows the hint instead. The picture is requested through an ImageGroupImp that
 * calls back feedImage, which takes the image from ImagePool, sizes the view to the picture's
 * aspect ratio and shows it. releaseImage returns the pool handle and destroys the group, and
 * resetView restores the placeholder state.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ItemDetailResult;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;

/**
 * 宝贝展示模块.
 */
public class ItemWidget extends ScrollView implements View.OnClickListener, ImageListener {
	
	private View mainLayout;
	private ImageView itemImage;
	private TextView titleText, wishPriceText, followNumText, declarText, tagText, hintText;
	private ItemDetailResult itemInfo;
	private ArrayList<String> images;
	private ArrayList<ImageView> imageViews;
	/**
	 * Pool handle from the latest feedImage call, kept so that releaseImage can return it.
	 */
	private ImageHandler imageHandler;
	private ImageGroupImp imageGroup;
	
	public ItemWidget(Context context, ItemDetailResult info) {
		super(context);
		itemInfo = info;
		initView(context);
		bindItem();
	}	
	
	public ItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// itemInfo is still null here, so bindItem shows nothing until setItemInfo is called.
		bindItem();
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_widget, null);
		mainLayout = view.findViewById(R.id.item_widget_mainlayout);
		itemImage = (ImageView) view.findViewById(R.id.item_widget_itemimage);
		titleText = (TextView) view.findViewById(R.id.item_widget_title);
		wishPriceText = (TextView) view.findViewById(R.id.item_widget_wishprice);
		followNumText = (TextView) view.findViewById(R.id.item_widget_follownum);
		declarText = (TextView) view.findViewById(R.id.item_widget_declar);
		tagText = (TextView) view.findViewById(R.id.item_widget_tagtext);
		hintText = (TextView) view.findViewById(R.id.item_widget_hinttext);
		declarText.setOnClickListener(this);
		titleText.setOnClickListener(this);
		// The selected flag records whether the text is expanded; onClick flips it.
		declarText.setSelected(false);
		titleText.setSelected(false);
		view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(view);
	}
	
	private void bindItem() {
		if (itemInfo != null) {
			if (!itemInfo.isSuccess()) {
				mainLayout.setVisibility(View.GONE);
				hintText.setVisibility(View.VISIBLE);
			} else {
				// One URL and one view are registered at matching positions, so feedImage's index
				// selects the view for that URL.
				imageGroup = new ImageGroupImp("detail_item_for1212", ShopStreetApp.instance, 1, 1);
				imageGroup.setImageListener(this);
				images = new ArrayList<String>();
				imageViews = new ArrayList<ImageView>();
				images.add(itemInfo.picUrl);
				imageViews.add(itemImage);
				imageGroup.setURIList(images);
				imageGroup.start();
				titleText.setText(Html.fromHtml(itemInfo.title));
				wishPriceText.setText(itemInfo.promotionPrice);
				followNumText.setText(itemInfo.attention + "人关注");
				declarText.setText(itemInfo.announce);
				// The tag is shown only for a non-null, non-empty name.
				if (itemInfo.tagName != null && itemInfo.tagName.length() != 0) {
					tagText.setText(itemInfo.tagName);
					tagText.setVisibility(View.VISIBLE);
				} else {
					tagText.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void setItemImageParams(Drawable drawable) {
		// Height keeps the picture's aspect ratio at the screen width minus 20 dp. For example,
		// 720 px at density 2 gives 680, and a 400x300 picture then gets 510 px.
		int height = (((int) ((ShopStreetApp.screenWidth - 20 * ShopStreetApp.screenDensity)))
				* drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();
		ViewGroup.LayoutParams params = itemImage.getLayoutParams();
		// Edits the existing layout params in place; nothing is set if the view has none.
		if (params != null) {
			params.height = height;
		}
	}
	
	/**
	 * 重置宝贝模块
	 */
	public void resetView() {
		mainLayout.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.GONE);
		// Undoes the height set by setItemImageParams, so the placeholder gets its natural size.
		itemImage.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		itemImage.setImageResource(R.drawable.detail_default);
		invalidate();
	}	

	
	/**
	 * 释放图片资源
	 */
	public void releaseImage() {
		if (imageHandler != null) {
			ImagePool.instance().releaseImageHandler(imageHandler);
			// Set to null after release, so a second call skips the pool.
			imageHandler = null;
		}
		if (imageGroup != null) {
			imageGroup.destroy();
		}
	}

	
	/**
	 * 获得宝贝信息
	 * 
	 * @return 宝贝信息
	 */
	public ItemDetailResult getItemInfo() {
		return itemInfo;
	}
	
	/**
	 * 设置宝贝信息
	 * 
	 * @param result 宝贝信息
	 */
	public void setItemInfo(ItemDetailResult result) {
		itemInfo = result;
		bindItem();
	}
	
	/**
	 * 获得宝贝内容摘要
	 * 
	 * @return 摘要文本
	 */
	public TextView getHintText() {
		return hintText;
	}
	
	/**
	 * 获得宝贝模块
	 * 
	 * @return 宝贝模块
	 */
	public View getMainView() {
		return mainLayout;
	}

	@Override
	public void feedImage(int tag, String imageUri,
			int index) {
		imageHandler = ImagePool.instance().getImageHandler(imageUri, 1);
		// A null handle leaves the view as it is.
		if (imageHandler != null) {
			setItemImageParams(imageHandler.getDrawable());
			imageViews.get(index).setImageDrawable(imageHandler.getDrawable());
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.item_widget_title:
			// Tapping switches between up to 100 lines without ellipsis and two lines ending in an
			// ellipsis; declarText below behaves the same way.
			if (!titleText.isSelected()) {
				titleText.setMaxLines(100);
				titleText.setEllipsize(null);
				titleText.setSelected(true);
			} else {
				titleText.setMaxLines(2);
				titleText.setEllipsize(TextUtils.TruncateAt.END);
				titleText.setSelected(false);
			}
			break;
		case R.id.item_widget_declar:
			if (!declarText.isSelected()) {
				declarText.setMaxLines(100);
				declarText.setEllipsize(null);
				declarText.setSelected(true);
			} else {
				declarText.setMaxLines(2);
				declarText.setEllipsize(TextUtils.TruncateAt.END);
				declarText.setSelected(false);
			}
			break;
		}
	}

	@Override
	public void onProgress(String arg0, int arg1, int arg2, String arg3,
			int arg4) {
	}

}
