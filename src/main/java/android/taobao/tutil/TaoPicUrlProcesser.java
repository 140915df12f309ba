/*
 * Rewrites image URLs for a requested size. URLs containing ".webp" are cut down to either their
 * webp part or their plain part, depending on whether the device supports webp. Other URLs that
 * contain "taobao" get a _WIDTHxHEIGHT suffix. The size path parses an existing baseurl_WxH.ext
 * tail into ImageUrlInfo, replaces its dimensions and recomposes the URL. If no such tail parses,
 * the whole URL is kept and the size plus ".jpg" is appended.
 */
package android.taobao.tutil;

import android.taobao.util.TaoLog;

import com.taobao.tao.util.BitmapHelperFactory;

public class TaoPicUrlProcesser {
    
    private static final String ISTAOBAOCDNPIC = "taobao";
    private static final String PicSeparator = "|";
    
    /**
     * Parsed pieces of a sized URL: baseurl excludes the _WxH.ext tail, and ext keeps its leading
     * dot.
     */
    static class ImageUrlInfo {
        String baseurl;
        int width;
        int height;
        String ext;
    }
    
    /**
     * 将图片url改为不同大小; 含webp的url按webp规则处理
     * @param pxWidth 图片宽度
     * @param pxHeight 图片高度
     */
 
    public static String changeURLToSize(String baseurl, int pxWidth, int pxHeight) {
        // A null URL fails hasWebpUrl and so goes to the size path, which returns it unchanged.
        if (hasWebpUrl(baseurl)) {
            return getWebpPicUrl(baseurl);
        } else {
            return changeURLToSizeInner(baseurl,pxWidth, pxHeight);
        }
    }
    
    private static String changeURLToSizeInner(String baseurl, int pxWidth, int pxHeight) {
        // A dimension of -1 means "keep the URL as it is".
        if(-1==pxWidth||pxHeight==-1) return baseurl;
        
        if(baseurl==null||baseurl.indexOf(ISTAOBAOCDNPIC)==-1) return baseurl;
        
        ImageUrlInfo iui = parseImageUrl(baseurl);
        // Fallback when there is no parsable tail: "a.taobao.com/p.png" at 100x100 becomes
        // "a.taobao.com/p.png_100x100.jpg".
        if (iui == null) {
            iui = new ImageUrlInfo();
            int nextchar = baseurl.lastIndexOf('.');
            // A URL with no dot at all is returned unchanged.
            if (nextchar < 0) return baseurl;
            iui.ext = ".jpg";
            iui.baseurl = baseurl;
            iui.width = pxWidth;
            iui.height = pxHeight;
            
        }else {
            iui.width = pxWidth;
            iui.height = pxHeight;
        }
        
        String newurl = composeImgURL(iui);
        return newurl;
    }
    
    private static String composeImgURL(ImageUrlInfo iui) {
        String newurl = new StringBuilder().append(iui.baseurl).append("_").append(iui.width).append("x").append(iui.height).append(iui.ext).toString();
        return newurl;
    }
    
    // 解析 baseurl_宽x高.ext 格式的url
    private static ImageUrlInfo parseImageUrl(String baseurl) {
        ImageUrlInfo iui = new ImageUrlInfo();
        // Scans backward: the last dot, then the last 'x' before it, then the last '_' before
        // that; "img_60x80.jpg" gives baseurl "img", width 60, height 80, ext ".jpg".
        int dotchar = baseurl.lastIndexOf('.');
        if (dotchar < 0) return null;
        iui.ext = baseurl.substring(dotchar);
        
       
        int width = 0;
        int height = 0;
        int xchar = baseurl.lastIndexOf('x', dotchar - 1);
        if (xchar < 0) return null;
        int nextchar;
        {
            for (int i = xchar + 1; i < dotchar; i++) {
                char c = baseurl.charAt(i);
                if (c >= '0' && c <='9') {
                    // Subtracting 48 turns an ASCII digit into its value; any non-digit between
                    // 'x' and the dot rejects the whole parse.
                    height = height*10 + (int)(c - 48);
                    continue;
                }
                return null;
            }
            nextchar = baseurl.lastIndexOf('_', xchar - 1);
            if (nextchar < 0) return null;
            iui.baseurl = baseurl.substring(0, nextchar);
        }

        
        {
            // Empty digit runs are accepted as 0, so "img_x.jpg" parses as 0x0.
            for (int i = nextchar + 1; i < xchar; i++) {
                char c = baseurl.charAt(i);
                if (c >='0' && c <= '9') {
                    width = width*10 + (int)(c- 48);
                    continue;
                }
                return null;
            }
        }
        iui.width = width;
        iui.height = height;
        
        return iui;
    }

    /**
     * webpUrl|webpszie这种格式, url 里有webp即为webp格式
     * 
     */
    private static String getWebpPicUrl(String url) {
        // Unlike hasWebpUrl, a null URL here yields an empty string.
        if (url == null) {
            TaoLog.Loge("WEBP", "url is empty, sure?");
            return "";
        }
        url.toLowerCase();
        if (url.indexOf(ISTAOBAOCDNPIC) == -1) {
            return url;
        }
        int webpNdx = url.indexOf(".webp");
        if (-1 == webpNdx) {
            TaoLog.Logv("WEBP", "Can not find the webp info. url is " + url);
            return url;
        }
        // The separator must come before ".webp"; the URL has the form plainUrl|webpUrl.
        int separatorNdx = url.lastIndexOf(PicSeparator, webpNdx);
        if (-1 == separatorNdx) {
            TaoLog.Loge("WEBP", "Can not find the separator. url is " + url);
            return url;
        }
        // Support is probed with a sample file name only, not with this URL.
        boolean support = BitmapHelperFactory.isSupport(null, "a.webp");
        
        // 机器支持, 使用webp
        if (support) {
            try {
                // webpNdx + 5 keeps the ".webp" extension: "a.taobao.jpg|b.webp" becomes "b.webp"
                // when supported and "a.taobao.jpg" otherwise.
                url = url.substring(separatorNdx + 1, webpNdx + 5);
            } catch (IndexOutOfBoundsException e) {
                TaoLog.Loge("WEBP", "Url format is error. url is " + url);
                return "";
            }
        } else {
            // 机器不支持, 不使用webp
            try {
                url = url.substring(0, separatorNdx);
            } catch (IndexOutOfBoundsException e) {
                TaoLog.Loge("WEBP", "Webp not support. Url format is error. url is " + url);
                return "";
            }
        }
        return url;
    }
    

    /**
     * 如果URL中含有webp字段, 就认为是webp
     */
    private static boolean hasWebpUrl(String url) {
        if (url == null) {
            TaoLog.Loge("WEBP", "url is empty, sure?");
            return false;
        }

        url.toLowerCase();
        return -1 != url.indexOf(".webp");
    }
}
