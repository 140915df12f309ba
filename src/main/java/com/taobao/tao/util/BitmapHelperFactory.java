/*
 * Keeps a static registry of BitmapDecoder plugins. To decode, it asks each plugin in registration
 * order and uses the first that accepts the bytes, falling back to BitmapUtil.bytesToBitmap.
 */
package com.taobao.tao.util;

import android.graphics.Bitmap;
import android.taobao.util.BitmapUtil;

import java.util.ArrayList;

public class BitmapHelperFactory
{
	static ArrayList helpers = new ArrayList();

	public static Bitmap Bytes2Bimap(byte[] bytes,String url)
	{
		// Locking the list keeps registration and lookup from running at the same time.
		synchronized (helpers)
		{
            for(int i=0;i<helpers.size();i++)
            {
            	BitmapDecoder helper = (BitmapDecoder)helpers.get(i);
            	if ( helper.canDecode(bytes, url) )
            	{
            		// decode runs while the lock is held, so a slow decoder delays other threads'
            		// lookups and registrations.
            		return helper.decode(bytes, url);
            	}
            }
		}
		
		return BitmapUtil.bytesToBitmap(bytes);
	}
	
	public static boolean isSupport(byte[] bytes,String url)
	{
		synchronized (helpers)
		{
			for(int i = 0; i < helpers.size(); i++)
			{
				BitmapDecoder helper = (BitmapDecoder) helpers.get(i);
				if (helper.canDecode(bytes, url))
					return true;
			}
		}

		return false;
	}

	public static void registerHelper(BitmapDecoder helper)
	{
		synchronized (helpers)
		{
			helpers.add(helper);
		}
	}
}
