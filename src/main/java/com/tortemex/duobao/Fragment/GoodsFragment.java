/*
 * Shows the home list of hot products under two list headers: a banner strip and a tip row that
 * cycles through recent buyers. Loading runs as a chain: getHotProduct fills the list and, on
 * success, calls getBanner, whose answer stops the refresh spinner and then calls GetCurrentUser,
 * which fills the buyer list and starts the tip animation. onCreateView must run first, since
 * every response handler writes to views it looks up. onRefresh reruns the chain with a flag that
 * makes the next successful answer replace the list rather than extend it. onDestroy cancels
 * requests tagged with TAG and stops the tip loop.
 */
package com.tortemex.duobao.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.Adapter.HotProductAdapter;
import com.tortemex.duobao.Imageloader.ImageLoader;
import com.tortemex.duobao.Imageloader.RecyclingImageView;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.banner.Banner;
import com.tortemex.duobao.model.BannerData;
import com.tortemex.duobao.model.CurrentUser;
import com.tortemex.duobao.model.IndextDuobao;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.JsonTool;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;
import com.tortemex.duobao.view.LoadMoreListView;
import com.refreshlayout.MainSwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GoodsFragment extends Fragment implements MainSwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private LoadMoreListView mainlistview;
    /**
     * The adapter is built with this same list in onCreateView, so the adapter and the item click
     * handler index one object; final keeps it that way.
     */
    private final ArrayList<IndextDuobao> totleList = new ArrayList<>();
    private HotProductAdapter hotProductAdapter;

    private final String TAG = "GoodsFragment";
    private Banner banner;
    private ArrayList<BannerData> bannerlist;

    private MainSwipeRefreshLayout mSwipeLayout;

    /**
     * Banner page views built by BannerView; kept in a field, so a view rebuilt for this fragment
     * hands the last loaded banners to banner.setList.
     */
    private final ArrayList<RecyclingImageView> views = new ArrayList<>();

    /**
     * Holds the "count" of whichever answer arrived last, the hot product answer or the buyer
     * answer.
     */
    private int totalCount;

    private View networkfail;
    /**
     * Set by onRefresh and cleared by the next successful hot product answer, which then empties
     * totleList before adding the new items.
     */
    private boolean isrefresh;

    private TextView userName, buytime, maincontent;
    private RelativeLayout tiplayout;
    private ArrayList<CurrentUser> CurrentUserlist;
    /**
     * Index into CurrentUserlist of the buyer now shown in the tip; the animation loop advances
     * and wraps it.
     */
    private int position = 0;
    /**
     * Set in onDestroy; the tip animation checks it at each end and stops instead of scheduling
     * the next slide.
     */
    private boolean isdetory;
    private ImageView normalquestion;
    /**
     * Chinese numerals indexed by digit, used to spell the minutes in the tip; updateUserData only
     * reaches indexes 1 to 5.
     */
    private final char[] numArray = new char[]{'零', '一', '两', '三', '四', '五', '六', '七', '八', '九'};


    /**
     * Stops the refresh spinner on every banner answer and on errors. A failed banner request
     * skips the buyer tip.
     */
    public void getBanner() {
        RequestTool.getBannerData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mSwipeLayout.setRefreshing(false);
                    if (!TextUtils.isEmpty(response)) {
                        FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
                        if (br != null) {
                            int code = br.getCode();
                            if (RequestTool.httpResponseSuccess(code)) {
                                Type type = new TypeToken<ArrayList<BannerData>>() {
                                }.getType();
                                // The data field is parsed as a JSON array of BannerData. A parse
                                // failure lands in the empty catch, which also skips
                                // GetCurrentUser.
                                bannerlist = JsonTool.parseArrayList(br.getData().toString(), type);
                                BannerView(bannerlist);
                            }
                        }
                    }
                     // Runs whether or not the banner answer reported success, as long as nothing
                     // above threw.
                     GetCurrentUser();
                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeLayout.setRefreshing(false);
            }
        }, TAG);
    }
    public void GetCurrentUser() {
        RequestTool.getCurrentUser(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
                        if (br != null) {
                            int code = br.getCode();
                            if (RequestTool.httpResponseSuccess(code)) {
                                Type type = new TypeToken<ArrayList<CurrentUser>>() {
                                }.getType();
                                // The data is an object with "count" and "list"; a missing key
                                // leaves a null element, so the getAsInt or toString call throws
                                // and the catch logs it.
                                JsonObject dataJsonOb = br.getData().getAsJsonObject();
                                JsonElement countJsonEL = dataJsonOb.get("count");
                                totalCount = countJsonEL.getAsInt();
                                JsonElement listJsonEl = dataJsonOb.get("list");
                                CurrentUserlist = JsonTool.parseArrayList(listJsonEl.toString(), type);
                                // Shows the first buyer at once, and initAnimation then rotates
                                // through the rest. An empty list throws in updateUserData, so the
                                // animation never starts.
                                updateUserData(0);
                                initAnimation();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, TAG);
    }

    private void initAnimation() {
        // Slides the tip up by 30 dp, converted to pixels for this screen, after a 5 second pause
        // and over 300 ms.
        final ViewPropertyAnimator animator= tiplayout.animate().translationY(-StaticMethod.dp2px(getActivity().getApplicationContext(),30)).setStartDelay(5000).setDuration(300);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isdetory) {
                    // Snaps the tip back to its resting place before the next buyer's text is set,
                    // so each slide starts from the same spot.
                    tiplayout.setTranslationY(0);
                    // Wraps after the last buyer: with 3 buyers, position goes 1, 2 and then back
                    // to 0.
                    position++;
                    if (position == CurrentUserlist.size()) {
                        position = 0;
                    }
                    updateUserData(position);
                    // Passing this same listener again chains the next cycle, so the loop keeps
                    // running until isdetory is set.
                    tiplayout.animate().translationY(-StaticMethod.dp2px(getActivity().getApplicationContext(),30)).setStartDelay(5000).setDuration(300).setListener(this).start();
                } else {
                    animator.cancel();
                }
            }
        });
        animator.start();
    }

    /**
     * Returns only the minute-of-hour field, 0 to 59, in the default time zone, not a full elapsed
     * time.
     */
    public static int getMinute(final Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MINUTE);
    }

    /**
     * Each banner becomes a clickable image tagged with its BannerData. Redirect type "1" opens
     * the product detail for the redirect id, "2" opens the activity URL in a web page, and any
     * other type does nothing.
     */
    private RecyclingImageView addView(final BannerData data) {
        final RecyclingImageView imageView = new RecyclingImageView(getActivity());
        ImageLoader imageLoader = new ImageLoader(getActivity());
        // An empty image URL leaves the view blank, but it can still be clicked.
        if (!TextUtils.isEmpty(data.getWebImg())) {
            imageLoader.loadImage(data.getWebImg(), imageView, 0);
        }

        imageView.setTag(data);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getRedirectType().equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pId", data.getRedirectId());
                    ActivityHelper.GotoProductDetail(getActivity(), bundle);
                } else if (data.getRedirectType().equals("2")) {
                    ActivityHelper.GotoWebActivity(getActivity(), data.getActivityUrl(), "活动详情");
                }

            }
        });
        return imageView;
    }

    public void updateUserData(final int postion) {
        CurrentUser currentUser = CurrentUserlist.get(postion);
        // The buy time arrives as a string of epoch milliseconds.
        final Date buydate = new Date(Long.valueOf(currentUser.getBuyTime()));
        final Date date = new Date(System.currentTimeMillis());
        // Compares minute-of-hour fields only and keeps the tens. At 12:42 for a buy at 12:17,
        // (42-17)/10 = 2. At 12:05 for a buy at 11:58, (5-58)/10 = -5, and abs gives 5. The result
        // is always 0 to 5.
        int mimute = Math.abs((getMinute(date) - getMinute(buydate)) / 10);
        userName.setText(currentUser.getNickName());
        // Zero occurs, for example, at 12:42 for a buy at 12:35, since (42-35)/10 = 0; the tip
        // then shows one instead.
        if (mimute == 0) {
            mimute = 1;
        }
        buytime.setText(numArray[mimute] + "分钟前参与");
        maincontent.setText(currentUser.getTitle());
    }

    //初始化轮播图
    private void BannerView(final ArrayList<BannerData> list) {
        try {

            // An empty list leaves the old views and banner as they were; a null list throws here
            // and is caught below.
            if (list.size() > 0) {
                views.clear();
                // Pads both ends with copies: banners A, B, C become five views C, A, B, C, A,
                // with the last banner before the first and the first after the last.
                views.add(addView(list.get(list.size() - 1)));
                for (int i = 0; i < list.size(); i++) {
                    BannerData data = list.get(i);
                    views.add(addView(data));
                }
                views.add(addView(list.get(0)));
                banner.setList(views, mainlistview, list);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches hot products. On success it appends them, or replaces them after a refresh, hides
     * the failure view, marks the list as having nothing more to load and starts the banner
     * request, whose answer stops the refresh spinner.
     */
    public void getHotProduct() {
        RequestTool.getHotProduct(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
                        if (br != null) {
                            int code = br.getCode();
                            if (RequestTool.httpResponseSuccess(code)) {
                                Type type = new TypeToken<ArrayList<IndextDuobao>>() {
                                }.getType();
                                JsonObject dataJsonOb = br.getData().getAsJsonObject();
                                JsonElement countJsonEL = dataJsonOb.get("count");
                                totalCount = countJsonEL.getAsInt();


                                // Clearing here, only after "count" has parsed, keeps the old
                                // items on screen when a refresh fails.
                                if (isrefresh) {
                                    isrefresh = false;
                                    totleList.clear();
                                }

                                JsonElement listJsonEl = dataJsonOb.get("list");
                                ArrayList<IndextDuobao> duobaolist = JsonTool.parseArrayList(listJsonEl.toString(), type);
                                totleList.addAll(duobaolist);
                                networkfail.setVisibility(View.GONE);
                                hotProductAdapter.setDuobaoList(totleList);
                                // The whole list comes in one answer, so load-more is switched off
                                // after every successful load.
                                mainlistview.setNoMoreToLoad();
                                getBanner();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh keeps the list; with nothing listed the failure view offers a
                // retry.
                mSwipeLayout.setRefreshing(false);
                if (totleList.size() == 0) {
                    networkfail.setVisibility(View.VISIBLE);
                }
            }
        }, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // banner is null until onCreateView has run.
        if (banner != null) {
            banner.startMove();
        }
    }

    public GoodsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_goods, container, false);
        mainlistview = (LoadMoreListView) view.findViewById(R.id.mainlistview);
        // The adapter holds totleList itself; later loads hand the same list back through
        // setDuobaoList.
        hotProductAdapter = new HotProductAdapter(totleList, getActivity());
        mainlistview.setAdapter(hotProductAdapter);

        // Inflated without a parent and then added as the first of two list headers.
        banner = (Banner) LayoutInflater.from(getActivity()).inflate(R.layout.banner, null);
        mainlistview.addHeaderView(banner);
        View hotproductView = LayoutInflater.from(getActivity()).inflate(R.layout.hotproduct, null);
        networkfail = view.findViewById(R.id.networkfail);
        tiplayout = (RelativeLayout) hotproductView.findViewById(R.id.tiplayout);
        normalquestion = (ImageView) view.findViewById(R.id.normalquestion);
        userName = (TextView) hotproductView.findViewById(R.id.userName);
        buytime = (TextView) hotproductView.findViewById(R.id.buytime);
        maincontent = (TextView) hotproductView.findViewById(R.id.maincontent);
        // This is the second header, so two rows come before the first product in the list;
        // onItemClick offsets for them.
        mainlistview.addHeaderView(hotproductView);
        mainlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                try {
                    // Subtracts the two headers, so tapping row 2 opens totleList.get(0). A tap on
                    // a header gives a negative index, which throws and is ignored.
                    IndextDuobao indextDuobao = totleList.get(position - 2);
                    Bundle bundle = new Bundle();
                    bundle.putString("pId", indextDuobao.getpId());
                    ActivityHelper.GotoProductDetail(getActivity(), bundle);
                } catch (Exception e) {

                }
            }
        });
        mSwipeLayout = (MainSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // 设置刷新监听器
        mSwipeLayout.setOnRefreshListener(this);
        normalquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page URL comes from a string resource.
                ActivityHelper.GotoWebActivity(getActivity(),getResources().getString(R.string.client_problem),"常见问题");
            }
        });
        // 设置滚动动画颜色
        mSwipeLayout.setColorSchemeResources(R.color.swipe_refresh_red,
                R.color.swipe_refresh_yellow);
        // On first creation views is empty and bannerlist is null; when the view is rebuilt for
        // the same fragment, both still hold the last loaded banners.
        banner.setList(views, mainlistview, bannerlist);
        // Tapping the failure view, shown offline or after a failed load, retries only when a
        // connection is available. The failure view stays until a successful load hides it.
        networkfail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StaticMethod.getNetworkConnectionStatus(getActivity())) {
                    getHotProduct();
                }
            }
        });
        // First load of the chain. Offline, no request is made, and only the failure view is
        // shown.
        if (StaticMethod.getNetworkConnectionStatus(getActivity())) {
            getHotProduct();
        } else {
            networkfail.setVisibility(View.VISIBLE);
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tip animation's end listener reads this flag and stops the loop at its next end.
        isdetory = true;
        tiplayout.clearAnimation();
        // Cancels pending requests tagged with TAG through the application's request queue.
        DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
    }

    @Override
    public void onRefresh() {
        // Makes the next successful answer replace totleList instead of appending to it.
        isrefresh = true;
        getHotProduct();
    }

    @Override
    public void onLoadMore() {

    }
}
