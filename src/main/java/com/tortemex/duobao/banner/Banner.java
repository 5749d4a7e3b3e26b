/*
 * Shows a looping, auto-advancing image carousel: a ViewPager whose first and last pages are
 * wrap-around placeholders, plus a row of indicator dots. onFinishInflate must run first to find
 * the pager and dot container; setList then installs the adapter, builds one dot per real page and
 * starts the timer. BannerHandler advances one page every 10 seconds. The page listener maps
 * placeholder positions to real pages and jumps there without animation once scrolling settles.
 * Touches pause and restart the timer, and the current position is a static field shared by every
 * Banner instance.
 */
package com.tortemex.duobao.banner;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.tortemex.duobao.Imageloader.RecyclingImageView;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.BannerData;
import com.tortemex.duobao.util.WeakHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Banner extends RelativeLayout {

    private static final String TAG = "Banner";
    private ViewPager mViewPager;
    private Context mContext;
    private LinearLayout mPointViewGroup;
    /**
     * Being static, this is shared by all Banner instances and survives from one setList call to
     * the next. onPageSelected stores a real-page index here, and the handler pre-increments it
     * before each automatic step.
     */
    private static int mCurrentPagePosition = 1;// 当前图片的位置,用于解决手动滑动viewpager不能循环的问题
    /**
     *首图下标
     */
    private static final int FIRST_ITEM_INDEX = 1;
    /**
     * Page order is placeholder, real pages, placeholder, so a list of n + 2 views shows n images
     * and n dots.
     */
    private ArrayList<RecyclingImageView> views = null;
    private ArrayList<BannerData> mList;
    /**
     * Set on each page selection and cleared when scrolling goes idle, so the snap and timer
     * restart run once per page change.
     */
    private boolean mIsChanged = false;
    private ListView mListView;  

    private FixedSpeedScroller scroller;

    public Banner(Context context,AttributeSet attrs) {
        super(context,attrs);

        mContext = context;

    }

    /**
     *用于发送handler信息标识
     */
    private final int SHOWNEXT = 1;
    /**
     * 声明自定义的handler
     */
    private final BannerHandler myHandler = new BannerHandler(this);

    /**
     * Holds the Banner only through WeakHandler; when getOwner returns null the message is
     * dropped.
     */
    private static class BannerHandler extends WeakHandler<Banner> {
        public BannerHandler(Banner owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            /** 1.handler绑定 */
            final Banner banner = getOwner();
            if (banner == null) return;

            /**2.处理信息 */
            if (msg.what == banner.SHOWNEXT) {// 跳到下一个动画
                // The pre-increment targets the next index, which may be the trailing placeholder.
                // Example with five views: position 3 becomes 4, and the listener then maps 4 back
                // to 1.
                banner.mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        banner.mViewPager.setCurrentItem(++mCurrentPagePosition, true);
                    }
                });
                
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.vp);
        try {
            // Replaces ViewPager's private scroller so every page change runs linearly for a fixed
            // 600 ms. If the field cannot be set, the exception is ignored and the pager keeps its
            // default scroller.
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
            // Keeps every other page attached, so the adapter is not asked to destroy and re-add
            // views while looping.
            mViewPager.setOffscreenPageLimit(views.size() - 1);
            // 首尾两页为循环用的占位页，落到占位页时换算成对应的真实页
            if (pPosition >= views.size() - 1) {
                // Example with five views (0 to 4, three real pages): selecting 4 maps to 1,
                // selecting 0 maps to 3, and selecting 2 stays 2.
                mCurrentPagePosition = FIRST_ITEM_INDEX;
            } else if (pPosition < FIRST_ITEM_INDEX) {
                mCurrentPagePosition = views.size() - 2;
            } else {
                mCurrentPagePosition = pPosition;
            }
            setCurrentDot(mCurrentPagePosition);
        }

        @Override
        public void onPageScrollStateChanged(int pState) {
            // 在滚动状态发生改变时回调

            // viewager切换到新页，停止当前banner的自动循环，重新开始自动循环
            if (pState == ViewPager.SCROLL_STATE_IDLE) {// 闲置
                if (mIsChanged) {
                    mIsChanged = false;
                    // Without animation, the jump from a placeholder to its real twin is not
                    // visible. Restarting the timer here gives a full 10 seconds on every newly
                    // settled page.
                    mViewPager.setCurrentItem(mCurrentPagePosition, false);// mCurrentPagePosition,这里注意参数是false
                    startMove();
                }
            }
        }

        @Override
        public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
            // 在当前页滚动时回调
        }
    };

    /**
     *设置图片集合，跳到当前页并开始自动滚动
     */
    public void setList(ArrayList<RecyclingImageView> aList, ListView listView,ArrayList<BannerData> list) {
        mListView = listView;
        views = aList;
        mViewPager.setAdapter(new CustomPagerAdapter(views));
        mList = list;

        mPointViewGroup.removeAllViews();
        // One dot per real page: views.size() - 2. With fewer than three views, no dots are added.
        for (int i = 0; i < views.size()-2; i++) {
            addPoint();
        }
        // Uses the shared static position, not a fixed first page, so a new list opens wherever
        // the last selection left it.
        mViewPager.setCurrentItem(mCurrentPagePosition, false);
        startMove();
    }

    /**
     *开始下一次滚动
     */
    public void startMove() {
        // Removing first keeps at most one pending advance, so repeated calls reset the 10-second
        // delay instead of stacking steps.
        myHandler.removeMessages(SHOWNEXT);
        myHandler.sendEmptyMessageDelayed(SHOWNEXT, 10000);
    }

    /**
     *停止滚动
     */
    public void stopMove() {
        myHandler.removeMessages(SHOWNEXT);
    }

    /**
     * Each page object is the view itself, which is why isViewFromObject compares by identity.
     */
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
                // An out-of-range position is logged and skipped instead of crashing.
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
            // Inserts at child index 0 and fills the container in both directions.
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
        // Dots start disabled; setCurrentDot enables exactly one to mark the current page. The
        // margins are in pixels.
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
        if (mViewPager.getAdapter().getCount() == 0) {
            return;
        }
        for (int index = 0; index < mPointViewGroup.getChildCount(); index++) {
            mPointViewGroup.getChildAt(index).setEnabled(false);
        }
        int i;
        // Position 0 maps to the last dot and childCount + 1 to the first; otherwise, dot =
        // position - 1. Example with three dots: position 3 gives dot 2.
        if (positon == 0) {
            i = mPointViewGroup.getChildCount() - 1;
        } else if (positon == mPointViewGroup.getChildCount() + 1) {
            i = 0;
        } else {
            i = positon - 1;
        }
        mPointViewGroup.getChildAt(i).setEnabled(true);
    }

    /**
     *自定义FixedSpeedScroller 通过mDuration改变图片切换的速度
     */
    public class FixedSpeedScroller extends Scroller {
        /**
         * Fixed duration in milliseconds; both startScroll overloads ignore the requested duration
         * and use this value.
         */
        private final int mDuration = 600;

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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touching down pauses auto-advance. Lifting or cancelling schedules the next step a full
        // 10 seconds later, and the event is still passed on to the pager.
        switch (ev.getAction()) {
        case  MotionEvent.ACTION_DOWN :
            this.stopMove();
            break;
        case MotionEvent.ACTION_UP:
          this.startMove();
          break;
        case MotionEvent.ACTION_CANCEL:
            this.startMove();
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every touch that reaches this layout unhandled, so it does not fall through to
        // the parent.
        return true;
    }

    /**
     * Call when discarding the banner. removeCallbacksAndMessages(null) clears every queued
     * message and callback on this handler before the view references are dropped.
     */
    public void release() {
        stopMove();
        myHandler.removeCallbacksAndMessages(null);
        views = null;
        mViewPager = null;
        mContext = null;
        mPointViewGroup = null;
    }

}
