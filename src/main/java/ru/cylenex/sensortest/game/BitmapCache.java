/*
 * Keeps bitmaps in a memory LRU cache capped at an eighth of the heap limit, counted in kilobytes.
 * Int keys become their decimal string, so getBitmap(5) and getBitmapFromMemCache("5") find the
 * same entry. One shared instance is made lazily under a lock, though the public constructor
 * allows others. loadBitmapAsync decodes a sampled bitmap on a background thread and scales it to
 * the exact size. Once the task finishes, it stores the result under the resource id, and until
 * then getBitmap returns null.
 */
package ru.cylenex.sensortest.game;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

public class BitmapCache {

	private static BitmapCache instance;
	
	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * The one cache that the screens share, made on the first call.
	 */
	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * The shared cache if it was made, else null.
	 */
	public static synchronized BitmapCache peekInstance() {
		return instance;
	}
	
	public BitmapCache() {
		

		// Heap limit in KB: a 64 MB limit gives 65536, so the cache holds 8192 KB of bitmaps.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			
		    @Override
		    protected int sizeOf(String key, Bitmap bitmap) {
		        // Weighs entries in kilobytes to match the cap, so a 100x100 ARGB_8888 bitmap
		        // counts as 39.
		        return bitmap.getByteCount() / 1024;
		    }
		};
		
	}
	
	public void addBitmapToMemoryCache(int key, Bitmap bitmap) {
		addBitmapToMemoryCache(String.valueOf(key), bitmap);
    }	
	
	public Bitmap getBitmap(int key) {
		return getBitmapFromMemCache(String.valueOf(key));
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // The first bitmap stored under a key is kept, and later ones for that key are dropped.
	    if (getBitmapFromMemCache(key) == null) {
	        mMemoryCache.put(key, bitmap);
	    }
	}

	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}

	public void clear() {
		mMemoryCache.evictAll();
	}
	
	
	
	private class LoaderImageTask extends AsyncTask<Integer, Void, Bitmap> {
	    
	    Resources mResources;
	    /**
	     * Written in doInBackground and read in onPostExecute, which runs after it.
	     */
	    private int data = 0;
	    private int w = 0;
	    private int h = 0;
	    
	    public LoaderImageTask(Resources resources) {
	        mResources = resources;
	    }
	    
	    @Override
	    protected Bitmap doInBackground(Integer... params) {
	        // Expects exactly the resource id, width and height; fewer values throw here.
	        data = params[0];
	        w = params[1];
	        h = params[2];
	        
	        Bitmap bm = ImageUtil.decodeSampledBitmapFromResource(mResources, data, w, h);
	        Bitmap bitmap = Bitmap.createScaledBitmap(bm, w, h, false);
	        // A bitmap already of that size comes back itself, and is kept.
	        if (bitmap != bm) bm.recycle();
	        return bitmap;
	        
	    }
	    
	    protected void onProgressUpdate(Integer... progress) {
	    }

	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	if (bitmap != null) {
	            // Keyed by resource id only, so loads of one resource at two sizes keep whichever
	            // finishes first.
	            addBitmapToMemoryCache(data, bitmap);
	        }
	    }
	}
	
	/**
	 * Returns at once. The bitmap shows up later through getBitmap(resourceId).
	 */
	public void loadBitmapAsync(Resources resources, int resourceId, int width, int height) {
	    final LoaderImageTask task = new LoaderImageTask(resources);
	    task.execute(resourceId, width, height);
	}
	
}
