/*
 * Shows a non-looping image pager with one indicator dot per page and no automatic advance. After
 * inflation, onFinishInflate finds the pager and dot container and swaps in a 200 ms fixed-speed
 * scroller. setList then installs one page per view, one dot per page and a list of ImageUrl
 * entries matched to the views by index. Each page selection loads that page's image through
 * ImageLoader into the view at the same index and highlights the matching dot.
 */
package com.tortemex.duobao.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.tortemex.duobao.Imageloader.ImageLoader;
import com.tortemex.duobao.Imageloader.RecyclingImageView;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.ImageUrl;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DetailBanner extends RelativeLayout {

    private static final String TAG = "Banner";
    public ViewPager mViewPager;
    private Context mContext;
    private LinearLayout mPointViewGroup;
    private ArrayList<RecyclingImageView> views = null;
    /**
     * Paired with views by index: entry i supplies the URL loaded into view i.
     */
    private ArrayList<ImageUrl> mList;
    private boolean mIsChanged = false;
    /**
     * Created once per banner and used for every page load.
     */
    private final ImageLoader mImageLoader;


    private FixedSpeedScroller scroller;

    public DetailBanner(Context context,AttributeSet attrs) {
        super(context,attrs);

        mContext = context;
        mImageLoader = new ImageLoader(context);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.vp);
        try {
            // Same reflection swap as in the scroller setup: on failure, the exception is ignored
            // and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new FixedSpeedScroller(mViewPager.getContext(), new LinearInterpolator());
            field.set(mViewPager, scroller);
        } catch (Exception e) {
        }
        mViewPager.addOnPageChangeListener(listener);
        mPointViewGroup = (LinearLayout) findViewById(R.id.point_layout);
    }

    /**
     *添加点点的监听事件
     */
    private final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int pPosition) {
            mIsChanged = true;
            try{
                // Loads only when a page is selected, and skips empty URLs. Any exception here,
                // such as mList not yet set or shorter than views, is swallowed so the dot update
                // below still runs.
                ImageUrl url = mList.get(pPosition);
                if(!TextUtils.isEmpty(url.getImgUrl())){
                    mImageLoader.loadImage(url.getImgUrl(), views.get(pPosition), 0);
                }
            }catch (Exception e){

            }

            setCurrentDot(pPosition);
        }

        @Override
        public void onPageScrollStateChanged(int pState) {
        }

        @Override
        public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
        }
    };

    /**
     *设置图片集合并选中第一个点点
     */
    public void setList(ArrayList<RecyclingImageView> aList, ArrayList<ImageUrl> list) {
        views = aList;
        mViewPager.setAdapter(new CustomPagerAdapter(views));

        mPointViewGroup.removeAllViews();
        // Unlike the looping banner, every view is a real page, so the dot count equals the page
        // count.
        for (int i = 0; i < views.size(); i++) {
            addPoint();
        }
        // Assigned after the adapter is set; the call below changes only the dot, not the image
        // loading.
        mList = list;
        setCurrentDot(0);
    }

    private class CustomPagerAdapter extends PagerAdapter {
        private final ArrayList<RecyclingImageView> mViewList;

        /**
         *
         * @param pArrayList 图片的集合
         */
        public CustomPagerAdapter(ArrayList<RecyclingImageView> pArrayList) {
            mViewList = pArrayList;
        }

        @Override
        public int getCount() {
            return (mViewList != null) ? mViewList.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = null;
            try {
                view = mViewList.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (view != null) {
                container.removeView(view);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pPosition) {
            container.addView(mViewList.get(pPosition), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            return mViewList.get(pPosition);
        }

        @Override
        public boolean isViewFromObject(View pView, Object pObject) {
            return pView == pObject;
        }
    }

    /**
     *添加点点
     */
    private void addPoint() {
        ImageView pointImageView = (ImageView) inflate(mContext, R.layout.banner_point, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        pointImageView.setLayoutParams(lp);
        pointImageView.setEnabled(false);
        mPointViewGroup.addView(pointImageView);
    }

    /**
     *选中点点
     */
    private void setCurrentDot(int positon) {
        // Returns early on an empty adapter, since there is no dot to enable.
        if (mViewPager.getAdapter().getCount() == 0) {
            return;
        }
        for (int index = 0; index < mPointViewGroup.getChildCount(); index++) {
            mPointViewGroup.getChildAt(index).setEnabled(false);
        }
        // Uses the page index directly as the dot index, which depends on setList having added one
        // dot per page.
        mPointViewGroup.getChildAt(positon).setEnabled(true);
    }

    /**
     *自定义FixedSpeedScroller 通过mDuration改变图片切换的速度
     */
    public class FixedSpeedScroller extends Scroller {
        /**
         * Scroll duration in milliseconds, shorter than the 600 ms used by Banner.
         */
        private final int mDuration = 200;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes any touch not handled by a child, so it never reaches the parent.
        return true;
    }

    public void release() {
        // There is no timer to stop here; release only drops view and context references.
        views = null;
        mViewPager = null;
        mContext = null;
        mPointViewGroup = null;
    }

}
