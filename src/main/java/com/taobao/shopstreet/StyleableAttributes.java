/*
 * Holds styleable tables for seven custom views. Each int[] lists attribute resource ids, and each
 * Name_attr constant is the position of that attribute in its array. That position is the index to
 * pass to a TypedArray obtained from obtainStyledAttributes with that array. An array and its
 * constants must change together; reordering entries without renumbering would read the wrong
 * attributes.
 */
package com.taobao.shopstreet;

/**
 * Wrapper for generated data during compilation.
 */
public final class StyleableAttributes {
    /**
     * Eight entries, indexed 0 to 7 by the CirclePageIndicator_ constants below.
     */
    public static final int[] CirclePageIndicator = {
            0x010100c4, 0x7f010014, 0x7f010016, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c
    };
    public static final int CirclePageIndicator_android_orientation = 0;
    public static final int CirclePageIndicator_centered = 1;
    public static final int CirclePageIndicator_strokeWidth = 2;
    public static final int CirclePageIndicator_fillColor = 3;
    public static final int CirclePageIndicator_pageColor = 4;
    /**
     * Example: after obtainStyledAttributes(attrs, CirclePageIndicator), reading index 5 returns
     * the radius attribute, the sixth id in the array.
     */
    public static final int CirclePageIndicator_radius = 5;
    public static final int CirclePageIndicator_snap = 6;
    public static final int CirclePageIndicator_strokeColor = 7;
    /**
     * The same attribute can sit at different positions in different arrays. The id at
     * CirclePageIndicator index 1 is at index 0 here, so each array's own constants must be used.
     */
    public static final int[] LinePageIndicator = {
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f01001d, 0x7f01001e
    };
    /**
     * centered is 0 here but 1 for CirclePageIndicator.
     */
    public static final int LinePageIndicator_centered = 0;
    public static final int LinePageIndicator_selectedColor = 1;
    public static final int LinePageIndicator_strokeWidth = 2;
    public static final int LinePageIndicator_unselectedColor = 3;
    public static final int LinePageIndicator_lineWidth = 4;
    public static final int LinePageIndicator_gapWidth = 5;
    /**
     * Eight entries for Panel; the Panel_ constants below run 0 to 7 in array order.
     */
    public static final int[] Panel = {
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
    };
    public static final int Panel_animationDuration = 0;
    public static final int Panel_position = 1;
    public static final int Panel_handle = 2;
    public static final int Panel_content = 3;
    public static final int Panel_linearFlying = 4;
    public static final int Panel_weight = 5;
    public static final int Panel_openedHandle = 6;
    public static final int Panel_closedHandle = 7;
    /**
     * Seven entries, indexed 0 to 6 by the PullToRefresh_ constants.
     */
    public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
    };
    public static final int PullToRefresh_ptrAdapterViewBackground = 0;
    public static final int PullToRefresh_ptrHeaderBackground = 1;
    public static final int PullToRefresh_ptrHeaderTextColor = 2;
    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    public static final int PullToRefresh_ptrMode = 4;
    public static final int PullToRefresh_ptrShowIndicator = 5;
    public static final int PullToRefresh_ptrDrawable = 6;
    /**
     * Thirteen entries, indexed 0 to 12; the first two are read through the android_textSize and
     * android_textColor constants.
     */
    public static final int[] TitlePageIndicator = {
            0x01010095, 0x01010098, 0x7f010015, 0x7f01001f,
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
            0x7f010028
    };
    public static final int TitlePageIndicator_android_textSize = 0;
    public static final int TitlePageIndicator_android_textColor = 1;
    /**
     * selectedColor shares one id across arrays: index 2 here, 1 in LinePageIndicator and 0 in
     * UnderlinePageIndicator.
     */
    public static final int TitlePageIndicator_selectedColor = 2;
    public static final int TitlePageIndicator_clipPadding = 3;
    public static final int TitlePageIndicator_footerColor = 4;
    public static final int TitlePageIndicator_footerLineHeight = 5;
    public static final int TitlePageIndicator_footerIndicatorStyle = 6;
    public static final int TitlePageIndicator_footerIndicatorHeight = 7;
    public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 8;
    public static final int TitlePageIndicator_footerPadding = 9;
    public static final int TitlePageIndicator_selectedBold = 10;
    public static final int TitlePageIndicator_titlePadding = 11;
    public static final int TitlePageIndicator_topPadding = 12;
    /**
     * Four entries, indexed 0 to 3.
     */
    public static final int[] UnderlinePageIndicator = {
            0x7f010015, 0x7f010029, 0x7f01002a, 0x7f01002b
    };
    public static final int UnderlinePageIndicator_selectedColor = 0;
    public static final int UnderlinePageIndicator_fades = 1;
    public static final int UnderlinePageIndicator_fadeDelay = 2;
    public static final int UnderlinePageIndicator_fadeLength = 3;
    /**
     * Five entries; each constant below names an indicator style attribute by position 0 to 4.
     */
    public static final int[] ViewPagerIndicator = {
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013
    };
    public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 1;
    public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 2;
    public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
    public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 4;
}
