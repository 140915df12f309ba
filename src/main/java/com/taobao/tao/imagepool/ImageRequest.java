/*
 * Holds one image request: its fixed owning group, the url, the requested width and height, a key
 * and a type.
 */
package com.taobao.tao.imagepool;

class ImageRequest {
    
    ImageRequest(ImageGroupBase group, String url, int width, int height, String key, int type) {
        this.group = group;
        this.url = url;
        this.width = width;
        this.height = height;
        this.key = key;
        this.type = type;
    }
    
    final ImageGroupBase group;
    String url;
    int width;
    int height;
    String key;
    int type;
}
