/*
 * Shows the user's DuobaoNote records as a paged list that grows by one server page per request.
 * getDuobaoNote sends the stored uid and the current pagenum. A successful reply sets totalCount,
 * advances pagenum and appends the parsed items to totleList, which is then handed to the adapter.
 * onLoadMore asks for another page only while fewer items are held than totalCount and no empty
 * page has arrived. The list footer, an empty view shown when nothing was ever loaded, and
 * networkfail after a failed first request report the state; requests carry TAG so onDestroy can
 * cancel pending ones.
 */
package com.tortemex.duobao.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.Adapter.DuobaoNoteAdapter;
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

public class DuobaoNoteActivity extends BaseActivity implements LoadMoreListView.OnLoadMoreListener {

	

	private LoadMoreListView listview;
	private DuobaoNoteAdapter duobapAdapter;
	private View emtpyview;
	private View networkfail;
	/**
	 * Page number sent with the next request; it starts at 1 and rises only after a successful
	 * reply, so a failed request is sent again for the same page.
	 */
	private int pagenum=1;
	/**
	 * Set by each successful reply and 0 until then, so onLoadMore requests nothing before the
	 * first page arrives (0 < 0 is false).
	 */
	private int totalCount;		//总共的条数
	/**
	 * Attached to every request made here, so onDestroy can cancel by it whatever is still
	 * pending.
	 */
	private final String TAG="DuobaoNoteActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duobao_note);
		initActionBarTitleLeft("夺宝记录");
		initView();
		// With no connection, no request is made. The networkfail view, shown then or after a
		// failed first request, is a retry target that requests only once a connection exists.
		this.networkfail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (StaticMethod.getNetworkConnectionStatus(DuobaoNoteActivity.this)) {
					getDuobaoNote();
				}
			}
		});
		if (StaticMethod.getNetworkConnectionStatus(this)) {
			getDuobaoNote();
		} else {
			this.networkfail.setVisibility(View.VISIBLE);
		}

	}
	


	@Override
	protected void initView() {
		super.initView();
		networkfail=findViewById(R.id.networkfail);
		listview=(LoadMoreListView) findViewById(R.id.duobaonotelistview);
		listview.setOnLoadMoreListener(this);
		// totleList is a field initialized at construction, so it already exists here although it
		// is declared further down.
		duobapAdapter=new DuobaoNoteAdapter(totleList,this);
		listview.setAdapter(duobapAdapter);
		emtpyview=findViewById(R.id.duobaoempty);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes totleList directly; a position outside it throws, the exception
				// is swallowed, and the click does nothing.
				try{
					DuobaoNote duobaoNote= totleList.get(position);
					Bundle bundle=new Bundle();
					bundle.putString("IssueId", duobaoNote.getP_issue());
					bundle.putString("pId", duobaoNote.getpId());   //设置PID
					ActivityHelper.GotoProductDetail(DuobaoNoteActivity.this,bundle);
					}catch(Exception e){
						
					}

			}
		});
		findViewById(R.id.duobaoatonce).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				ActivityHelper.GotoMainActivity(DuobaoNoteActivity.this);
			}
		});
	}
	/**
	 * Every page loaded so far, in arrival order; this class only appends to it.
	 */
	private final ArrayList<DuobaoNote> totleList=new ArrayList<DuobaoNote>();
	/**
	 * Set false once a successful reply carries an empty list; from then on onLoadMore never
	 * requests again.
	 */
	private boolean iscanload=true;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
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
	
	
	public void getDuobaoNote(){
		RequestTool.getDuobaoNote(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try{
				 // The footer's loading state and the failure view are cleared first, so they are
				 // also cleared when parsing later throws.
				 listview.onLoadMoreComplete();
				 networkfail.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(response)){
					FMHttpResponse br=RequestTool.parseBaseHttpResponse(response);
					if(br!=null){
						int code=br.getCode();
						if(RequestTool.httpResponseSuccess(code)){
							emtpyview.setVisibility(View.GONE);
							networkfail.setVisibility(View.GONE);
                            Type type=new TypeToken<ArrayList<DuobaoNote>>(){}.getType();
                            JsonObject object=br.getData().getAsJsonObject();
                            JsonElement count=object.get("count");
                            // Example: with count 25 and pages of 10, 10 and 5, totleList reaches
                            // 25 after the third reply, the footer is marked done, and 25 < 25
                            // stops onLoadMore.
                            totalCount=count.getAsInt();   
                            // Advanced before the list is parsed, so if parsing below throws, the
                            // next request still asks for the following page.
                            pagenum++;
                            JsonElement jsonarray=object.get("list");
                            ArrayList<DuobaoNote> duobaolist=JsonTool.parseArrayList(jsonarray.toString(), type);
                            if(duobaolist.size()==0){
                            	iscanload=false;
                            	listview.setNoMoreToLoad();
                            }
                            totleList.addAll(duobaolist);
                            // Only an exact match with count marks the footer done; the < test in
                            // onLoadMore is what blocks further requests.
                            if(totalCount==totleList.size()){
                            	listview.setNoMoreToLoad();
                            }
                            duobapAdapter.setDuobaoList(totleList);
						}else{
							listview.setNoMoreToLoad();
							if(totleList.size()==0){
								emtpyview.setVisibility(View.VISIBLE);
							}
						}
					}
				}else{
					listview.setNoMoreToLoad();
					if(totleList.size()==0){
						emtpyview.setVisibility(View.VISIBLE);
					}
				}
			 }catch(Exception e){
				 listview.setNoMoreToLoad();
					if(totleList.size()==0){
						emtpyview.setVisibility(View.VISIBLE);
					}
			  }
		}}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The same page is asked for again on the next load-more or a tap on networkfail.
				listview.onLoadMoreComplete();
				if(totleList.size()==0){
					networkfail.setVisibility(View.VISIBLE);
				}
			}
		}, DictionaryUtils.getInstance().getString("uid"),""+pagenum,TAG);
	}



	@Override
	public void onLoadMore() {
		// Both guards must hold: with totalCount 25, 20 items held and iscanload true, page
		// pagenum is requested; 25 held or an earlier empty page stops it.
		if(totleList.size()<totalCount&&iscanload){
			getDuobaoNote();
		}
	}
}
