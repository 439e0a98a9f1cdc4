/*
 * Loads bitmaps by URL through two cache levels, an in-memory LRU cache sized in bytes and a disk
 * LRU cache under the app cache directory, before going to the network. getImageSync blocks on a
 * download and fills only the memory cache. getImageAsync returns what is cached; otherwise it
 * queues a FetchImageTask on one background thread, which fills both caches and sends a broadcast
 * when the bitmap is ready. The shared imageQueue holds URLs in flight so the same URL is not
 * queued twice, and getImageCached never touches the network.
 */
package ao.unitel.android.musica.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import ao.unitel.android.musica.components.DiskLruCache;
import ao.unitel.android.musica.utils.IntentCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pt.sapo.mobile.android.sapokit.common.Log;

public class ImageManager {
	
	private static final String TAG = "ImageManager";

	private LruCache<String, Bitmap> imageCache;
	private DiskLruCache persistentImageCache;
	/**
	 * 1 MiB, that is 1,048,576 bytes, for the disk cache.
	 */
	private static final int DISK_CACHE_SIZE = 1024*1024*1;
	
	/**
	 * One worker thread, so queued downloads run one at a time in submission order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Vector's synchronized methods let the calling thread and the worker thread add and remove
	 * URLs without corrupting the list.
	 */
	private List<String> imageQueue = new Vector<String>();
	
	public ImageManager(Context context) {
		persistentImageCache = DiskLruCache.openCache(context, getDiskCacheDir(context, "music_cache"), DISK_CACHE_SIZE);
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		imageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}
	
	public void doLogout() {
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // An entry already present is kept rather than replaced.
	    if (getBitmapFromMemCache(key) == null) {
	        imageCache.put(key, bitmap);
	    }
	}

	public Bitmap getBitmapFromMemCache(String key) {
	    return imageCache.get(key);
	}

	public Bitmap getImageSync(String url, boolean cache) {
		Bitmap result = null;
		if(url != null){
			if(url.length() != 0){
				result = imageCache.get(url);
				// With cache false a memory hit is ignored, but the disk cache is still checked
				// before any download.
				if(result == null || !cache){
					if(persistentImageCache.containsKey(url)){
						result = persistentImageCache.get(url);
						imageCache.put(url, result);
					}
					else{
						// The download runs on the calling thread and its result goes only to the
						// memory cache, not to disk; errors are printed and leave the result null.
						URL imageURL;
						try {
							imageURL = new URL(url);
	
							InputStream is = (InputStream) imageURL.getContent();
	
							result = BitmapFactory.decodeStream(is);
							is.close();
	
							// content that cannot be decoded yields no bitmap
							if(result != null){
								imageCache.put(url, result);
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
	
					}
				}
			}
		}
		return result;
	}

	public Bitmap getImageAsync(String url, Context context) {
		Bitmap result = null;
		if(url != null){
			if(url.length() != 0){
				// A URL already being fetched returns null without checking the caches; callers
				// learn of the result from the broadcast.
				if(!imageQueue.contains(url)){
					result = imageCache.get(url);
					if(result == null){
						result = persistentImageCache.get(url);
						if(result == null){
							imageQueue.add(url);
							executor.submit(new FetchImageTask(url, context));
						}
						else{
							imageCache.put(url, result);
						}
					}
				}
			}
		}
		return result;
	}

	public Bitmap getImageCached(String url) {
		Bitmap result = null;
		if(url != null){
			if(url.length() != 0){
				result = imageCache.get(url);
				if(result == null){
					result = persistentImageCache.get(url);
					if(result != null){
						imageCache.put(url, result);
					}
				}
			}
		}
		return result;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
	    final String cachePath =
	            context.getCacheDir().getPath();

	    return new File(cachePath + File.separator + uniqueName + File.separator);
	} 
	
	private class FetchImageTask implements Runnable {

		private String mUrl;
		private Context mContext;

		public FetchImageTask(String url, Context context) {
			mUrl = url;
			mContext = context;
		}

		@Override
		public void run() {
			Log.d(this, "Fetching from network");
			boolean sucess = true;
			
			URLConnection conn;
			try {
				URL imageURL = new URL(mUrl);
				conn = imageURL.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				InputStream is = conn.getInputStream();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 keeps every fourth pixel in each direction, so a 320x240
				// image decodes to 80x60 and uses about a sixteenth of the memory.
				options.inSampleSize = 4;
				
				Bitmap result = BitmapFactory.decodeStream(is, null, options);
				is.close();

				// content that cannot be decoded yields no bitmap
				if(result != null){
					imageCache.put(mUrl, result);
					persistentImageCache.put(mUrl, result);
				}
				else{
					sucess = false;
				}
				
			} catch (MalformedURLException e) {
				sucess = false;
				e.printStackTrace();
			} catch (IOException e) {
				sucess = false;
				e.printStackTrace();
			}
			// The URL leaves the queue on success and failure alike, so a failed download can be
			// requested again.
			imageQueue.remove(mUrl);
			// Listeners are notified only of successful fetches.
			if(sucess){
				mContext.sendBroadcast(IntentCreator.createImageFetchedIntent(mContext, mUrl));
			}
		}
	}
}
