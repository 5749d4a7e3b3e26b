/*
 * Lists the user's winning records page by page, with an empty-state view and a network-failure
 * view. When a connection is present, onCreate fetches the first page. Without one, it shows
 * networkfail, and tapping that view fetches only once a connection exists. A successful response
 * hides both state views, stores the total count, advances pagenum and appends the records to
 * totleList for the adapter. An unsuccessful, empty or unparsable response shows the empty view if
 * nothing is loaded yet, or ends paging otherwise. onDestroy saves the current time under
 * "wintimestamp" and cancels requests tagged TAG.
 */
package com.tortemex.duobao.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.Adapter.WinRecorderAdapter;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.model.DuobaoNote;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.JsonTool;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;
import com.tortemex.duobao.view.LoadMoreListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WinningRecordActivity extends BaseActivity implements
		LoadMoreListView.OnLoadMoreListener {
	/**
	 * One list that grows as pages arrive and backs the adapter; its size decides between the
	 * empty view and ending paging on failure.
	 */
	private final ArrayList<DuobaoNote> totleList = new ArrayList<DuobaoNote>();
	private LoadMoreListView listview;
	private WinRecorderAdapter winrecorderadapter;
	/**
	 * Page requested next; it starts at 1 and advances only after a successful response.
	 */
	private int pagenum = 1;
	private View networkfail;
	/**
	 * Server-reported total; it is 0 until the first success, which keeps onLoadMore from
	 * requesting anything earlier.
	 */
	private int totalCount;
	private final String TAG = "WinningRecordActivity";
	private View emtpyview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winning_record);
		initActionBarTitleLeft("中奖纪录");
		initView();
		if (StaticMethod.getNetworkConnectionStatus(this)) {
			getWinRecorder();
		} else {
			networkfail.setVisibility(View.VISIBLE);
			networkfail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping while still offline does nothing, and the failure view stays
					// visible.
					if (StaticMethod
							.getNetworkConnectionStatus(WinningRecordActivity.this)) {
						getWinRecorder();
					}
				}
			});
		}
	}

	@Override
	protected void initView() {
		super.initView();
		networkfail = findViewById(R.id.networkfail);
		listview = (LoadMoreListView) findViewById(R.id.winrecorderlistview);
		listview.setOnLoadMoreListener(this);
		// The empty-state layout is given this screen's own text and image.
		TextView emptytext = (TextView) findViewById(R.id.duobaonpteemptytext);
		emptytext.setText("您还没有中奖纪录哦~");
		ImageView emptyimg = (ImageView) findViewById(R.id.emptyimg);
		emptyimg.setImageResource(R.mipmap.winfail);
		winrecorderadapter = new WinRecorderAdapter(totleList, this);
		listview.setAdapter(winrecorderadapter);
		findViewById(R.id.duobaoatonce).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityHelper.GotoMainActivity(WinningRecordActivity.this);
			}
		});
		emtpyview = findViewById(R.id.duobaoempty);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The close time is stored as a millisecond string each time the screen is destroyed.
		DictionaryUtils.getInstance().putString("wintimestamp",
				"" + System.currentTimeMillis());
		DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
	}

	/**
	 * Fetches page pagenum of winning records for the stored "uid". Every outcome first clears the
	 * list's loading state.
	 */
	public void getWinRecorder() {
		RequestTool.getWinRecorder(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					listview.onLoadMoreComplete();
					if (!TextUtils.isEmpty(response)) {
						FMHttpResponse br = RequestTool
								.parseBaseHttpResponse(response);
						if (br != null) {
							int code = br.getCode();
							if (RequestTool.httpResponseSuccess(code)) {
								// Both state views are hidden on success, so a retry started from
								// the failure view also clears that view.
								emtpyview.setVisibility(View.GONE);
								networkfail.setVisibility(View.GONE);
								Type type = new TypeToken<ArrayList<DuobaoNote>>() {
								}.getType();
								JsonObject object = br.getData()
										.getAsJsonObject();
								JsonElement count = object.get("count");
								totalCount = count.getAsInt();
								pagenum++;
								JsonElement list = object.get("list");
								ArrayList<DuobaoNote> duobaolist = JsonTool
										.parseArrayList(list.toString(), type);
								totleList.addAll(duobaolist);
								if (totalCount == totleList.size()) {
									listview.setNoMoreToLoad();
								}
								winrecorderadapter.setDuobaoList(totleList);
							} else {
								// When records are already shown, a failed page ends paging
								// instead of covering the rows with the empty view. The
								// blank-response and exception branches below follow the same
								// rule.
								if (totleList.size() > 0) {
									listview.setNoMoreToLoad();
								} else {
									emtpyview.setVisibility(View.VISIBLE);
								}
							}
						}
					} else {
						if (totleList.size() > 0) {
							listview.setNoMoreToLoad();
						} else {
							emtpyview.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					if (totleList.size() > 0) {
						listview.setNoMoreToLoad();
					} else {
						emtpyview.setVisibility(View.VISIBLE);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport error only resets the footer; it shows no empty view or message, and
				// pagenum stays the same for the next attempt.
				listview.onLoadMoreComplete();
			}
		}, DictionaryUtils.getInstance().getString("uid"), "" + pagenum, TAG);
	}

	@Override
	public void onLoadMore() {
		if (totleList.size() < totalCount) {
			getWinRecorder();
		}
	}

}
