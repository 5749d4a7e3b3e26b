/*
 * Reports whether the device runs Android 4.0, API 14, or later.
 */
package com.tortemex.duobao.Imageloader;

import android.os.Build;

public class Utils {
	public static boolean hasICE_CREAM_SANDWICH() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
