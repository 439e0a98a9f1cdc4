package ao.unitel.android.musica.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Image cache on disk, one PNG file per key. Keys are image URLs, so each file is named after the
 * MD5 of its key. The folder is kept under its size by deleting the least recently used files.
 */
public class DiskLruCache {

	private final File mDirectory;
	private final long mMaxBytes;
	private long mSize;
	/** File name to file size, in access order: the eldest entry is the least recently used. */
	private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(16, 0.75f, true);

	private DiskLruCache(File directory, long maxBytes) {
		mDirectory = directory;
		mMaxBytes = maxBytes;
	}

	/**
	 * Never returns null. Files already in the folder are taken in, oldest use first.
	 */
	public static DiskLruCache openCache(Context context, File directory, long maxBytes) {
		DiskLruCache cache = new DiskLruCache(directory, maxBytes);
		directory.mkdirs();
		File[] files = directory.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
				}
			});
			for (File file : files) {
				cache.mEntries.put(file.getName(), file.length());
				cache.mSize += file.length();
			}
		}
		return cache;
	}

	public synchronized boolean containsKey(String key) {
		return mEntries.containsKey(fileName(key));
	}

	/**
	 * Returns null when the key is absent or its file can't be decoded.
	 */
	public synchronized Bitmap get(String key) {
		String name = fileName(key);
		if (mEntries.get(name) == null) {
			return null;
		}
		File file = new File(mDirectory, name);
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	public synchronized void put(String key, Bitmap bitmap) {
		String name = fileName(key);
		File file = new File(mDirectory, name);
		try {
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.w(this, "unable to store " + key, e);
			file.delete();
			return;
		}
		Long previous = mEntries.put(name, file.length());
		mSize += file.length() - (previous == null ? 0 : previous);
		trimToSize();
	}

	private void trimToSize() {
		Iterator<Map.Entry<String, Long>> eldest = mEntries.entrySet().iterator();
		while (mSize > mMaxBytes && eldest.hasNext()) {
			Map.Entry<String, Long> entry = eldest.next();
			new File(mDirectory, entry.getKey()).delete();
			mSize -= entry.getValue();
			eldest.remove();
		}
	}

	private static String fileName(String key) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
