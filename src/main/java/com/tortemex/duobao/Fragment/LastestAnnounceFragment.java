/*
 * Shows the latest announced results page by page. setSelect starts the first load once. Each
 * successful answer appends its list to totleList, moves PageNum to the next page and records
 * isNext, which onLoadMore checks before asking for another page. onRefresh empties the list and
 * starts again from page 1. The network failure view also serves as the empty state when the
 * loaded list has no items.
 */
package com.tortemex.duobao.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.Adapter.LatestAnnounedAdapter;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.LatestAnnounce;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.JsonTool;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;
import com.tortemex.duobao.view.LoadMoreListView;
import com.refreshlayout.MainSwipeRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LastestAnnounceFragment extends Fragment implements  LoadMoreListView.OnLoadMoreListener, MainSwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private LoadMoreListView announceListView;
    /**
     * Same list the adapter is built with; appended page by page and emptied by onRefresh.
     */
    private final ArrayList<LatestAnnounce> totleList = new ArrayList<>();

    private final String TAG = "LastestAnnounceFragment";
    /**
     * Page sent with the next request. It is read when the request is built and advanced only
     * after a fully parsed answer, so a failed page is asked for again on the next load.
     */
    private int PageNum = 1;
    /**
     * Set once the first load starts, so later setSelect calls do nothing, even if that load
     * fails.
     */
    private boolean isload;
    private LatestAnnounedAdapter latestAnnounedAdapter;
    /**
     * 1 when the server reports more pages. It starts at 0, so onLoadMore requests nothing before
     * the first answer arrives.
     */
    private int ishasNext;
    private MainSwipeRefreshLayout mSwipeLayout;
    private View networkfail;
    private ImageView emptyimg;
    private TextView emptytext;

    public LastestAnnounceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Starts the first load only once, and only when a connection is available. Offline, it shows
     * the failure view, whose tap retries only when connected and counts as that first load.
     */
    public void setSelect() {
        try {
            if (!isload) {
                if (StaticMethod.getNetworkConnectionStatus(getActivity())) {
                    isload = true;
                    getLatestAnnounce();
                } else {
                    networkfail.setVisibility(View.VISIBLE);
                    networkfail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (StaticMethod.getNetworkConnectionStatus(getActivity())) {
                                isload = true;
                                getLatestAnnounce();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
    }

    public void getLatestAnnounce() {
        RequestTool.getNewestIssueList(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Stops the spinner and the load-more state for any response, including
                    // unparsable ones.
                    mSwipeLayout.setRefreshing(false);
                    announceListView.onLoadMoreComplete();
                    if (!TextUtils.isEmpty(response)) {
                        FMHttpResponse br = RequestTool.parseBaseHttpResponse(response);
                        if (br != null) {
                            int code = br.getCode();
                            if (RequestTool.httpResponseSuccess(code)) {
                                networkfail.setVisibility(View.GONE);
                                Type type = new TypeToken<ArrayList<LatestAnnounce>>() {
                                }.getType();
                                JsonObject dataJsonOb = br.getData().getAsJsonObject();
                                // Any isNext other than 1 switches off load-more in the list view.
                                JsonElement isNextJsonEL = dataJsonOb.get("isNext");
                                ishasNext = isNextJsonEL.getAsInt();
                                if (ishasNext != 1) {
                                    announceListView.setNoMoreToLoad();
                                }
                                JsonElement listJsonEl = dataJsonOb.get("list");
                                ArrayList<LatestAnnounce> duobaolist = JsonTool.parseArrayList(listJsonEl.toString(), type);
                                totleList.addAll(duobaolist);
                                // Only an empty combined list shows the empty state; an empty
                                // later page after earlier items does not.
                                if (totleList.size() == 0) {
                                    networkfail.setVisibility(View.VISIBLE);
                                    emptyimg.setImageResource(R.mipmap.winfail);
                                    emptytext.setText("夺宝进行中，去试试手气吧~");
                                }
                                latestAnnounedAdapter.setDuobaoList(totleList);
                                // Advances only after a fully parsed answer: once page 1 loads,
                                // PageNum becomes 2 for the next onLoadMore.
                                PageNum++;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only end the spinner and the load-more state; the failure view is not
                // shown here.
                mSwipeLayout.setRefreshing(false);
                announceListView.onLoadMoreComplete();
            }
        }, "" + PageNum, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lastest_announce, container, false);
        announceListView = (LoadMoreListView) view.findViewById(R.id.mainlistview);
        networkfail = view.findViewById(R.id.networkfail);
        emptytext = (TextView) view.findViewById(R.id.duobaonpteemptytext);
        emptyimg = (ImageView) view.findViewById(R.id.emptyimg);
        latestAnnounedAdapter = new LatestAnnounedAdapter(totleList, getActivity());
        mSwipeLayout = (MainSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.swipe_refresh_red,
                R.color.swipe_refresh_yellow);
        // Load-more callbacks go to onLoadMore, which fetches only while ishasNext is 1.
        announceListView.setOnLoadMoreListener(this);
        announceListView.setAdapter(latestAnnounedAdapter);
        return view;
    }

    @Override
    public void onLoadMore() {
        // Gated on the last answer's isNext, so after the final page, further scroll callbacks are
        // ignored.
        if (ishasNext == 1) {
            getLatestAnnounce();
        }
    }

    @Override
    public void onRefresh() {
        // Emptied before the request, and PageNum is reset, so this request's answer becomes page
        // 1 of a fresh list.
        totleList.clear();
        PageNum = 1;
        getLatestAnnounce();
    }
}
