/*
 * Static helpers that build MD5 signatures as hex strings, rewrite picture URLs by swapping a
 * suffix, and join device identifiers into a query string. All three signing methods share
 * byte2hex and differ in charset, letter case and what is hashed.
 */
package com.taobao.mtop.components.system.util;

import android.taobao.util.PhoneInfo;
import android.taobao.util.TaoLog;

import com.taobao.mtop.components.security.TBSessionData;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

public class TaoHelper
{

	/**
	 * Each byte is masked to 0..255 and padded to two digits, so 0x0A yields "0A" and a 16-byte
	 * digest always yields 32 characters.
	 */
	private static String byte2hex(byte[] b)
	{
		StringBuffer sb = new StringBuffer();
		String stmp = "";
		for (int n = 0; n < b.length; n++)
		{
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				sb.append("0").append(stmp);
			else
				sb.append(stmp);
		}
		return sb.toString().toUpperCase();
	}
	public static String getHardnessInfo(TBSessionData data)
			 {
		// Returns a query-style string of imei, imsi and ttid, or null when no session is given.
		if(data == null)return null;
		return "imei=" + PhoneInfo.getImei(data.getApplicationContext()) + "&imsi="
				+ PhoneInfo.getImsi(data.getApplicationContext()) + "&ttid="
				+ data.getTtid();
	}

	public static String picUrlProcess(String tempUrl, String bef, String aft)
	{
		String sReturn = "";
		if (tempUrl == null)
		{
			sReturn = "";
		}
		else if (tempUrl.indexOf("taobao") <= 0 && tempUrl.indexOf("http")>= 0|| tempUrl.indexOf(".gif")>= 0)
		{
		TaoLog.Loge("TaoHelper", "TaoHelper getPic1:"+tempUrl);
			sReturn = tempUrl;
		}
		else if (tempUrl != null && bef == null)
		{
			sReturn = tempUrl + aft;
			TaoLog.Loge("TaoHelper", "TaoHelper getPic2:"+tempUrl + aft);
		}
		else
		{
			// Every occurrence of bef is replaced by aft; if bef is absent, aft is appended
			// instead, so "a_s.jpg" with bef "_s.jpg" and aft "_m.jpg" becomes "a_m.jpg".
			if (tempUrl.indexOf(bef)!= -1)
			{
				sReturn = tempUrl.replace(bef, aft);
			}
			else
			{
				sReturn = tempUrl + aft;
			}
			TaoLog.Loge("TaoHelper", "TaoHelper getPic3:"+sReturn);
		}
		return sReturn;
	}

	/**
	 * Lowercase MD5 of the UTF-8 bytes; null input gives null, and any digest or encoding failure
	 * becomes a RuntimeException.
	 */
	public static String sign(String s )
	{
		String retval = null;
		if (s != null)
		{
			try
			{
				byte[] strTemp = s.getBytes("UTF-8");
				MessageDigest mdTemp = MessageDigest.getInstance("MD5");
				mdTemp.update(strTemp);
			    retval=byte2hex(mdTemp.digest()).toLowerCase();
			}
			catch (Exception e)
			{
				throw new RuntimeException("sign error !");
			}
		}
		return retval;
	}

	/**
	 * Hashes appSecret, then each key and its value in the TreeMap's sorted key order, then
	 * appSecret again, so {b=2, a=1} hashes secret+"a1b2"+secret. Unlike the other two methods,
	 * this one keeps the hex uppercase.
	 */
	public static String sign(TreeMap map, String appSecret)
	{
		String  retval=null;
		if(map!=null) {
			Iterator<String> iter = map.keySet().iterator();
			StringBuffer query = new StringBuffer(appSecret);

			while (iter.hasNext()) {
				String name = iter.next();
				query.append(name).append(
						  (String) map.get(name));
			}
			query.append(appSecret);
			try {
				byte[] strTemp = query.toString().getBytes("UTF-8");
				MessageDigest mdTemp = MessageDigest.getInstance("MD5");
				mdTemp.update(strTemp);
			    retval=byte2hex(mdTemp.digest());
			} catch (Exception e) {
				throw new RuntimeException("sign error !");
			}
		}
		return retval;
	}

	/**
	 * Same as sign(String) but hashes GBK bytes, so non-ASCII text gives a different digest than
	 * the UTF-8 version.
	 */
	public static String signgbk(String s )
	{
		String retval = null;
		if (s != null)
		{
			try
			{
				byte[] strTemp = s.getBytes("GBK");
				MessageDigest mdTemp = MessageDigest.getInstance("MD5");
				mdTemp.update(strTemp);
			    retval=byte2hex(mdTemp.digest()).toLowerCase();
			}
			catch (Exception e)
			{
				throw new RuntimeException("sign error !");
			}
		}
		return retval;
	}

	public static int listImageDownLoadId = 0;
	public static int listImageDownLoadOldId = 0;
}
