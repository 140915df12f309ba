/*
 * Shows one category module as a category picture, up to six small tag pictures and one big tag
 * picture, and opens ItemBrowser with the module's category and the tapped tag. The constructor
 * inflates and sizes the layout, then loadImages fills parallel URL and ImageView lists and starts
 * an ImageGroupImp. Its feedImage callbacks use groupIndex to pick the view for each drawable.
 * Detaching from the window calls recycle, which clears the images and releases every handler
 * collected so far.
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

/**
 * 类目标签模块View
 * 
 */

public class TagModuleView extends LinearLayout implements View.OnClickListener, ImageListener {

    private ImageView cat2Image;
    private ImageView cat3Image1, cat3Image2, cat3Image3, cat3Image4, cat3Image5, cat3Image6;
    private ImageView cat3ImageBig;
    private LinearLayout bottomLinear;
    private ImageGroupImp imageGroup;
    /**
     * uriList and imageViews run in parallel: the picture at index i of uriList is shown in
     * imageViews at index i.
     */
    private ArrayList uriList;
    /**
     * Every ImageHandler received in feedImage is kept here so that recycle can release it to the
     * ImagePool.
     */
    private ArrayList imageHandlers = new ArrayList();
    private ArrayList imageViews;

    /**
     * Holds the tags that are not big, in module order; the tag at index i belongs to
     * cat3Image(i+1).
     */
    private ArrayList tags;
    /**
     * If several tags have bigImg set, the loop keeps the last one.
     */
    private CategoryTag bigTag;
    private CategoryItem module;

