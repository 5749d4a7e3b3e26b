/*
 * Lists the past announced issues of one product, named by the "pid" extra, in the
 * latest-announcements fragment layout with its top bar hidden. getLatestAnnounce requests the
 * page in PageNum and appends the parsed items to totleList; the server's isNext flag decides
 * whether load-more may ask again. Pull to refresh clears the list, resets PageNum to 1 and
 * reloads. All requests carry TAG so onDestroy can cancel pending ones.
 */
package com.tortemex.duobao.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.Adapter.LatestAnnounedAdapter;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.model.LatestAnnounce;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.JsonTool;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.view.LoadMoreListView;
import com.refreshlayout.MainSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PastAnnounceActivity extends BaseActivity implements LoadMoreListView.OnLoadMoreListener,
		MainSwipeRefreshLayout.OnRefreshListener {

	/**
	 * Page to request next; it starts at 1, advances only after a successful page is added, and
	 * goes back to 1 on refresh.
	 */
	private int PageNum = 1;

	private LoadMoreListView announceListView;
	private LatestAnnounedAdapter latestAnnounedAdapter;
	private String pId;
	/**
	 * isNext from the last successful reply; only 1 lets onLoadMore fetch, so the initial 0 blocks
	 * load-more until the first page arrives.
	 */
	private int ishasNext;
	private View networkfail;
	private TextView duobaonpteemptytext;
	private MainSwipeRefreshLayout mSwipeLayout;
	private final String TAG = "PastAnnounceActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_lastest_announce);
		Intent it = this.getIntent();
		this.initActionBar("往期揭晓");
		pId = it.getStringExtra("pid");
		this.networkfail = this.findViewById(R.id.networkfail);
		this.duobaonpteemptytext = (TextView) this
				.findViewById(R.id.duobaonpteemptytext);
		this.announceListView = (LoadMoreListView) findViewById(R.id.mainlistview);
		announceListView.setOnLoadMoreListener(this);
		latestAnnounedAdapter = new LatestAnnounedAdapter(totleList, this);
		announceListView.setAdapter(latestAnnounedAdapter);
		mSwipeLayout = (MainSwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.swipe_refresh_red,
				R.color.swipe_refresh_yellow);
		this.findViewById(R.id.topbar).setVisibility(View.GONE);
		getLatestAnnounce();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void getLatestAnnounce() {
		RequestTool.getHistoryIssueList(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The refresh spinner and the load-more state stop on every response and on
					// errors.
					mSwipeLayout.setRefreshing(false);
					announceListView.onLoadMoreComplete();
					if (!TextUtils.isEmpty(response)) {
						FMHttpResponse br = RequestTool
								.parseBaseHttpResponse(response);
						if (br != null) {
							int code = br.getCode();
							if (RequestTool.httpResponseSuccess(code)) {
								Type type = new TypeToken<ArrayList<LatestAnnounce>>() {
								}.getType();
								JsonObject object = br.getData().getAsJsonObject();
								JsonElement isNext = object.get("isNext");
								ishasNext = isNext.getAsInt();
								if (ishasNext != 1) {
									announceListView.setNoMoreToLoad();
								}
								JsonElement jsonarray = object.get("list");
								ArrayList<LatestAnnounce> duobaolist = JsonTool
										.parseArrayList(jsonarray.toString(),
												type);
								totleList.addAll(duobaolist);
								// An empty result reuses the networkfail view as the empty notice
								// by changing its text.
								if (totleList.size() == 0) {
									networkfail.setVisibility(View.VISIBLE);
									duobaonpteemptytext.setText("该商品还没有往期揭晓");
								}
								latestAnnounedAdapter.setDuobaoList(totleList);
								// Advanced only after the items are added; if parsing throws, the
								// catch leaves PageNum unchanged and the same page is asked for
								// next time.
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
				// PageNum is not advanced on error, so the next load-more or refresh repeats the
				// request.
				mSwipeLayout.setRefreshing(false);
				announceListView.onLoadMoreComplete();
			}
		}, pId, "" + PageNum, TAG);
	}

	/**
	 * A field initializer, so the list exists before onCreate builds the adapter over it.
	 */
	private final ArrayList<LatestAnnounce> totleList = new ArrayList<LatestAnnounce>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
	}

	@Override
	public void onLoadMore() {
		if (ishasNext == 1) {
			getLatestAnnounce();
		}
	}

	@Override
	public void onRefresh() {
		// Clearing the list and resetting PageNum before the request makes the reply become page 1
		// of a fresh list.
		totleList.clear();
		PageNum = 1;
		getLatestAnnounce();
	}
}
