/*
 * Builds a tile from a CategoryItem that shows a category picture, an optional big tag picture and
 * six small tag slots, loads them through an image group, and opens ItemBrowser when any picture
 * is tapped. The constructor runs initView, which inflates and sizes the tile, before loadImages,
 * which needs those views and fills imageUrls and imageViews in step. feedImage puts each loaded
 * picture into the view at its position and keeps the pool handler, and releaseImages, run on
 * detach, gives the kept handlers back.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taobao.shopstreet.ItemBrowser;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.connectorhelper.CategoryItem;
import com.taobao.shopstreet.connectorhelper.CategoryTag;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;
import java.util.Iterator;

public class TopicGalleryView extends LinearLayout implements View.OnClickListener, ImageListener {

	private ImageView cat2Image;
	private ImageView cat3Image1;
	private ImageView cat3Image2;
	private ImageView cat3Image3;
	private ImageView cat3Image4;
	private ImageView cat3Image5;
	private ImageView cat3Image6;
	private ImageView bigImage;
	private LinearLayout bottomLayout;
	
	private CategoryItem moduleData;
	private ImageGroupImp imageGroup;
	/**
	 * Picture addresses in load order; index n belongs to imageViews index n.
	 */
	private ArrayList imageUrls;
	/**
	 * Created eagerly so releaseImages can iterate even when moduleData was null.
	 */
	private ArrayList imageHandlers = new ArrayList();
	
	private ArrayList imageViews;
	
	/**
	 * Small tags in source order; index i belongs to cat3Image(i+1). Stays null when moduleData is
	 * null, and onClick checks moduleData before using it.
	 */
	private ArrayList tags;
	/**
	 * When several tags are marked big, the loop keeps the last one.
	 */
	private CategoryTag bigTag;
	
	
	public TopicGalleryView(Context context,CategoryItem moduleData){
		super(context);
		this.moduleData = moduleData;
		initView(context);
		loadImages();
	}
	
	private void initView(Context context){
		// Inflated with no parent, so its fill-parent params are set by hand before it is added.
		View view = LayoutInflater.from(context).inflate(R.layout.tag_module2, null);
		cat2Image = (ImageView) view.findViewById(R.id.tag_module2_cat2_image);
		cat3Image1 = (ImageView) view.findViewById(R.id.tag_module2_cat3_image1);
		cat3Image2 = (ImageView) view.findViewById(R.id.tag_module2_cat3_image2);
		cat3Image3 = (ImageView) view.findViewById(R.id.tag_module2_cat3_image3);
		cat3Image4 = (ImageView) view.findViewById(R.id.tag_module2_cat3_image4);
		cat3Image5 = (ImageView) view.findViewById(R.id.tag_module2_cat3_image5);
		cat3Image6 = (ImageView) view.findViewById(R.id.tag_module2_cat3_image6);
		bigImage = (ImageView) view.findViewById(R.id.tag_module2_cat3_imagebig);
		bottomLayout = (LinearLayout) view.findViewById(R.id.tag_module2_bottom_linear);
		view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.addView(view);
		// Tall tile is 0.724 of the screen width less 20 dp: width 480 at density 1.5 gives (480 -
		// 30) * 0.724 = 325 px, and the short case below gives 218 px.
		int height = (int) ((ShopStreetApp.screenWidth - 20*ShopStreetApp.screenDensity)*0.724);
		// The count includes the big tag; fewer than five tags hides the bottom row and uses the
		// short height, while a null tag list keeps the tall layout.
		if(moduleData != null && moduleData.tags != null && moduleData.tags.size()<5){
			height = (int) ((ShopStreetApp.screenWidth - 20*ShopStreetApp.screenDensity)*0.485);
			bottomLayout.setVisibility(GONE);
		}
		LinearLayout.LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				height);
		// 10 dp on each side, 15 px at density 1.5.
		int margin = (int) (10*ShopStreetApp.screenDensity);
		params.setMargins(margin, margin, margin, margin);
		this.setLayoutParams(params);
		
		// All eight pictures share this listener; onClick tells them apart by view id.
		cat2Image.setOnClickListener(this);
		cat3Image1.setOnClickListener(this);
		cat3Image2.setOnClickListener(this);
		cat3Image3.setOnClickListener(this);
		cat3Image4.setOnClickListener(this);
		cat3Image5.setOnClickListener(this);
		cat3Image6.setOnClickListener(this);
		bigImage.setOnClickListener(this);
	}
	
	private void loadImages(){
		if(moduleData != null){
			imageGroup = new ImageGroupImp("tag_module",ShopStreetApp.instance,1,1);
			imageGroup.setImageListener(this);
			
			imageUrls = new ArrayList();
			imageViews = new ArrayList();
			
			// The category picture always takes position 0.
			imageUrls.add(moduleData.catPic);
			imageViews.add(cat2Image);
			
			tags = new ArrayList();
			ArrayList moduleTags = moduleData.tags;
			if(moduleTags != null)
			for(Iterator it = moduleTags.iterator();it.hasNext();){
				CategoryTag tag = (CategoryTag)it.next();
				if(tag.bigImg){
					bigTag = tag;
				}else{
					tags.add(tag);
				}
			}
			
			// A big tag takes position 1 and pushes the small tags to start at 2; without one they
			// start at 1.
			if(bigTag != null){
				imageUrls.add(bigTag.tagPic);
				imageViews.add(bigImage);
			}
			
			for(int i=0;i<tags.size();i++){
				CategoryTag tag = (CategoryTag) tags.get(i);
				imageUrls.add(tag.tagPic);
				// Seventh and later small tags also map to cat3Image6, which keeps imageViews as
				// long as imageUrls.
				switch(i){
				case 0:
					imageViews.add(cat3Image1);
					break;
				case 1:
					imageViews.add(cat3Image2);
					break;
				case 2:
					imageViews.add(cat3Image3);
					break;
				case 3:
					imageViews.add(cat3Image4);
					break;
				case 4:
					imageViews.add(cat3Image5);
					break;
				case 5:
					imageViews.add(cat3Image6);
					break;
					default:
						imageViews.add(cat3Image6);
				}
				
			}
			
			
			imageGroup.setURIList(imageUrls);
			imageGroup.start();
		}
	}
	
	/**
	 * Drawables are cleared from the views before their handlers go back to the pool, and the list
	 * is emptied so a second call releases no handler twice.
	 */
	public void releaseImages(){
		cat2Image.setImageDrawable(null);
		cat3Image1.setImageDrawable(null);
		cat3Image2.setImageDrawable(null);
		cat3Image3.setImageDrawable(null);
		cat3Image4.setImageDrawable(null);
		cat3Image5.setImageDrawable(null);
		cat3Image6.setImageDrawable(null);
		bigImage.setImageDrawable(null);
		for(Iterator it = imageHandlers.iterator();it.hasNext();){
			ImageHandler temp = (ImageHandler)it.next();
			if(temp != null){
				ImagePool.instance().releaseImageHandler(temp);
			}
		}
		imageHandlers.clear();
		if(imageGroup != null){
			imageGroup.destroy();
		}
	}

	@Override
	public void feedImage(int request, String key, int position) {
		ImageHandler temp = ImagePool.instance().getImageHandler(key, 1);
		// A null handler leaves the view untouched; otherwise position indexes imageViews, so it
		// depends on the group reporting positions in the order imageUrls was built.
		if (temp != null) {
			imageHandlers.add(temp);
			((ImageView)imageViews.get(position)).setImageDrawable(temp.getDrawable());
		}
	}

	@Override
	public void onProgress(String key, int request, int max, String fromWhere,
			int takeTime) {
		
	}
	
	@Override
	public void onClick(View v) {
		// catName and catUrl are always sent; the category picture adds no tagId, and a small tile
		// adds one only if a tag exists at its index, so tapping cat3Image3 with two small tags
		// opens the category alone.
		if(moduleData != null){
			Intent intent = new Intent(getContext(),ItemBrowser.class);
			intent.putExtra("catName",moduleData.catName);
			intent.putExtra("catUrl", moduleData.catUrl);
			switch(v.getId()){
			
			case R.id.tag_module2_cat2_image:
				break;
			case R.id.tag_module2_cat3_image1:
				if(tags.size() > 0 && tags.get(0) != null){
					CategoryTag t = (CategoryTag) tags.get(0);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module2_cat3_image2:
				if(tags.size() > 1 && tags.get(1) != null){
					CategoryTag t = (CategoryTag) tags.get(1);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module2_cat3_image3:
				if(tags.size() > 2 && tags.get(2) != null){
					CategoryTag t = (CategoryTag) tags.get(2);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module2_cat3_image4:
				if(tags.size() > 3 && tags.get(3) != null){
					CategoryTag t = (CategoryTag) tags.get(3);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module2_cat3_image5:
				if(tags.size() > 4 && tags.get(4) != null){
					CategoryTag t = (CategoryTag) tags.get(4);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module2_cat3_imagebig:
				if(bigTag != null){
					intent.putExtra("tagId", bigTag.tagId);
				}
				break;
			case R.id.tag_module2_cat3_image6:
				if(tags.size() > 5 && tags.get(5) != null){
					CategoryTag t = (CategoryTag) tags.get(5);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			}
			
			getContext().startActivity(intent);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Leaving the window hands the pictures back to the pool.
		super.onDetachedFromWindow();
		releaseImages();
	}
}
