/*
 * Treats a named string resource as an on/off switch. It is off only when the value is exactly "0"
 * and on for any other value. A name with no such string resource makes the lookup throw
 * Resources.NotFoundException instead of counting as on.
 */
package com.taobao.mtop.components.util;

import android.content.Context;

/**
 * 资源控制类，默认策略为：如果string.xml里有条目，但是字符值为0，则认为是关闭状态。
 * <p>
 * 使用示例：<br>
 * <code>
 * res/values/string.xml<resources><string name="ab_ct_TestActivity_onCreate">0</string></resources>
 * </code><br>
 * 
 * 代码控制示例：<br>
 * <code>
 * ResStringChecker.isResStringEnabled(this,ctKey)</code>
 */
public class ResStringChecker {
    public static boolean isResStringEnabled(Context context, String ctKey) {
        if ("0".equals(TBResUtils.getResString(context, ctKey))) {
            return false;
        } else {
            return true;
        }
    }
}
