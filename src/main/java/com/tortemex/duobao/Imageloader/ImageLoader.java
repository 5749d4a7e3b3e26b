/*
 * One shared cache is fed by three worker threads: loadImage answers from memory on the caller's
 * thread, otherwise sets the placeholder and queues a task that reads the disk cache, downloads on
 * a miss, decodes, and stores in both caches. Results are posted to the main thread, where the
 * view's FilePath decides whether the result still applies. closeCache sets a flag that makes
 * later tasks skip loading and report failure.
 */
package com.tortemex.duobao.Imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images in RecyclingImageViews: from the memory cache at once, else from the disk cache or
 * the network off the main thread. A view shows only the image it last asked for.
 */
public class ImageLoader {
	/**
	 * Three threads shared by every loader, so at most three images load at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public final ImageCache mCache;
	private final Resources mResources;
	private int mLoadingImage;
	private boolean mExitTasksEarly;

	public ImageLoader(Context context) {
		mResources = context.getResources();
		mCache = ImageCache.getInstance();
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/** Loads are never held back. */
	public boolean getPauseWork() {
		return false;
	}

	/** True once the cache was closed: queued loads then stop early. */
	public boolean getExitTasksEarly() {
		return mExitTasksEarly;
	}

	public DiskLruCache getDiskCache() {
		return mCache.getDiskCache();
	}

	/**
	 * Shows the image at url in the view. type 0 is an image from the network.
	 */
	public void loadImage(final String url, final RecyclingImageView imageView, int type) {
		// Recorded first, so a task still running for an earlier URL sees the change and leaves
		// the view alone.
		imageView.FilePath = url;
		BitmapDrawable cached = mCache.getBitmapFromMemCache(url);
		if (cached != null) {
			imageView.setisload(true);
			imageView.setImageDrawable(cached);
			return;
		}
		if (mLoadingImage != 0) {
			imageView.setImageResource(mLoadingImage);
		}
		// An empty or null URL shows only the placeholder; no task is queued and no error image is
		// set.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		imageView.setisloading(true);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// After closeCache a task does no work but still posts, so the view ends in its
				// failed state.
				BitmapDrawable drawable = mExitTasksEarly ? null : load(url);
				show(url, imageView, drawable);
			}
		});
	}

	/**
	 * Shows a bundled image (type 1).
	 */
	public void loadImage(int resId, RecyclingImageView imageView, int type) {
		imageView.FilePath = "";
		imageView.setImageResource(resId);
	}

	public void flushCache() {
		mCache.flush();
	}

	public void closeCache() {
		mExitTasksEarly = true;
		mCache.close();
	}

	private BitmapDrawable load(String url) {
		try {
			byte[] data = mCache.getFromDiskCache(url);
			if (data == null) {
				// Raw downloaded bytes, not the decoded bitmap, are what the disk cache stores.
				data = download(url);
				mCache.addToDiskCache(url, data);
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new RecyclingBitmapDrawable(mResources, bitmap);
			mCache.addBitmapToCache(url, drawable);
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void show(final String url, final RecyclingImageView imageView,
			final BitmapDrawable drawable) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// The view may have been reused for another URL while this ran, as rows in a
				// scrolling list are; only a match is applied.
				if (!url.equals(imageView.FilePath)) {
					return;
				}
				imageView.setisloading(false);
				if (drawable != null) {
					imageView.setisload(true);
					imageView.setImageDrawable(drawable);
				} else {
					imageView.setLoadFail(true);
					// An error image id of 0 leaves the placeholder showing.
					if (imageView.mErrorImageId != 0) {
						imageView.setImageResource(imageView.mErrorImageId);
					}
				}
			}
		});
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(15 * 1000);
		try {
			// Any final status other than 200 throws, and the image fails.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the stream to its end in 8 KB chunks and closes it in every case; the disk cache reads
	 * through it too.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
