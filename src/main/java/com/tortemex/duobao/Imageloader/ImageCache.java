/*
 * Two cache levels keyed by image URL: a memory LruCache sized to an eighth of the heap and
 * measured in bitmap bytes, and a 20 MiB DiskLruCache keyed by a hash of the URL. Memory entries
 * mark RecyclingBitmapDrawables as cached while held, so their bitmaps are not recycled before
 * they leave. The disk cache opens lazily, reopens after close, and its open, flush and close run
 * under the instance lock.
 */
package com.tortemex.duobao.Imageloader;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The images the app has loaded: decoded ones in memory, their bytes on disk under
 * StaticConfig.DUOBAOPICSTORAGE. One instance serves every ImageLoader.
 */
public class ImageCache {
	/**
	 * 20 × 1024 × 1024 = 20971520 bytes of stored image data.
	 */
	private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024;
	private static ImageCache instance;
	private final LruCache<String, BitmapDrawable> mMemoryCache;
	private DiskLruCache mDiskCache;

	private ImageCache() {
		// Budget in bytes, since sizeOf returns byte counts: a 256 MiB heap limit gives 268435456
		// / 8 = 33554432 bytes.
		int size = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, BitmapDrawable>(size) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap().getByteCount();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
					BitmapDrawable newValue) {
				// Evicted or replaced drawables lose their cached mark, so one shown nowhere can
				// then recycle its bitmap.
				if (oldValue instanceof RecyclingBitmapDrawable) {
					((RecyclingBitmapDrawable) oldValue).setIsCached(false);
				}
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public BitmapDrawable getBitmapFromMemCache(String url) {
		// A null url is a miss here, because LruCache rejects null keys.
		return url == null ? null : mMemoryCache.get(url);
	}

	public void addBitmapToCache(String url, BitmapDrawable drawable) {
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setIsCached(true);
		}
		mMemoryCache.put(url, drawable);
	}

	/**
	 * Opens the disk cache on first use, and again after it was closed.
	 */
	public synchronized DiskLruCache getDiskCache() {
		if (mDiskCache == null || mDiskCache.isClosed()) {
			try {
				// Version 1 and one value per entry; a failed open leaves null, and disk reads and
				// writes are then skipped.
				mDiskCache = DiskLruCache.open(new File(StaticConfig.DUOBAOPICSTORAGE), 1, 1,
						DISK_CACHE_SIZE);
			} catch (IOException e) {
				e.printStackTrace();
				mDiskCache = null;
			}
		}
		return mDiskCache;
	}

	/**
	 * The stored bytes of an image, or null when the disk cache does not hold it.
	 */
	public byte[] getFromDiskCache(String url) throws IOException {
		DiskLruCache cache = getDiskCache();
		// The same md5 of the URL is the key for both reading and writing.
		DiskLruCache.Snapshot snapshot = cache == null ? null : cache.get(RequestTool.md5(url));
		if (snapshot == null) {
			return null;
		}
		try {
			InputStream in = snapshot.getInputStream(0);
			return ImageLoader.readAll(in);
		} finally {
			// Closing the snapshot releases its file streams even when reading fails.
			snapshot.close();
		}
	}

	public void addToDiskCache(String url, byte[] data) throws IOException {
		DiskLruCache cache = getDiskCache();
		// edit returns null while another edit of the same key is open; the write is then dropped.
		DiskLruCache.Editor editor = cache == null ? null : cache.edit(RequestTool.md5(url));
		if (editor == null) {
			return;
		}
		OutputStream out = editor.newOutputStream(0);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		// Commit makes the entry readable; until then get finds nothing for the key.
		editor.commit();
	}

	public synchronized void flush() {
		try {
			if (mDiskCache != null && !mDiskCache.isClosed()) {
				mDiskCache.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void close() {
		try {
			if (mDiskCache != null && !mDiskCache.isClosed()) {
				mDiskCache.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
