/*
 * Checks that every layout the app inflates exists, inflates, and holds each id the code looks up,
 * with a view or fragment of the class the code casts it to. The LAYOUTS table pairs a layout name
 * with one string of alternating id and class tokens. The single test resolves layout and id names
 * at run time through Resources.getIdentifier and turns each class token into a Class with load.
 * It then asserts that what it finds is an instance of that class. Because everything is looked up
 * by name, the table is plain strings and a missing layout, id or class is reported as a test
 * failure naming it.
 */
package com.taobao.shopstreet;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric so layouts inflate from the app's real resources. One bare
 * FragmentActivity supplies the resources, package name, inflater and fragment manager for every
 * row.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Every layout the code inflates (by R.layout or, for the SDK's login screen, by name), with
     * each id the code then looks up in it and the class the code casts that view to. Class
     * names: "w." is the app's widget package, "ptr." pull-to-refresh, a bare name android.widget,
     * android.view or android.webkit.
     */
    private static final String[][] LAYOUTS = {
            {"activity", "activity_backbutton Button activity_titletv TextView "
                    + "activity_activity_view w.ActivityView"},
            {"activity_detail", "activity_detail_rootview w.CustomRelativeLayout "
                    + "activity_title_back Button activity_title_gzbtn Button "
                    + "activity_title_gzlayout View activity_title_comment Button "
                    + "activity_title_share Button activity_detail_commentbar View "
                    + "send_comment_bar_edittext EditText send_comment_bar_commit Button "
                    + "activity_detail_listview ptr.PullToRefreshListView"},
            {"activity_header", "activity_header_image ImageView activity_header_comment_num TextView "
                    + "activity_header_name TextView activity_header_detail TextView"},
            {"activity_view", "activity_image ImageView activity_detail_text TextView "
                    + "activity_comment_layout LinearLayout "
                    + "activity_comment_list ptr.PullToRefreshListView "
                    + "activity_send_commentbar LinearLayout activity_comment_edittext EditText "
                    + "activity_comment_commit Button activity_comment_numlayout View "
                    + "activity_comment_num TextView activity_scroll w.DetailScroll "
                    + "activity_bottombar View"},
            {"album", "pull_to_refresh_album_list w.AlbumList "
                    + "pull_to_refresh_album_category w.AlbumCategory button_recommand_album Button "
                    + "button_album_category Button"},
            {"album_detail", "album_item_list w.AlbumItemList album_detail_listandbar View "
                    + "album_detail_comment_layout LinearLayout "
                    + "album_detail_comment_list ptr.PullToRefreshListView "
                    + "album_detail_comment_edittext EditText album_detail_comment_commit Button "
                    + "myalbum_bottombar LinearLayout album_bottombar LinearLayout "
                    + "myalbum_comment_numlayout View myalbum_comment_num TextView "
                    + "myalbum_like_numlayout View myalbum_like_num TextView myalbum_edit_layout View "
                    + "album_comment_numlayout View album_comment_num TextView "
                    + "album_like_numlayout View album_like_image ImageView album_like_num TextView"},
            {"album_detail_header", "album_detail_headimage ImageView "
                    + "album_detail_nametext TextView album_detail_gz Button "
                    + "album_detail_desc_tv TextView album_detail_pb_source TextView "
                    + "album_detail_pb_time TextView"},
            {"album_detailpage", "album_detailpage_view w.AlbumDetailView "
                    + "album_detailpage_backbutton Button album_detailpage_titletv TextView"},
            {"album_item_header", "image_avatar_item_header ImageView "
                    + "text_nick_item_header TextView text_desc_item_header TextView "
                    + "image_more_item_header ImageView"},
            {"album_list_for_activity", "pull_to_refresh_album_list w.AlbumList "
                    + "button_back_album_list Button title_album_list TextView"},
            {"album_list_item", "album_list_item_title TextView album_list_item_count TextView "
                    + "album_list_item_images LinearLayout"},
            {"albumitem_list", "listview_albumitem_list ptr.PullToRefreshListView "
                    + "button_back_albumitem_list Button button_share_albumitem_list Button "
                    + "text_title_albumitem_list TextView"},
            {"banner_item", "banner_item_iv ImageView"},
            {"bind_partner", "bind_partner_backbutton Button "
                    + "bind_partner_progressbar ProgressBar bind_partner_webview WebView"},
            {"common_input", "title_common_input TextView button_cancel_common_input Button "
                    + "button_publish_common_input Button content_common_input EditText "
                    + "num_hint_common_input TextView"},
            {"common_list", "listview_common_list ListView title_common_list TextView "
                    + "button_back_common_list Button"},
            {"content_my_double_twelve", "num_price_changed TextView "
                    + "avatar_my_double_twelve ImageView view_nick View text_nick TextView "
                    + "button_check_in Button text_present TextView cost_my_double_twelve TextView "
                    + "rank_my_double_twelve TextView title_my_double_twelve TextView "
                    + "grade_my_double_twelve TextView description_my_double_twelve TextView "
                    + "description_layout_my_double_twelve View view_latest_tag View "
                    + "view_latest_tag_left LinearLayout view_latest_tag_right LinearLayout "
                    + "view_top_tag_left LinearLayout view_top_tag_right LinearLayout "
                    + "view_top_tags LinearLayout view_wish_list LinearLayout "
                    + "total_wish_list TextView view_left_content_my_double_twelve LinearLayout "
                    + "view_right_content_my_double_twelve LinearLayout "
                    + "view_msg_my_double_twelve View"},
            {"detail_item", "detail_item_avatar ImageView detail_item_image ImageView detail_item_nick TextView "
                    + "detail_item_price TextView detail_item_title TextView detail_item_desc TextView "
                    + "detail_item_love_num TextView detail_item_comment_num TextView "
                    + "detail_item_pic_show w.PicShowScroll"},
            {"favorite_page", "favorite_page_title TextView favorite_page_backbutton Button "
                    + "favorite_page_item Button favorite_page_album Button "
                    + "favorite_page_frame FrameLayout favorite_page_hint TextView"},
            {"follow", "listview_follow ListView title_follow TextView button_back_follow Button"},
            {"footer_list", "footer_list View"},
            {"front_item_detail", "front_item_detail_backbutton Button "
                    + "front_item_detail_titletv TextView front_item_detailview w.ItemDetailView"},
            {"front_page", "front_page_scrollview ptr.PullToRefreshScrollView "
                    + "front_login_button Button"},
            {"front_page_main", "front_page_viewpager android.support.v4.view.ViewPager "
                    + "front_page_indicator com.viewpagerindicator.CirclePageIndicator "
                    + "front_page_main_left LinearLayout front_page_main_middle LinearLayout "
                    + "front_page_main_right LinearLayout"},
            {"guide", "guide_list android.support.v4.view.ViewPager"},
            {"icon_item", "icon_item_iv ImageView icon_item_tv TextView"},
            {"icon_item_category", "icon_item_iv ImageView icon_item_tv TextView"},
            {"image_browser", "image_browser_save_btn Button image_browser_image ImageView"},
            {"item", "pull_to_refresh_item_list w.ItemList button_item_search_newest Button "
                    + "button_item_search_hottest Button button_item_search_category Button"},
            {"item_album_category", "image_album_category ImageView text_album_category TextView"},
            {"item_be_liked", "image_item_be_liked ImageView mark_item_be_liked ImageView "
                    + "name_item_be_liked TextView fans_count_item_be_liked TextView "
                    + "desc_item_be_liked TextView time_item_be_liked TextView"},
            {"item_browser", "pull_to_refresh_item_list w.DoubleTwelveItemList "
                    + "button_back_item_browser Button text_title_item_browser TextView "
                    + "view_tag_list HorizontalScrollView view_content_tag_list LinearLayout"},
            {"item_cat_activity", "button_back_item_cat Button title_item_cat TextView "
                    + "itemlist_item_cat w.ItemList zuire_item_cat Button zuixin_item_cat Button "
                    + "buttonlayout_item_cat View hinttext_item_cat TextView"},
            {"item_cat_chooser", "item_cat_chooser_listview ListView"},
            {"item_cat_chooser_item", "chooser_item_textview TextView"},
            {"item_category", "button_item_category_back Button "
                    + "list_primary_category w.WheelView "
                    + "view_item_category_secondary_left LinearLayout "
                    + "view_item_category_secondary_right LinearLayout"},
            {"item_choose_album", "item_choose_album_image ImageView "
                    + "item_choose_album_name TextView item_choose_album_desc TextView "
                    + "item_choose_album_addbtn Button"},
            {"item_comments", "item_comments_headimage ImageView item_comments_nick TextView "
                    + "item_comments_time TextView item_comments_msg TextView"},
            {"item_comments_on_me", "avatar_item_comments_on_me ImageView "
                    + "name_item_comments_on_me TextView type_item_comments_on_me TextView "
                    + "content_item_comments_on_me TextView image_item_comments_on_me ImageView "
                    + "mark_item_comments_on_me ImageView title_item_comments_on_me TextView "
                    + "time_item_comments_on_me TextView"},
            {"item_detail", "item_detail_headimage ImageView item_detail_nametext TextView "
                    + "item_detail_gz Button item_detail_desc_tv TextView "
                    + "item_detail_pb_source TextView item_detail_pb_time TextView "
                    + "item_detail_image ImageView item_detail_image_parent View "
                    + "item_detail_price TextView item_detail_horizontal_scroll w.PicShowScroll "
                    + "item_detail_comment_list ptr.PullToRefreshListView "
                    + "item_detail_comment_num TextView item_detail_love_num TextView "
                    + "item_detail_love_img ImageView item_detail_comment_edittext EditText "
                    + "item_detail_comment_commit Button item_detail_buy_layout LinearLayout "
                    + "item_detail_comment_layout LinearLayout item_detail_send_commentbar View "
                    + "item_detail_bottombar View item_detail_comment_numlayout View "
                    + "item_detail_love_layout View item_detail_goshop_layout View "
                    + "item_detail_edit_layout View item_detail_joinalbum_layout View "
                    + "item_detail_scroll w.DetailScroll"},
            {"item_detail_for1212", "detail_for1212_back Button detail_for1212_buy Button "
                    + "detail_for1212_addtomy Button "
                    + "detail_for1212_viewpager android.support.v4.view.ViewPager"},
            {"item_detail_single", "detail_for1212_back Button detail_for1212_buy Button "
                    + "detail_for1212_addtomy Button detail_for1212_itemwidget w.ItemWidget "
                    + "detail_for1212_progressbar ProgressBar"},
            {"item_detail_v2", "item_detail_rootlayout w.CustomRelativeLayout "
                    + "item_detail_viewpager w.DetailPager detail_common_title_back Button "
                    + "detail_common_title_love Button detail_common_title_comment Button "
                    + "detail_common_title_share Button detail_common_title_shop Button "
                    + "detail_common_title_editlayout View detail_common_title_edit Button "
                    + "item_detail_commentbar View send_comment_bar_edittext EditText "
                    + "send_comment_bar_commit Button"},
            {"item_detailpage", "item_detailpage_viewpager w.DetailPager "
                    + "item_detailpage_backbutton Button item_detailpage_titletv TextView"},
            {"item_follows_fans", "avatar_fans_follows ImageView name_fans_follows TextView "
                    + "fans_count TextView star_level_fans_follows ImageView button_follow Button"},
            {"item_guide", "image_guide ImageView button_experience Button"},
            {"item_image", "item_image ImageView"},
            {"item_list", "item_list_layout LinearLayout item_list_all View "
                    + "item_list_left LinearLayout item_list_middle LinearLayout "
                    + "item_list_right LinearLayout"},
            {"item_my_comments", "avatar_item_my_comments ImageView "
                    + "name_item_my_comments TextView type_item_my_comments TextView "
                    + "content_item_my_comments TextView image_item_my_comments ImageView "
                    + "mark_item_my_comments ImageView title_item_my_comments TextView "
                    + "time_item_my_comments TextView"},
            {"item_my_double_twelve", "view_item_my_double_twelve View "
                    + "text_tag_item_my_double_twelve TextView image_item_my_double_twelve ImageView "
                    + "text_price_item_my_double_twelve TextView "
                    + "text_attention_item_my_double_twelve TextView"},
            {"item_primary_item_category", "name_item_primary_item_category TextView "
                    + "image_item_primary_item_category ImageView"},
            {"item_shopstreet_message", "time_item_shopstreet_message TextView "
                    + "avatar_item_shopstreet_message ImageView "
                    + "content_item_shopstreet_message TextView"},
            {"item_tag_list_item_browser", "name_tag TextView"},
            {"item_tag_my_double_twelve", "tag_my_double_twelve TextView"},
            {"item_widget", "item_widget_mainlayout View item_widget_itemimage ImageView "
                    + "item_widget_title TextView item_widget_wishprice TextView "
                    + "item_widget_follownum TextView item_widget_declar TextView "
                    + "item_widget_tagtext TextView item_widget_hinttext TextView"},
            {"login", "login_username EditText login_password EditText login_left_button Button "
                    + "login_right_button Button login_check_code EditText check_code_icon ImageView "
                    + "check_code View"},
            {"main_tab", "main_tab_frontpage ImageView main_tab_item ImageView "
                    + "main_tab_album ImageView main_tab_personal ImageView"},
            {"main_tab2", "tab_panel org.miscwidgets.widget.Panel "
                    + "tab_panel_handle org.miscwidgets.widget.Panel main_tab w.MainTab "
                    + "panelContent1 View imageview_animation ImageView tab_transparent_area View"},
            {"my_double_twelve", "panelContent LinearLayout button_back_my_double_twelve Button "
                    + "button_about_my_double_twelve Button "
                    + "redPacketPanel org.miscwidgets.widget.Panel "
                    + "pull_to_refresh_scrollview_my_double_twelve ptr.PullToRefreshScrollView"},
            {"personal", "personal_top_leftbtn Button personal_top_rightbtn Button "
                    + "personal_button_logout Button message_center_gz_num TextView "
                    + "message_center_follow_num TextView message_center_my_love TextView "
                    + "message_center_love_me TextView message_center_comment_me Button "
                    + "message_center_my_comment Button message_center_love_brocast Button "
                    + "message_center_feedback Button message_center_copyright_info Button "
                    + "personal_frame_me w.PersonalPage personal_frame_messagecenter View"},
            {"personal_page", "personal_head_image ImageView personal_name_text TextView "
                    + "personal_gz_numtext TextView personal_follow_numtext TextView "
                    + "personal_love_numtext TextView personal_my_item Button "
                    + "personal_my_album Button personal_gz_layout View personal_follow_layout View "
                    + "personal_love_layout View personal_love_textview TextView "
                    + "personal_my_frame FrameLayout personal_hint_text TextView"},
            {"pic_show_image", "pic_show_image ImageView"},
            {"post_show", "button_back_post_show Button button_send_post_show Button "
                    + "post_show_edittext EditText post_show_image1 ImageView "
                    + "post_show_image2 ImageView post_show_image3 ImageView "
                    + "imageview_rr_share ImageView imageview_qq_share ImageView "
                    + "imageview_weibo_share ImageView"},
            {"preview_double_twelve", "button_back_preview Button"},
            {"red_packet", "content_red_packet View close_check_in View "
                    + "view_check_in_success View view_check_in_failed View amount_check_in TextView "
                    + "msg_check_in_failed TextView status_check_in TextView"},
            {"red_packet1", "content_red_packet1 View close_red_packet1 View "
                    + "button_get_red_packet1 Button view_get_red_packet1 View "
                    + "view_get_red_packet1_success View view_get_red_packet1_failed View "
                    + "desc_red_packet1 TextView msg_get_red_packet1 TextView "
                    + "amount_get_red_packet1 TextView"},
            {"search", "button_back_search Button button_search Button edittext_search EditText"},
            {"share_dialog", "share_dialog_weixin View share_dialog_renren View share_dialog_qq View "
                    + "share_dialog_sina View"},
            {"share_edit", "share_edit_image ImageView share_edit_title TextView share_edit_content EditText "
                    + "share_edit_back View share_edit_send View"},
            {"shop_dialog_item", "shop_dialog_name TextView shop_dialog_price TextView"},
            {"shopping", "shopping_backbutton Button shopping_webview WebView"},
            {"shopstreet_main", "switchable_fragment ViewGroup "
                    + "main_tab com.taobao.shopstreet.fragment.TabFragment"},
            {"softupdate_progress", "update_progress ProgressBar"},
            {"splash_window", "splash_window ImageView"},
            {"ta_personal", "ta_personal_backbutton Button ta_personal_gzbutton Button "
                    + "ta_personal_personalpage w.PersonalPage"},
            {"tag_module1", "tag_module1_cat2_image ImageView tag_module1_cat3_image1 ImageView "
                    + "tag_module1_cat3_image2 ImageView tag_module1_cat3_image3 ImageView "
                    + "tag_module1_cat3_image4 ImageView tag_module1_cat3_image5 ImageView "
                    + "tag_module1_cat3_image6 ImageView tag_module1_cat3_imagebig ImageView "
                    + "tag_module1_bottom_linear LinearLayout"},
            {"tag_module2", "tag_module2_cat2_image ImageView tag_module2_cat3_image1 ImageView "
                    + "tag_module2_cat3_image2 ImageView tag_module2_cat3_image3 ImageView "
                    + "tag_module2_cat3_image4 ImageView tag_module2_cat3_image5 ImageView "
                    + "tag_module2_cat3_image6 ImageView tag_module2_cat3_imagebig ImageView "
                    + "tag_module2_bottom_linear LinearLayout"},
            {"tag_module3", "tag_module3_cat2_image ImageView tag_module3_cat3_image1 ImageView "
                    + "tag_module3_cat3_image2 ImageView tag_module3_cat3_image3 ImageView "
                    + "tag_module3_cat3_image4 ImageView tag_module3_cat3_image5 ImageView "
                    + "tag_module3_cat3_image6 ImageView tag_module3_cat3_imagebig ImageView "
                    + "tag_module3_bottom_linear LinearLayout"},
            {"tbc_login", "login_information_layout RelativeLayout login Button "
                    + "btn_username ImageButton "
                    + "username com.taobao.mtop.components.comp.login.TaoBaoCombox "
                    + "edit_username AutoCompleteTextView edit_password EditText "
                    + "btn_clearpw ImageButton Check CheckBox register View checkText TextView "
                    + "edit_checkcode EditText changecheckcode TextView checkcode_image ImageView "
                    + "anchor TextView password_line TextView checkcode_layout RelativeLayout"},
            {"v2_messagecenter_settings", "mc_goback Button clear_cache Button "
                    + "push_widget ImageView push_switcher Button message_center_feedback Button "
                    + "message_center_about Button message_center_copyright Button "
                    + "message_center_exit Button"},
            {"v2_messagecenter_settings_about", "mc_goback Button mc_checkupdate ImageView "
                    + "mc_current_version_text TextView"},
            {"webview_controler", "webview_controler_back Button "
                    + "webview_controler_forward Button webview_controler_refresh Button "
                    + "webview_controler_stop Button"},
            {"zhuti_1212", "zhuti_back_btn Button zhuti_my1212_btn Button zhuti_tab_life Button "
                    + "zhuti_tab_new Button zhuti_tab_special Button zhuti_tab_man Button "
                    + "zhuti_tab_beauty Button zhuti_mainlayout RelativeLayout "
                    + "zhuti_hint_image ImageView zhuti_progressbar ProgressBar "
                    + "zhuti_scrollview ptr.PullToRefreshScrollView"},
    };

    /**
     * Turns a class token from the table into a Class. The false argument to Class.forName keeps
     * static initializers from running, so only the class's presence and type matter. Prefix "w."
     * maps to the app's widget package and "ptr." to the pull-to-refresh library package. Any
     * other dotted name is taken as fully qualified, and a bare name is tried in three Android
     * packages in turn.
     */
    private static Class<?> load(String name) throws ClassNotFoundException {
        // For example "w.ItemList" loses its two-character prefix and becomes ItemList in the
        // widget package.
        if (name.startsWith("w.")) {
            name = "com.taobao.shopstreet.widget." + name.substring(2);
        } else if (name.startsWith("ptr.")) {
            // substring(4) drops the four characters of "ptr.", so "ptr.PullToRefreshListView"
            // becomes the library's PullToRefreshListView.
            name = "com.handmark.pulltorefresh.library." + name.substring(4);
        }
        // After expansion, any name with a dot is complete: mapped names, and tokens written out
        // in full such as android.support.v4.view.ViewPager or the panel widget. These get no
        // package fallback.
        if (name.indexOf('.') >= 0) {
            // The test class's loader sees the app, its libraries and the Android classes alike. A
            // wrong qualified name throws ClassNotFoundException here straight to the test.
            return Class.forName(name, false, LayoutsTest.class.getClassLoader());
        }
        // Order matters, because the first package that holds the name wins. "Button" resolves in
        // android.widget. "View" and "ViewGroup" miss there and resolve in android.view. "WebView"
        // misses twice and resolves in android.webkit.
        for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."}) {
            try {
                // Each miss throws; the catch below swallows it so the next prefix is tried.
                return Class.forName(pkg + name, false, LayoutsTest.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // Reached only when all three packages miss; the exception carries the bare token, so the
        // failing test shows which name could not be loaded.
        throw new ClassNotFoundException(name);
    }

    /**
     * For each table row, the test inflates the layout and checks every listed id against its
     * class token. The first row that fails stops the test, and the message names the layout and
     * id.
     */
    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
        // Only create is run; the activity needs no content of its own, just a live context,
        // inflater and support fragment manager.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        Resources res = activity.getResources();
        // The package name makes getIdentifier resolve names in the app's own resources rather
        // than the framework's.
        String pkg = activity.getPackageName();
        for (String[] row : LAYOUTS) {
            // Tokens alternate id and class, so the pairs array has even length and the id at
            // index i goes with the class at i + 1.
            String[] pairs = row[1].split(" ");
            // getIdentifier returns 0 when no resource of that type has the name.
            int layout = res.getIdentifier(row[0], "layout", pkg);
            // A 0 layout id fails here, with the layout's name as the message, before anything is
            // inflated.
            assertNotEquals(row[0], 0, layout);
            // A null parent builds a detached tree, so each layout's root is checked on its own
            // and nothing accumulates in the activity's content.
            View root = activity.getLayoutInflater().inflate(layout, null);
            for (int i = 0; i < pairs.length; i += 2) {
                // The id is resolved by name in the same way; an id name with no resource gives 0.
                int id = res.getIdentifier(pairs[i], "id", pkg);
                // The class is loaded before the lookup, so a token naming no class fails with
                // ClassNotFoundException rather than an assertion.
                Class<?> type = load(pairs[i + 1]);
                // A fragment is not a View, so fragment classes are looked up by id in the
                // activity's support fragment manager; every other class is searched for in the
                // inflated tree.
                Object found = Fragment.class.isAssignableFrom(type)
                        ? activity.getSupportFragmentManager().findFragmentById(id)
                        : root.findViewById(id);
                // isInstance is false for null, so a missing view and a view of the wrong class
                // both fail. The message names the layout, the id, what was found and the expected
                // token.
                assertTrue(row[0] + ": " + pairs[i] + " is " + found + ", not a " + pairs[i + 1],
                        type.isInstance(found));
            }
        }
    }
}
