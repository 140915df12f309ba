/*
 * Records which pool owns a slot and the group and index the slot occupies; the owner is fixed
 * once constructed.
 */
package com.taobao.tao.imagepool;

/*package*/class ImageGroupSlot {

    final ImagePool owner;
    ImageGroup group;
    int index;

    ImageGroupSlot(ImagePool owner, ImageHandler handler, ImageGroup group, int index){
        this.owner = owner;
        this.group = group;
        this.index = index;
    }
}
