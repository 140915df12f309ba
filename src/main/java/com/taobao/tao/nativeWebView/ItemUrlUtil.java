/*
 * Extracts a numeric item id from an item page URL by testing it against several URL keyword
 * patterns in a fixed order. getInstance stores the session in a static field and rebuilds the
 * static keyword strings from configured resource URLs, so getItemidFromUrl relies on getInstance
 * having run first. Branches are tried in turn: the favorite-style keyword, two fixed wap
 * prefixes, the short keyword, the top or tmall keywords, then a fallback around "htm". itemid
 * stays empty unless a branch assigns it.
 */
package com.taobao.tao.nativeWebView;

import android.taobao.util.TaoLog;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.util.TaoUrlConfig;
import com.taobao.mtop.components.util.TBResUtils;

public class ItemUrlUtil {
	private static String detail_url_short_keyword;
	private static String item_detail_url_favorite_keyword;
	private static String top_detail_url_keyword;
	private static String tmall_detail_url_keyword;
	private static TBSessionData session;
	private static ItemUrlUtil instance = null;
	private String item_detail_url_2_keyword = "http://auction1.wap.shop.example/auction/item_detail.htm?itemID=";
	private String item_detail_url_3_keyword = "http://auction1.wap.shop.example/auction/item_detail-";
	/**
	 * The session is replaced and every keyword rebuilt on each call, even when the instance
	 * already exists; a null session fails inside initString at getApplicationContext.
	 */
	public static ItemUrlUtil getInstance(TBSessionData session){
		if(instance == null){
			instance = new ItemUrlUtil();
		}
		ItemUrlUtil.session = session;
		initString();
		return instance;
	}
	private static void initString(){
		detail_url_short_keyword =	TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.getApplicationContext(), "detail_url"));
		top_detail_url_keyword = TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.getApplicationContext(), "topitem_url_keyword"));
		tmall_detail_url_keyword = TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.getApplicationContext(), "tmall_item_detail_url"));
		// Built from two configured values: if they resolve to P and "id", the keyword becomes
		// "P.htm?id=".
		item_detail_url_favorite_keyword = TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.getApplicationContext(), "item_detail_url"))+".htm?"
												+ TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.getApplicationContext(), "itemid"))+"=";
	}
	/**
	 * 根据item页面url获取itemid
	 * */
	public String getItemidFromUrl(String itemUrl){
		String itemid = "";
		TaoLog.Logv("getItemidFromItemUrl", "itemUrl::"+itemUrl);
		if(itemUrl != null){
			if(itemUrl.contains(item_detail_url_favorite_keyword)){	// item详情页链接
					int start = itemUrl.indexOf(item_detail_url_favorite_keyword);
					int length = itemUrl.length();
					int last = 0;
					// Scans digits right after the keyword and stops at the first non-digit, so
					// "123&x=1" after the keyword gives "123"; no digits gives an empty id.
					for(last = start+item_detail_url_favorite_keyword.length(); last< length; last++){
						char a = itemUrl.charAt(last);
						if(a<='9'&& a>='0'){
							continue;
						}else{
							break;
						}
					}
					itemid = itemUrl.substring(start+item_detail_url_favorite_keyword.length(), last);
				}else if(itemUrl.contains(item_detail_url_2_keyword)){	//正常的id链接
					int start = itemUrl.indexOf(item_detail_url_2_keyword);
					int length = itemUrl.length();
					int last = 0;
					for(last = start+item_detail_url_2_keyword.length(); last< length; last++){
						char a = itemUrl.charAt(last);
						if(a<='9'&& a>='0'){
							continue;
						}else{
							break;
						}
					}
					itemid = itemUrl.substring( start + item_detail_url_2_keyword.length(), last);
			}else if(itemUrl.contains(item_detail_url_3_keyword)){	//wap站的item详情页url
				String subItemUrl = itemUrl.substring( itemUrl.indexOf(item_detail_url_3_keyword) + item_detail_url_3_keyword.length());
				// item_num_id is searched in the whole URL, not only in the part after the wap
				// prefix.
				if(itemUrl.contains("item_num_id=")){//带item_num_id参数的wap链接
					int start = itemUrl.indexOf("item_num_id=");
					int length = itemUrl.length();
					int last = 0;
					for(last = start+"item_num_id=".length(); last< length; last++){
						char a = itemUrl.charAt(last);
						if(a<='9'&& a>='0'){
							continue;
						}else{
							break;
						}
					}
					itemid = itemUrl.substring( start + "item_num_id=".length(), last);
				}else{//不带item_num_id参数的wap链接，id在"-"之后
					// If the rest has no '-', indexOf gives -1 and adding 1 keeps the whole rest;
					// for a rest of "0-456.htm", temp is "456.htm" and the id is "456".
					String temp = subItemUrl.substring(subItemUrl.indexOf("-") + "-".length());
					int i = 0;
					int subLength = temp.length();
					while (i < subLength) {
						char a = temp.charAt(i);
						if(a<='9'&& a>='0'){
							i++;
							continue;
						}else{
							break;
						}
					}
					itemid = temp.substring(  0, i);
				}
			}else if(itemUrl.contains(detail_url_short_keyword)){//缩写的item详情页旧链接
				int start = itemUrl.indexOf(detail_url_short_keyword);
				// This finds the first ".htm" after the keyword.
				int last = itemUrl.indexOf(".htm", start + detail_url_short_keyword.length());
				if(start != -1 && last != -1){
					// Unlike other branches, any characters between the keyword and ".htm" are
					// taken, not just digits: "K12345.htm" gives "12345".
					itemid = itemUrl.substring(start + detail_url_short_keyword.length(), last);
				}
			}else if(itemUrl.contains(top_detail_url_keyword) || itemUrl.contains(tmall_detail_url_keyword)){
				String keyword = top_detail_url_keyword;
				// When both keywords occur, the top keyword wins.
				if(itemUrl.contains(top_detail_url_keyword)){
					keyword = top_detail_url_keyword;
				}else{
					keyword = tmall_detail_url_keyword;
				}
				int start = 0 ;
				int keywordAt = itemUrl.indexOf(keyword);
				// Matching on keyword plus "id=" lets the digit scan begin at the value itself; when
				// other parameters come first, the id follows "&id=" after the keyword.
				keyword = keyword.concat("id=");
				start = itemUrl.indexOf(keyword);
				if(start == -1){
					keyword = "&id=";
					// This search starts at the keyword's position, so an "&id=" earlier in the
					// URL is not matched.
					start = itemUrl.indexOf(keyword, keywordAt);
				}
				if(start == -1){
					// Returns early with an empty id, skipping the result log below.
					return itemid;
				}
				int length = itemUrl.length();
				int last = 0;
				for(last = start+keyword.length(); last< length; last++){
					char a = itemUrl.charAt(last);
					if(a<='9'&& a>='0'){
						continue;
					}else{
						break;
					}
				}
				itemid = itemUrl.substring( start + keyword.length(), last);
			}else{// 最常用的item详情页新链接
				// Fallback: the id ends at the '.' before the first "htm" and starts a fixed six
				// characters past the configured item_detail_url match.
				int last = itemUrl.indexOf("htm");
				int start = 0;
				if(last != -1){
					// This walks back from the "htm" match to the nearest preceding '.', which
					// marks the end of the id; start is -1 when there is none.
					for(start = last; start >= 0; start--){
						if(itemUrl.charAt(start)=='.'){
							break;
						}
					}
					// last is reused here for the position of the configured item_detail_url.
					last = itemUrl.indexOf(TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.getApplicationContext(), "item_detail_url")));
					if(start != -1 && last != -1){
						// For example, a match at 0 of length 10 and a dot at 25 gives
						// substring(16, 25).
						itemid = itemUrl.substring(6 + last + TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.getApplicationContext(), "item_detail_url")).length(), start);
					}
				}
			}
			TaoLog.Logv("getItemidFromItemUrl", "itemid::"+itemid);
		}
		return itemid;
	}
}
