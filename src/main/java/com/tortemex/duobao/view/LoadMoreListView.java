/*
 * Extends ListView with a footer holding a progress image and asks an OnLoadMoreListener for more
 * rows when the user reaches the bottom. The list registers itself as the real scroll listener
 * through super. Any listener set from outside is only stored and forwarded to, so it cannot
 * replace the load-more logic. mIsLoadingMore blocks further requests after a load starts until
 * the caller calls onLoadMoreComplete or setNoMoreToLoad.
 */
package com.tortemex.duobao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortemex.duobao.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final String TAG = LoadMoreListView.class.getSimpleName();

    private LinearLayout mFooterView;
    private ImageView mProgressBarLoadMore;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set when a load is triggered and cleared only by onLoadMoreComplete or setNoMoreToLoad.
     * While it is set, reaching the bottom does not call onLoadMore again.
     */
    private boolean mIsLoadingMore = false;

    private OnScrollListener mOnScrollListener;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public void setmIsCanLoadMore(boolean mIsCanLoadMore) {
        this.mIsCanLoadMore = mIsCanLoadMore;
    }

    /**
     * When false (the default), reaching the bottom shows the footer and triggers a load. When
     * true, the footer is hidden instead and no load is triggered.
     */
    private boolean mIsCanLoadMore = false;

    private void init(Context context) {

        // 隐藏分割线
        setFooterDividersEnabled(false);
        // 禁用过度滚动
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The footer is inflated against the list with attachToRoot false, so it gets ListView
        // layout parameters but is attached only through addFooterView.
        mFooterView = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.load_more_footer, this, false);
        mProgressBarLoadMore = (ImageView) mFooterView
                .findViewById(R.id.load_more_progressBar);
        addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        super.setOnScrollListener(this);

    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

        if (mOnLoadMoreListener != null) {
            // When every row fits on screen (the visible count equals the total, footer included),
            // the footer is hidden.
            if (visibleItemCount == totalItemCount) {
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    private int lastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                view.invalidateViews();
            }

            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) {

                // Fires only when the last adapter position, which includes the footer, is visible,
                // scrolling is idle or flinging, and no load is in progress.
                if (!mIsLoadingMore && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // When the condition above holds, the last child is the bottom-most row, which
                    // is the footer. If getLocationOnScreen throws, location stays {0, 0}.
                    View v = view.getChildAt(view.getChildCount() - 1);
                    int[] location = new int[2];
                    try {
                        v.getLocationOnScreen(location);
                    } catch (Exception e) {
                    }
                    int y = location[1];
                    // Both fields hold 0 at this point, so in practice the test passes when the
                    // last visible position and the footer's screen y are both nonzero.
                    if (view.getLastVisiblePosition() != lastVisiblePosition
                            && lastVisiblePositionY != y) {//第一次拉到底部
                        if (!mIsCanLoadMore) {
                            mFooterView.setVisibility(View.VISIBLE);
                            mProgressBarLoadMore.setVisibility(View.VISIBLE);

                            mIsLoadingMore = true;
                            onLoadMore();
                            // Returning here skips the field reset below. The next load can only
                            // start after mIsLoadingMore is cleared.
                            return;
                        } else {
                            mFooterView.setVisibility(View.GONE);
                        }

                    }
                }

                lastVisiblePosition = 0;
                lastVisiblePositionY = 0;
            }
        } catch (Exception e) {
        }
    }

    private void onLoadMore() {
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Only hides the footer; the footer stays in the list. setNoMoreToLoad instead detaches it
     * through ListView.removeFooterView(View).
     */
    public void removeFooterView() {
        mFooterView.setVisibility(View.GONE);
    }


    public void addFooterView() {
        mFooterView.setVisibility(View.VISIBLE);
    }

    public void onLoadMoreComplete() {
        try {

            mIsLoadingMore = false;
            // Only the progress image is hidden, until the next load shows it. The footer keeps
            // its visibility.
            mProgressBarLoadMore.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the loading flag and detaches the footer from the list; any exception from the
     * removal is printed.
     */
    public void setNoMoreToLoad() {
        mIsLoadingMore = false;

        try {
            removeFooterView(mFooterView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置footer颜色
     */
    public void setFooterBackground(int color) {
        // Guarded by a null check; init assigns the footer in every constructor.
        if (mFooterView != null) {
            mFooterView.setBackgroundColor(color);
        }
    }

}
