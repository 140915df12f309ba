/*
 * Shows a category tile from a CategoryItem with the tag_module3 layout: a category picture, an
 * optional big tag picture and six small tag slots, each opening ItemBrowser on a tap. initView
 * inflates and sizes the tile first, because loadImages then pairs each picture address with one
 * of those views. The image group loads the list and calls feedImage per picture, which keeps
 * every non-null pool handler so releaseImages, called on detach, can return them and destroy the
 * group.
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

public class TopicWideView extends LinearLayout  implements View.OnClickListener, ImageListener{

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
	 * Parallel to imageViews: the picture at index n is shown in imageViews[n].
	 */
	private ArrayList imageUrls;
	/**
	 * Never null, so releaseImages can iterate even before any picture arrives.
	 */
	private ArrayList imageHandlers = new ArrayList();
	
	private ArrayList imageViews;
	
	/**
	 * Non-big tags in source order, with tag i shown in cat3Image(i+1); null when there is no
	 * moduleData.
	 */
	private ArrayList tags;
	/**
	 * Only one big tag is kept; a later big tag replaces an earlier one.
	 */
	private CategoryTag bigTag;
	
	public TopicWideView(Context context,CategoryItem moduleData){
		super(context);
		this.moduleData = moduleData;
		initView(context);
		loadImages();
	}
	
	private void initView(Context context){
		// No parent is given, so fill-parent params are attached by hand before addView.
		View view = LayoutInflater.from(context).inflate(R.layout.tag_module3, null);
		cat2Image = (ImageView) view.findViewById(R.id.tag_module3_cat2_image);
		cat3Image1 = (ImageView) view.findViewById(R.id.tag_module3_cat3_image1);
		cat3Image2 = (ImageView) view.findViewById(R.id.tag_module3_cat3_image2);
		cat3Image3 = (ImageView) view.findViewById(R.id.tag_module3_cat3_image3);
		cat3Image4 = (ImageView) view.findViewById(R.id.tag_module3_cat3_image4);
		cat3Image5 = (ImageView) view.findViewById(R.id.tag_module3_cat3_image5);
		cat3Image6 = (ImageView) view.findViewById(R.id.tag_module3_cat3_image6);
		bigImage = (ImageView) view.findViewById(R.id.tag_module3_cat3_imagebig);
		bottomLayout = (LinearLayout) view.findViewById(R.id.tag_module3_bottom_linear);
		view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.addView(view);
		// Tall height is (screenWidth - 20 dp) * 0.724; at width 720 and density 2 that is (720 -
		// 40) * 0.724 = 492 px, while the short factor 0.485 gives 329 px.
		int height = (int) ((ShopStreetApp.screenWidth - 20*ShopStreetApp.screenDensity)*0.724);
		// Big and small tags are counted together: four or fewer hide the bottom row and shrink
		// the tile, and a null list keeps it tall.
		if(moduleData != null && moduleData.tags != null && moduleData.tags.size()<5){
			height = (int) ((ShopStreetApp.screenWidth - 20*ShopStreetApp.screenDensity)*0.485);
			bottomLayout.setVisibility(GONE);
		}
		LinearLayout.LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				height);
		// 10 dp margins on every side, 20 px at density 2.
		int margin = (int) (10*ShopStreetApp.screenDensity);
		params.setMargins(margin, margin, margin, margin);
		this.setLayoutParams(params);
		
		// One listener for every picture; onClick branches on the view id.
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
			
			// Position 0 is always the category picture.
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
			
			// When present the big picture is position 1, so small tags begin at 2; otherwise they
			// begin at 1.
			if(bigTag != null){
				imageUrls.add(bigTag.tagPic);
				imageViews.add(bigImage);
			}
			
			for(int i=0;i<tags.size();i++){
				CategoryTag tag = (CategoryTag) tags.get(i);
				imageUrls.add(tag.tagPic);
				// Indexes past 5 reuse cat3Image6 so each address still has a view at the same
				// position.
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
	 * Views drop their drawables first, then each handler goes back to the pool and the list is
	 * emptied, so calling twice releases nothing again.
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
		// Handlers that come back null are neither kept nor shown; position is read as an index
		// into imageViews, matching the order of imageUrls.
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
		// Every tap sends catName and catUrl; the category picture sends no tagId, and a small
		// tile sends one only if that slot has a tag, so with three small tags cat3Image5 opens
		// the category without a tag.
		if(moduleData != null){
			Intent intent = new Intent(getContext(),ItemBrowser.class);
			intent.putExtra("catName",moduleData.catName);
			intent.putExtra("catUrl", moduleData.catUrl);
			switch(v.getId()){
			
			case R.id.tag_module3_cat2_image:
				break;
			case R.id.tag_module3_cat3_image1:
				if(tags.size() > 0 && tags.get(0) != null){
					CategoryTag t = (CategoryTag) tags.get(0);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module3_cat3_image2:
				if(tags.size() > 1 && tags.get(1) != null){
					CategoryTag t = (CategoryTag) tags.get(1);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module3_cat3_image3:
				if(tags.size() > 2 && tags.get(2) != null){
					CategoryTag t = (CategoryTag) tags.get(2);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module3_cat3_image4:
				if(tags.size() > 3 && tags.get(3) != null){
					CategoryTag t = (CategoryTag) tags.get(3);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module3_cat3_imagebig:
				if(bigTag != null){
					intent.putExtra("tagId", bigTag.tagId);
				}
				break;
			case R.id.tag_module3_cat3_image5:
				if(tags.size() > 4 && tags.get(4) != null){
					CategoryTag t = (CategoryTag) tags.get(4);
					intent.putExtra("tagId", t.tagId);
				}
				break;
			case R.id.tag_module3_cat3_image6:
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
		// Detaching releases all pictures and destroys the image group.
		super.onDetachedFromWindow();
		releaseImages();
	}
}
