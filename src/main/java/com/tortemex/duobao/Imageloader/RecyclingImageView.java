package com.tortemex.duobao.Imageloader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

/**
 * Image view that notifies {@link RecyclingBitmapDrawable}s when they are
 * displayed or no longer displayed, and loads its image through an
 * {@link ImageLoader}.
 */
public class RecyclingImageView extends ImageView {

	/** The m default image id. */
	private int mDefaultImageId;

	/** The m error image id. */
	int mErrorImageId;

	public String FilePath = "";

	/**
	 * Configuration
	 */
	private static final int DISK_CACHE_INDEX = 0;

	private static final int IO_BUFFER_SIZE = 8 * 1024;
	private boolean mExitTasksEarly = false;
	protected boolean mPauseWork = false;

	/** The m pause work lock. */
	private final Object mPauseWorkLock = new Object();
	private DiskLruCache diskCache;
	private ImageCache imageCache;
	private View LoadingImage;

	private boolean isloading;
	private int retrytime = 3;
	private boolean IsLoad = false;
	private boolean LoadFail = false;
	public ImageLoader imageLoader;
	private String mUrl;
	private Object object;
	public View imageLayout;

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageLayout(View ImageLayout) {
		imageLayout = ImageLayout;
	}

	public View getImageLayout() {
		return imageLayout;
	}

	public View getLoadingImage() {
		return LoadingImage;
	}

	public void setLoadingImage(View LoadingImage) {
		this.LoadingImage = LoadingImage;
	}

	/**
	 * A width and height of 0 mean no layout yet, so the default image is shown unless both
	 * dimensions are wrap_content. An empty URL shows the default and starts no load. Any
	 * exception is printed and swallowed.
	 */
	void loadImageIfNecessary(int type) {
		try {
			int width = getWidth();
			int height = getHeight();
			boolean wrapWidth = false;
			boolean wrapHeight = false;
			if (getLayoutParams() != null) {
				wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
				wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			boolean isFullyWrapContent = wrapWidth && wrapHeight;

			// Size not known yet and not wrap content: show the default image
			// while the real one is loaded
			if (width == 0 && height == 0 && !isFullyWrapContent) {
				setDefaultImageOrNull();
			}
			if (TextUtils.isEmpty(mUrl)) {
				setDefaultImageOrNull();
				return;
			} else {
				imageLoader.loadImage(mUrl, this, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A default id of 0 means none was set, so the image is cleared instead.
	 */
	private void setDefaultImageOrNull() {
		try {
			if (mDefaultImageId != 0) {
				setImageResource(mDefaultImageId);
			} else {
				setImageBitmap(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the drawable first sends the current one a "not displayed" notification before
		// the view leaves the window.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The new drawable is notified as displayed before the old one is notified as hidden, so
		// re-setting the same drawable gets true before false. Any exception is swallowed.
		try {
			// Runs only when a ViewGroup was passed to setImageUrl and the load flag is set.
			if (object != null && object instanceof ViewGroup && getisLoad()) {
				((ViewGroup) object).getChildAt(4).setVisibility(View.VISIBLE);
				((ViewGroup) object).getChildAt(5).setVisibility(View.GONE);
			}

			// Keep hold of previous Drawable
			final Drawable previousDrawable = getDrawable();
			// Call super to set new Drawable
			super.setImageDrawable(drawable);
			// Notify new Drawable that it is being displayed
			notifyDrawable(drawable, true);
			// Notify old Drawable so it is no longer being displayed
			notifyDrawable(previousDrawable, false);
		} catch (Exception e) {
		}
	}

	/**
	 * A memory-cache hit sets the load flag and shows the bitmap at once; a miss goes to
	 * loadImageIfNecessary. mUrl is stored before the loader setup, so a setup failure still
	 * leaves it set.
	 */
	public void setImageUrl(String url, ImageLoader mImageLoader, int type) {

		BitmapDrawable bmp = null;
		mUrl = url;
		try {
			imageLoader = mImageLoader;
			mPauseWork = imageLoader.getPauseWork();
			mExitTasksEarly = imageLoader.getExitTasksEarly();
			diskCache = imageLoader.getDiskCache();
			imageCache = imageLoader.mCache;
			bmp = imageCache.getBitmapFromMemCache(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bmp != null) {
			setisload(true);
			setImageDrawable(bmp);
		} else {
			loadImageIfNecessary(type);
		}

	}

	/**
	 * @param drawable
	 *            Notify the drawable that the displayed state has changed.
	 *            Internally a drawable can recycle it's bitmap if it is no
	 *            longer being displayed.
	 */
	private static void notifyDrawable(Drawable drawable,
			final boolean isDisplayed) {
		if (drawable instanceof RecyclingBitmapDrawable) {
			// The drawable is a RecyclingBitmapDrawable, so notify it
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			// The drawable is a LayerDrawable, so recurse on each layer
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			// Each layer is notified in turn, so bitmaps nested in a LayerDrawable are tracked
			// too.
			int z = layerDrawable.getNumberOfLayers();
			for (int i = 0; i < z; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}

	/**
	 * Same as the three-argument form, but it also keeps the object that setImageDrawable checks.
	 */
	public void setImageUrl(String url, ImageLoader mImageLoader, int type,
			Object object) {

		BitmapDrawable bmp = null;
		mUrl = url;
		try {
			this.object = object;
			imageLoader = mImageLoader;
			mPauseWork = imageLoader.getPauseWork();
			mExitTasksEarly = imageLoader.getExitTasksEarly();
			diskCache = imageLoader.getDiskCache();
			imageCache = imageLoader.mCache;
			bmp = imageCache.getBitmapFromMemCache(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bmp != null) {
			setisload(true);
			setImageDrawable(bmp);
		} else {
			loadImageIfNecessary(type);
		}

	}

	public void setDefaultImageResId(int defaultImage, ImageLoader mImageLoader) {
		mDefaultImageId = defaultImage;
		// This also sets the loading image on the shared loader, which affects every view that
		// uses it.
		mImageLoader.setLoadingImage(defaultImage);
	}

	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	public boolean getisLoad() {
		return IsLoad;
	}

	public boolean getisLoading() {
		return isloading;
	}

	public boolean getisLoadFail() {
		return LoadFail;
	}

	public void setisload(boolean b) {
		IsLoad = b;
	}

	public void setisloading(boolean b) {
		isloading = b;
	}

	public void setLoadFail(boolean b) {
		LoadFail = b;
	}
}
