/*
 * Builds the head of an activity page from one ActivityInfo. The layout is inflated into this view
 * and filled with the name, the detail rendered from HTML and the comment count. A one-picture
 * ImageGroupImp then loads the picture, and its feedImage callback takes the pool's ImageHandler
 * for the URL and shows its drawable. That handler is kept so getActivityImage can hand the
 * drawable out and release can give it back to ImagePool. release also destroys the group and
 * nulls both fields, so a second call does nothing.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.ActivityInfo;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;

/**
 * The head of an activity's page, above its comments: name, picture, text and comment count.
 */
public class ActivityHeaderView extends LinearLayout implements ImageListener {
	private final ActivityInfo activityInfo;
	private final ImageView imageView;
	private final TextView commentNumView;
	private ImageGroupImp imageGroup;
	private ImageHandler imageHandler;

	public ActivityHeaderView(Context context, ActivityInfo info) {
		super(context);
		activityInfo = info;
		// With this view as the root, the inflater attaches the layout's views to this
		// LinearLayout and returns this view, so the lookups below search its new children.
		View v = LayoutInflater.from(context).inflate(R.layout.activity_header, this);
		imageView = (ImageView) v.findViewById(R.id.activity_header_image);
		commentNumView = (TextView) v.findViewById(R.id.activity_header_comment_num);
		((TextView) v.findViewById(R.id.activity_header_name)).setText(info.name);
		((TextView) v.findViewById(R.id.activity_header_detail)).setText(Html.fromHtml(info.detail));
		// Runs after commentNumView is assigned, since it writes into that view.
		updateCommentCount();

		// The group gets a one-entry list, so feedImage is only ever called for info.pic.
		ArrayList uris = new ArrayList();
		uris.add(info.pic);
		imageGroup = new ImageGroupImp("activity_header", ShopStreetApp.instance, 1, 0);
		imageGroup.setImageListener(this);
		imageGroup.setURIList(uris);
		imageGroup.start();
	}

	/** The activity's picture once it has loaded, else null. */
	public Drawable getActivityImage() {
		return imageHandler == null ? null : imageHandler.getDrawable();
	}

	public void updateCommentCount() {
		// The number comes first and the comment string follows, e.g. a count of 12 shows as "12"
		// and then that string; call again after activityInfo.commentCount changes.
		commentNumView.setText(activityInfo.commentCount + getResources().getString(R.string.comment));
	}

	/**
	 * Both fields are nulled after use, so calling release twice, or before any picture has
	 * arrived, is harmless.
	 */
	public void release() {
		if (imageGroup != null) {
			imageGroup.destroy();
			imageGroup = null;
		}
		if (imageHandler != null) {
			ImagePool.instance().releaseImageHandler(imageHandler);
			imageHandler = null;
		}
	}

	@Override
	public void feedImage(int index, String url, int status) {
		// The handler is looked up by the URL the group reports; when the pool has none, the
		// layout's own image stays in place.
		imageHandler = ImagePool.instance().getImageHandler(url, 0);
		if (imageHandler != null) {
			imageView.setImageDrawable(imageHandler.getDrawable());
		}
	}

	@Override
	public void onProgress(String tag, int loaded, int total, String url, int index) {
	}
}
