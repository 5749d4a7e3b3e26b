package com.tortemex.duobao.Imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts the views showing it and recycles its bitmap once it has been
 * shown, is shown nowhere and has left the memory cache.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int mDisplayCount;
	private boolean mHasBeenDisplayed;
	private boolean mCached;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public synchronized void setIsDisplayed(boolean isDisplayed) {
		if (isDisplayed) {
			mDisplayCount++;
			mHasBeenDisplayed = true;
		} else {
			mDisplayCount--;
		}
		checkState();
	}

	synchronized void setIsCached(boolean isCached) {
		mCached = isCached;
		checkState();
	}

	private void checkState() {
		Bitmap bitmap = getBitmap();
		if (mDisplayCount <= 0 && mHasBeenDisplayed && !mCached
				&& bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
