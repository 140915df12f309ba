/*
 * Public holder for an image URL's base, width, height and extension, with no logic.
 */
package android.taobao.util;

public class ImageUrlHelper {
    static public class ImageUrlInfo {
        public String baseurl;
        public int width;
        public int height;
        public String ext;
    }
}
