/*
 * Callback that receives a loaded image as a BitmapDrawable.
 */
package com.tortemex.duobao.Imageloader;

import android.graphics.drawable.BitmapDrawable;

public interface ImageLoaderCallback {
	public void loadsuccess(BitmapDrawable bmp);
}
