/*
 * Builds request identity values: a cached TTID, the app version name trimmed to three
 * dot-separated parts, and an MD5 request signature. getTTID uses getVersionName. Both need
 * TaoSDK.SDKGlobal.sContext set before they are called. Both cache their result in static state,
 * so later calls skip the context.
 */
package android.taobao.util;

import android.content.SharedPreferences;
import android.taobao.chardet.StringUtils;
import android.taobao.common.TaoSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 
 * 提供TbSdk通用帮助方法
 *
 */
public class TaoSdkHelper {
    
    /**
     * In-process cache; once set, neither the preferences nor the asset is read again.
     */
    private static String sTTID;
    /**
     * 获取ttid
     */
    public static String getTTID(){
        TaoLog.Logd("TaoApplication", "getTTID");
        
        if(sTTID != null)  return sTTID;
        TaoLog.Logd("TaoApplication", "getTTID from SharedPreferences");
        // Preference file "TTID", opened with mode 0 (private).
        SharedPreferences preferences = TaoSDK.SDKGlobal.sContext.getSharedPreferences("TTID", 0);
        String ttid = preferences.getString("ttid", null);
        if(!StringUtils.isEmpty(ttid)){
            sTTID = ttid;
            TaoLog.Logd("TaoApplication", "ttid from SharedPreferences " + sTTID);
            return sTTID;
        }
        
        TaoLog.Logd("TaoApplication", "getTTID from assert");
        InputStream is = null;
        InputStreamReader isr = null;
        int len;
        char[] buffer = new char[255];
        StringBuffer sb = new StringBuffer();
        
        // Reads the ttid.dat asset in 255-char chunks; on an I/O failure, whatever was read so far
        // (possibly nothing) is still used below.
        try
        {
            is = TaoSDK.SDKGlobal.sContext.getAssets().open("ttid.dat");
            isr = new InputStreamReader(is);
            
            while ((len = isr.read(buffer, 0, 255)) != -1)
            {
                sb.append(new String(buffer, 0, len));
            }
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        finally
        {
            try
            {
                if (isr != null)
                    isr.close();
                if (is != null)
                    is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        sTTID = sb.toString();
        sTTID = sTTID + "@taobao_android_" + getVersionName();
        TaoLog.Logd("TaoApplication", "ttid from assert " + sTTID);
        // Persisted so that later launches take the preference branch and return this stored
        // value, version suffix included.
        SharedPreferences.Editor prefsPrivateEditor = preferences.edit();
        prefsPrivateEditor.putString("ttid", sTTID);
        prefsPrivateEditor.commit();
        TaoLog.Logd("TaoApplication", "save ttid to sharepreference");
        return sTTID;
    }
    
    public  static String getVersionName() {
        if(TaoSDK.SDKGlobal.sVersion != null){
            return TaoSDK.SDKGlobal.sVersion;
        }
        String ver;
        try {
            // Any failure, such as the package not being found, falls back to "1.0.0".
            ver = TaoSDK.SDKGlobal.sContext.getPackageManager().getPackageInfo("com.taobao.taobao", 0).versionName;
        } catch (Exception e) {
            ver = "1.0.0";
        }
        int index = getStringOnNum(ver, ".", 3);
        if(index > 0){
            ver = ver.substring(0, index);
        }
        TaoSDK.SDKGlobal.sVersion = ver;
        return TaoSDK.SDKGlobal.sVersion;
    }
    
    /**
     * Two uppercase hex digits per byte; for example, 0x0A becomes "0A".
     */
    private static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < b.length; n++) {
            String stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1)
                sb.append("0").append(stmp);
            else
                sb.append(stmp);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * TreeMap iterates keys in sorted order, so {b:"2", a:"1"} with secret "s" digests "sa1b2s";
     * the result is 32 uppercase hex chars, and a null map returns null.
     */
    public static String sign(TreeMap treeMap, String secret) {
        String contentString = null;
        if (treeMap != null) {
            Iterator iterator = treeMap.keySet().iterator();
            StringBuffer ecodeContent = new StringBuffer(secret);
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = (String) treeMap.get(key);
                ecodeContent.append(key).append(value);
            }
            ecodeContent.append(secret);
            try {
                byte[] bytes = MessageDigest.getInstance("MD5").digest(
                        ecodeContent.toString().getBytes("utf-8"));
                contentString = byte2hex(bytes);
            } catch (Exception e) {
                // Any digest or encoding exception becomes this RuntimeException, and the original
                // cause is not attached.
                throw new RuntimeException("sign error !");
            }
        }
        return contentString;
    }
    
    /**
     * Returns the absolute index of the num-th occurrence of Host in str, or -1 if there are fewer
     * occurrences.
     */
    public static int getStringOnNum(String str,String Host,int num) 
    { 
        int n=0; 
        int[] ntemp=new int[num]; 
        String Istr=str; 
        for(int x=0; x < num ;x++) { 
            n=Istr.indexOf(Host); 
            // A separator at position 0 of the remaining text is treated the same as not found.
            if (n <=0) return -1; 
            ntemp[x]=n; 
            Istr=Istr.substring(n+1); 
        } 
        int temp=0; 
        for(int x = 0 ; x < num;x++) 
        { 
            temp+= ntemp[x]; 
        } 
        return temp + Host.length()*(num -1); 
    }
}