    public TagModuleView(Context context, CategoryItem m) {
        super(context);
        this.module = m;
        initViews(context);
        //初始化图片
        loadImages();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View child = inflater.inflate(R.layout.tag_module1, null);
        cat2Image = (ImageView) child.findViewById(R.id.tag_module1_cat2_image);
        cat3Image1 = (ImageView) child.findViewById(R.id.tag_module1_cat3_image1);
        cat3Image2 = (ImageView) child.findViewById(R.id.tag_module1_cat3_image2);
        cat3Image3 = (ImageView) child.findViewById(R.id.tag_module1_cat3_image3);
        cat3Image4 = (ImageView) child.findViewById(R.id.tag_module1_cat3_image4);
        cat3Image5 = (ImageView) child.findViewById(R.id.tag_module1_cat3_image5);
        cat3Image6 = (ImageView) child.findViewById(R.id.tag_module1_cat3_image6);
        cat3ImageBig = (ImageView) child.findViewById(R.id.tag_module1_cat3_imagebig);
        bottomLinear = (LinearLayout) child.findViewById(R.id.tag_module1_bottom_linear);

        //child沾满父容器
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        child.setLayoutParams(lp);
        addView(child);

        // Height is a fraction of the screen width minus 20dp of side margins. Example: width 720
        // and density 2 give (720 - 40) * 0.724 = 492.32, so 492 px.
        int h = (int) ((ShopStreetApp.screenWidth - (float)20* ShopStreetApp.screenDensity) * 0.724);
        //个别模块只有4个tag图片，需要特殊处理
        if (module != null && module.tags != null && module.tags.size() < 5) {
            h = (int) ((ShopStreetApp.screenWidth - (float)20 *ShopStreetApp.screenDensity) * 0.485);
            bottomLinear.setVisibility(View.GONE);
        }
        LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT, h);
        // Ten dp on each side matches the 20dp taken off the width above.
        int margin = (int)(10 * ShopStreetApp.screenDensity);
        lp1.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp1);

        // All eight images share this click listener, and onClick tells them apart by view id.
        cat2Image.setOnClickListener(this);
        cat3Image1.setOnClickListener(this);
        cat3Image2.setOnClickListener(this);
        cat3Image3.setOnClickListener(this);
        cat3Image4.setOnClickListener(this);
        cat3Image5.setOnClickListener(this);
        cat3Image6.setOnClickListener(this);
        cat3ImageBig.setOnClickListener(this);
    }

    private void loadImages() {
        //开始填充数据，包括图片url和对应的ImageView
        if (module != null) {
            imageGroup = new ImageGroupImp("tag_module", ShopStreetApp.instance, 1, 1);
            imageGroup.setImageListener(this);
            uriList = new ArrayList();
            imageViews = new ArrayList();
            //加载类目图片
            uriList.add(module.catPic);
            imageViews.add(cat2Image);
            //加载小图标签
            tags = new ArrayList();
            if (module.tags != null) {
                for (CategoryTag t : (ArrayList<CategoryTag>) module.tags) {
                    if (t.bigImg) {
                        bigTag = t;
                    } else {
                        tags.add(t);
                    }
                }
            }
            // A big tag, when present, takes index 1, which shifts the small tags to start at
            // index 1 or 2 in both lists.
            if (bigTag != null) {
                uriList.add(bigTag.tagPic);
                imageViews.add(cat3ImageBig);
            }
            for (int i = 0; i < tags.size(); i++) {
                uriList.add(((CategoryTag) tags.get(i)).tagPic);
                // A seventh or later tag also maps to cat3Image6, so several URLs can target that
                // one view.
                switch (i) {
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
                    break;
                }
            }
            // The group starts only after both lists are complete, because feedImage reads
            // imageViews by index.
            imageGroup.setURIList(uriList);
            imageGroup.start();
        }
    }

    /**
     * Clears every drawable, then releases each collected handler and empties the list, so a
     * second call releases nothing again. imageGroup exists only when the module was non-null,
     * hence the null check.
     */
    public void recycle() {
        cat2Image.setImageDrawable(null);
        cat3Image1.setImageDrawable(null);
        cat3Image2.setImageDrawable(null);
        cat3Image3.setImageDrawable(null);
        cat3Image4.setImageDrawable(null);
        cat3Image5.setImageDrawable(null);
        cat3Image6.setImageDrawable(null);
        cat3ImageBig.setImageDrawable(null);

        for (Object h : imageHandlers) {
            if (h != null) {
                ImageHandler handler = (ImageHandler) h;
                ImagePool.instance().releaseImageHandler(handler);
            }
        }
        imageHandlers.clear();
        if (imageGroup != null) {
            imageGroup.destroy();
        }
    }

    @Override
    public void feedImage(int key, String url, int groupIndex) {
        // A null handler is skipped, and its view keeps no image. groupIndex must be a valid index
        // into imageViews as built in loadImages.
        ImageHandler handler = ImagePool.instance().getImageHandler(url, 1);
        if (handler != null) {
            imageHandlers.add(handler);
            ImageView iv = ((ImageView) imageViews.get(groupIndex));
            iv.setImageDrawable(handler.getDrawable());
        }
    }

    @Override
    public void onProgress(String uri, int progress, int key, String url, int groupIndex) {
    }

    @Override
    public void onClick(View view) {
        // With a null module, clicks do nothing; tags is also null in that case, so this check
        // keeps the switch from reading it.
        if (module != null) {
            Intent intent = new Intent(getContext(), ItemBrowser.class);
            intent.putExtra("catName", module.catName);
            intent.putExtra("catUrl", module.catUrl);
            // A tagId is added only when the tapped slot has a tag. cat2Image, or a slot beyond
            // the tag count, opens ItemBrowser with just catName and catUrl.
            switch (view.getId()) {
            //点击小图标签
            case R.id.tag_module1_cat3_image1:
                if (tags.size() > 0 && tags.get(0) != null) {
                    intent.putExtra("tagId", ((CategoryTag) tags.get(0)).tagId);
                }
                break;
            case R.id.tag_module1_cat3_image2:
                if (tags.size() > 1 && tags.get(1) != null) {
                    intent.putExtra("tagId", ((CategoryTag) tags.get(1)).tagId);
                }
                break;
            case R.id.tag_module1_cat3_image3:
                if (tags.size() > 2 && tags.get(2) != null) {
                    intent.putExtra("tagId", ((CategoryTag) tags.get(2)).tagId);
                }
                break;
            case R.id.tag_module1_cat3_image4:
                if (tags.size() > 3 && tags.get(3) != null) {
                    intent.putExtra("tagId", ((CategoryTag) tags.get(3)).tagId);
                }
                break;
            case R.id.tag_module1_cat3_image5:
                if (tags.size() > 4 && tags.get(4) != null) {
                    intent.putExtra("tagId", ((CategoryTag) tags.get(4)).tagId);
                }
                break;
            case R.id.tag_module1_cat3_image6:
                if (tags.size() > 5 && tags.get(5) != null) {
                    intent.putExtra("tagId", ((CategoryTag) tags.get(5)).tagId);
                }
                break;
            case R.id.tag_module1_cat3_imagebig:
                if (bigTag != null) {
                    intent.putExtra("tagId", bigTag.tagId);
                }
                break;
            default:
                break;
            }

            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // loadImages runs only from the constructor, so after this recycle the images stay empty
        // even if the view is attached again.
        recycle();
    }

}
