/*
 * Two-level bitmap lookup keyed by cache file name: a shared LRU map of soft references in memory,
 * backed by image files under UtilHelper.IMG_CACHE_PATH. A memory miss, or a reference the garbage
 * collector has cleared, falls through to decoding the file. A successful decode is put back into
 * memory.
 */
package com.dorrafen.adlib.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrafen.adlib.UtilHelper;

import java.io.File;
import java.lang.ref.SoftReference;

public class ImageCache {
	/**
	 * Holds 60 names at most; adding a 61st drops the one used least recently.
	 */
	private static LRUCache bitmapCache = new LRUCache(60); 
	
	public static void cacheBitmap(String loc, Bitmap bm) { 
		synchronized (ImageCache.bitmapCache) { 
			SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bm); 
			bitmapCache.put(loc, softRef); 
		} 
	} 
	
	public static Bitmap getBitmapFromCache(String loc) throws Exception { 
		Bitmap bitmap = null; 
		synchronized (bitmapCache) { 
			SoftReference<Bitmap> softRef = (SoftReference<Bitmap>)bitmapCache.get(loc); 
			if (softRef != null) { 
				Bitmap b = softRef.get(); 
				if (b != null) 
					bitmap = b; 
			} 
		} 
		if (bitmap == null) {
			bitmap = getBitmapFromFile(loc);
		}
		return bitmap;
	} 
	
	public static Bitmap getBitmapFromFile(String fname) {
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(UtilHelper.IMG_CACHE_PATH + File.separator + fname);
			// save to memory cache
			if (bm != null) {
				cacheBitmap(fname, bm);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bm;
	}
	
}
