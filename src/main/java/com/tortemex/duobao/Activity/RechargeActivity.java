/*
 * Shows the user's balance above a paged list of recharge records, where each page is fetched in
 * turn and appended to one list that backs the adapter. onCreate adds two header views: the first
 * shows the balance and a recharge button, the second is a divider row. It then registers a
 * receiver for the "wxpaysuccess" broadcast and fetches the first page. Each successful response
 * stores the server's total count, advances pagenum and appends the records. onLoadMore asks for
 * another page only while fewer records are held than that total, and onDestroy unregisters the
 * receiver and cancels requests tagged with TAG.
 */
package com.tortemex.duobao.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.Adapter.RechargeListAdapter;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.model.RechargeRecorder;
import com.tortemex.duobao.model.User;
import com.tortemex.duobao.util.AccountInfo;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.JsonTool;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.view.LoadMoreListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RechargeActivity extends BaseActivity implements LoadMoreListView.OnLoadMoreListener {
	/**
	 * Tag attached to every request this screen sends, so onDestroy can cancel whichever are still
	 * pending.
	 */
	private final String TAG = "RechargeActivity ";
	/**
	 * One list that grows page by page; the adapter is built on it and receives it again after
	 * each page, so it is appended to and never replaced.
	 */
	private final ArrayList<RechargeRecorder> totleList = new ArrayList<RechargeRecorder>();
	private LoadMoreListView listview;
	private RechargeListAdapter rechargeAdapter;
	private PaySuccessReceiver myreceiver;
	private TextView countyue;
	/**
	 * Page requested next; starts at 1 and is incremented only on a successful response, so a
	 * failed request leaves it unchanged and the same page is asked for again.
	 */
	private int pagenum = 1;
	/**
	 * Total record count reported by the server; it stays 0 until the first successful response,
	 * so onLoadMore requests nothing before then.
	 */
	private int totalCount;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_recharge);
			initActionBarTitleLeft("充值");
			listview = (LoadMoreListView) findViewById(R.id.chargerecordlistview);
			listview.setOnLoadMoreListener(this);
			rechargeAdapter = new RechargeListAdapter(totleList, this);
			listview.setAdapter(rechargeAdapter);
			LayoutInflater inflater = LayoutInflater.from(this);
			View header = inflater.inflate(R.layout.chargeheader, null);
			countyue = (TextView) header.findViewById(R.id.countyue);
			User user = AccountInfo.getUser();
			// The balance is filled in only when a logged-in user exists; otherwise the header
			// keeps whatever text its layout holds.
			if (user != null) {
				countyue.setText(user.getU_balance());
			}
			View midline = inflater.inflate(R.layout.chargemidline, null);
			Button recharge = (Button) header.findViewById(R.id.recharge);
			recharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityHelper.GotoRechargeNum(RechargeActivity.this);
				}
			});
			// Headers appear in the order added: the balance and recharge header first, then the
			// divider row, both above the records.
			listview.addHeaderView(header);
			listview.addHeaderView(midline);
			IntentFilter filter = new IntentFilter();
			filter.addAction("wxpaysuccess");
			myreceiver = new PaySuccessReceiver();
			registerReceiver(myreceiver, filter);
			getRecorderList();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(myreceiver);
		DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
	}

	public class PaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A successful payment broadcast closes this screen.
			if ("wxpaysuccess".equals(intent.getAction())) {
				RechargeActivity.this.finish();
			}
		}
	}

	/**
	 * Requests page pagenum of the recharge records for the stored "uid". The success path appends
	 * the records, and the error path only resets the footer and shows a network error toast.
	 */
	public void getRecorderList() {
		RequestTool.getUserRechargeRecordList(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// Loading state is cleared before parsing, so the footer resets even if
					// parsing below throws.
					listview.onLoadMoreComplete();
					if (!TextUtils.isEmpty(response)) {
						FMHttpResponse br = RequestTool
								.parseBaseHttpResponse(response);
						if (br != null) {
							int code = br.getCode();
							if (RequestTool.httpResponseSuccess(code)) {
								Type type = new TypeToken<ArrayList<RechargeRecorder>>() {
								}.getType();
								JsonObject object = br.getData()
										.getAsJsonObject();
								JsonElement count = object.get("count");
								// With count 25 and pages of 10 records, the third response brings
								// the list to 25, which equals totalCount and switches the list to
								// its no-more-to-load state.
								totalCount = count.getAsInt();
								pagenum++;
								JsonElement list = object.get("list");
								ArrayList<RechargeRecorder> duobaolist = JsonTool
										.parseArrayList(list.toString(), type);
								totleList.addAll(duobaolist);
								if (totalCount == totleList.size()) {
									listview.setNoMoreToLoad();
								}
								// The grown list is handed back to the adapter so the rows are
								// redrawn with the new page.
								rechargeAdapter.setDuobaoList(totleList);
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listview.onLoadMoreComplete();
				Toast.makeText(RechargeActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		}, DictionaryUtils.getInstance().getString("uid"), "" + pagenum, TAG);
	}

	@Override
	public void onLoadMore() {
		// This guard stops paging once all records reported by the server are held. Before the
		// first response, 0 < 0 is false, so scrolling cannot start a second request early.
		if (totleList.size() < totalCount) {
			getRecorderList();
		}
	}
}
