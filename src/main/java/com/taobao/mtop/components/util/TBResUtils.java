/*
 * Resolves resource ids at run time from a type name and a resource name, using
 * Resources.getIdentifier in the context's own package. Each id it finds is cached in one static
 * map shared by all callers. The typed getters only fix the type string, and getResString also
 * loads the string value. Null or empty input gives id 0, and a name that does not resolve throws
 * Resources.NotFoundException.
 */
package com.taobao.mtop.components.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;

public final class TBResUtils {

    private TBResUtils() {
        // NOPMD
    }

    public static int getAnimResId(Context context, String name) {
	return getResId(context, "anim", name);
    }

    public static int getArrayResId(Context context, String name) {
	return getResId(context, "array", name);
    }

    public static int getAttrResId(Context context, String name) {
	return getResId(context, "attr", name);
    }

    public static int getColorResId(Context context, String name) {
	return getResId(context, "color", name);
    }

    public static int getDrawableResId(Context context, String name) {
	return getResId(context, "drawable", name);
    }

    public static int getIdResId(Context context, String name) {
	return getResId(context, "id", name);
    }

    public static int getLayoutResId(Context context, String name) {
	return getResId(context, "layout", name);
    }

    /**
     * The key is the type followed directly by the name, e.g. "string" and "ab_ct_x" give
     * "stringab_ct_x". Entries are only added, never removed.
     */
    private static HashMap resIdMap = new HashMap();

    private static int getResId(Context context, String types, String name) {
	if (context == null
		|| StringUtil.isEmpty(types)
		|| StringUtil.isEmpty(name)) {
	    return 0;
	}
	Integer cached = (Integer) resIdMap.get(new StringBuilder(types).append(name).toString());
	int id = cached == null ? 0 : cached;
	// A missing or non-positive cached value counts as a miss, and only ids above 0 are stored, so
	// failed names are looked up again on every call.
	if (id <= 0) {
	    id = context.getResources().getIdentifier(name, types,
		    context.getPackageName());
	    // getIdentifier returns 0 when nothing matches; that case becomes an exception naming
	    // R.type.name instead of a 0 result.
	    if (id <= 0) {
		throw new Resources.NotFoundException("R." + types + "." + name
			+ " is not found.");
	    }
	    resIdMap.put(new StringBuilder(types).append(name).toString(), id);
	}
	return id;
    }

    /**
     * Throws Resources.NotFoundException for an unknown name, as getResId does.
     */
    public static String getResString(Context context, String name) {
	return context.getResources().getString(
		getResId(context, "string", name));
    }

    public static int getStringResId(Context context, String name) {
	return getResId(context, "string", name);
    }

    public static int getStyleResId(Context context, String name) {
	return getResId(context, "style", name);
    }
}
