/*
 * Shows one draw issue of a product: a square image banner, a status block chosen from the issue
 * and user state, and a paged list of participation records beneath them. onCreate reads IssueId
 * and pId from the "param" bundle and calls getProductDetail. Its success handler rebuilds the
 * banner, stores mProductInfo, replaces IssueId with the id the server returned, requests the
 * first record page through getDuobaoRecorder and fills the status block through
 * parseDataAndDisplay. Pull-to-refresh and the two pay broadcasts reset pagenum and totleList
 * before refetching; onLoadMore then fetches further pages until totleList holds totalCount
 * entries. The bottom button's tag, set in parseDataAndDisplay, decides in onClick whether it
 * opens the buy-count dialog or another detail screen, and the two count dialogs keep the chosen
 * count between 1 and lasthavenum.
 */
package com.tortemex.duobao.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortemex.duobao.Adapter.PartRecorderAdapter;
import com.tortemex.duobao.Imageloader.ImageLoader;
import com.tortemex.duobao.Imageloader.RecyclingImageView;
import com.tortemex.duobao.Imageloader.Utils;
import com.tortemex.duobao.R;
import com.tortemex.duobao.application.DuobaoApplication;
import com.tortemex.duobao.banner.DetailBanner;
import com.tortemex.duobao.model.ImageUrl;
import com.tortemex.duobao.model.PartRecorder;
import com.tortemex.duobao.model.ProductInfo;
import com.tortemex.duobao.util.AccountInfo;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.DictionaryUtils;
import com.tortemex.duobao.util.FMHttpResponse;
import com.tortemex.duobao.util.JsonTool;
import com.tortemex.duobao.util.RequestTool;
import com.tortemex.duobao.util.StaticMethod;
import com.tortemex.duobao.util.WeixinShareManager;
import com.tortemex.duobao.view.LoadMoreListView;
import com.tortemex.duobao.view.LoadMoreListView.OnLoadMoreListener;
import com.tortemex.duobao.view.RoundedImageView;
import com.refreshlayout.MainSwipeRefreshLayout;
import com.refreshlayout.MainSwipeRefreshLayout.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProductDetailActivity extends Activity implements
		OnLoadMoreListener, OnRefreshListener,OnClickListener {
	/**
	 * Used both as the request tag passed to RequestTool and as the key that onDestroy cancels, so
	 * every request started here is dropped when the screen closes.
	 */
	private final String TAG = "ProductDetailActivity";
	private DetailBanner banner;
	private LoadMoreListView productlistview;
	private PartRecorderAdapter partAdapter;
	private TextView producttitle, starttime,duobaonpteemptytext;
	/**
	 * Null until the first successful detail reply; the share button checks for this before
	 * reading it.
	 */
	private ProductInfo mProductInfo;
	/**
	 * lasthavenum is the issue's remaining count as text and is parsed with Integer.valueOf
	 * wherever it bounds a count. IssueId starts as the intent value and is overwritten with the
	 * server's issue id on each successful reply; record pages, the numbers link and the order
	 * bundle all use the current value. pId comes from the intent and does not change.
	 */
	private String lasthavenum,IssueId,pId;
	/**
	 * The user's numbers from getMyNums split at commas. It is only reassigned when the new value
	 * is non-empty, so a reply without numbers keeps the array from an earlier reply.
	 */
	private String[] split;
	/**
	 * pagenum is the next record page to request; it starts at 1 and advances after each parsed
	 * page. totalCount is the server's "count" and stays 0 until the first record page arrives.
	 */
	private int pagenum = 1, totalCount;
	/**
	 * Set when the first page writes the start time. Nothing in this class sets it back to false,
	 * so later refreshes leave starttime as it is.
	 */
	private boolean isadd;
	private Button nowIndiana, sharetofriends;
	private RelativeLayout pastannouncelayout, detaillayout, maincontent;
	private RelativeLayout changelayout;
	private View networkfail,mBar1;
	/**
	 * Accumulates every loaded record page; partAdapter is constructed with it and told again
	 * through setTotalList after each page.
	 */
	private ArrayList<PartRecorder> totleList = new ArrayList<>();
	/**
	 * views and imageurlList hold the banner pages and their image entries in the same order;
	 * BannerView refills views and passes both to the banner.
	 */
	private ArrayList<RecyclingImageView> views = new ArrayList<>();
	private ArrayList<ImageUrl> imageurlList=new ArrayList<>();
	private ImageLoader mImageload;
	private View view;
	private ImageView btn_back;
	private AbsListView.OnScrollListener scrollListener;
	private MainSwipeRefreshLayout mSwipeLayout;
	/**
	 * Last value given to setBarAlpha; visibility only depends on whether the value is 255.
	 */
	private int mAlpha=0;
	/**
	 * True when a refresh may start. onRefresh clears it, and a successful detail reply or a
	 * failed detail request sets it again.
	 */
	private boolean isload=true;

	/**
	 * Used by onCreate, together with the SDK check and StaticMethod.isNewMeizu, to decide whether
	 * to hide the navigation bar. It returns true only when the device reports neither a permanent
	 * menu key nor a back key.
	 */
	@SuppressLint("NewApi")
	public static boolean checkDeviceHasNavigationBar(Context activity) {
		// 通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
		boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		
		if(!hasMenuKey && !hasBackKey) {
			return true;
		}
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		// The launching intent must carry a "param" bundle holding IssueId and pId; both are read
		// here before any view exists.
		Bundle bundle = getIntent().getBundleExtra("param");
		IssueId= bundle.getString("IssueId");
		pId= bundle.getString("pId");
		initView();
		// All three checks must pass before the navigation bar is hidden on maincontent.
		if (Utils.hasICE_CREAM_SANDWICH()&&checkDeviceHasNavigationBar(this)&& StaticMethod.isNewMeizu()) {
			maincontent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		// Offline start: only the network-fail view appears, and a tap on it retries only if a
		// connection is present at that moment; otherwise the tap does nothing and can be
		// repeated.
		if (StaticMethod.getNetworkConnectionStatus(this)) {
			getProductDetail(IssueId, pId);
		}else{
			networkfail.setVisibility(View.VISIBLE);
			networkfail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					if (StaticMethod.getNetworkConnectionStatus(ProductDetailActivity.this)) {
						getProductDetail(IssueId, pId);
					}
				}
			});
		}
	}

	/**
	 * Builds the list with three headers in fixed order: the banner, the middle header with title,
	 * detail links and status block, then the record header with the start time. The headers are
	 * added before setAdapter, which older ListView versions require. The bottom buttons and back
	 * views live in the activity layout, while the middle header's views are found inside the
	 * inflated header.
	 */
	public void initView() {
		maincontent=(RelativeLayout)findViewById(R.id.maincontent);
		networkfail=findViewById(R.id.networkfail);
		duobaonpteemptytext=(TextView)findViewById(R.id.duobaonpteemptytext);
		productlistview = (LoadMoreListView) findViewById(R.id.productlistview);
		banner = (DetailBanner) LayoutInflater.from(this).inflate(R.layout.detailbanner, null);
		ViewPager viewPager = (ViewPager) banner.findViewById(R.id.vp);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		// Width and height are both the screen width, so the banner pager is square, for example
		// 1080 by 1080 pixels on a 1080-pixel-wide screen.
		param.width = StaticMethod.getScreenWidth(this);
		param.height = StaticMethod.getScreenWidth(this);
		// The banner starts with the empty shared lists; BannerView later fills views and passes
		// them again.
		banner.setList(views,imageurlList);
		mBar1 = findViewById(R.id.bar1);
		ImageView back=(ImageView)findViewById(R.id.back);
		btn_back=(ImageView)findViewById(R.id.btn_back);
		mImageload=new ImageLoader(this);
		productlistview.addHeaderView(banner);
		view=LayoutInflater
				.from(this)
				.inflate(R.layout.productdetailmidheader, null);
		detaillayout=(RelativeLayout)view.findViewById(R.id.detaillayout);
		pastannouncelayout=(RelativeLayout)view.findViewById(R.id.pastannouncelayout);
		producttitle=(TextView)view.findViewById(R.id.producttitle);
		nowIndiana = (Button) findViewById(R.id.nowIndiana);
		sharetofriends = (Button) findViewById(R.id.sharetofriends);
		changelayout = (RelativeLayout) view.findViewById(R.id.changelayout);
		productlistview.addHeaderView(view);
		View recordHeader=LayoutInflater
				.from(this)
				.inflate(R.layout.partrecorderheader, null);
		starttime=(TextView)recordHeader.findViewById(R.id.starttime);
		productlistview.addHeaderView(recordHeader);
		productlistview.setOnLoadMoreListener(this);
		partAdapter = new PartRecorderAdapter(totleList, this);
		productlistview.setAdapter(partAdapter);
		mSwipeLayout = (MainSwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		sharetofriends.setOnClickListener(this);
		nowIndiana.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		back.setOnClickListener(this);
		detaillayout.setOnClickListener(this);
		pastannouncelayout.setOnClickListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.swipe_refresh_red,R.color.swipe_refresh_yellow);
		// The receiver registered here is unregistered in onDestroy; both actions lead to a full
		// refetch in PaySuccessReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("paysuccess");
		filter.addAction("canclepay");
		myreceiver = new PaySuccessReceiver();
		registerReceiver(myreceiver, filter);
		// Toggles the top bar from the banner's position. With the first row showing, maxheight is
		// 48dp in pixels (144 at density 3). A banner bottom from 1 to 431 gives 255. Above that,
		// with banner height 1080, a bottom of 612 gives 255 - (int)(468/936*255) = 255 - 127 =
		// 128, and a bottom of 1080 gives 0. A bottom at or below 0 leaves the bar as it was. Once
		// the first row scrolls away, 255 is set.
		scrollListener=new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem==0) {
					int maxheight = StaticMethod.dp2px(ProductDetailActivity.this, 48);
					if (banner.getBottom() > 0 && banner.getBottom() < maxheight*3) {
						setBarAlpha(255);
					} else if (banner.getBottom() > 0) {
						setBarAlpha(255 - (int) (((float) (banner.getBottom() - maxheight) / (float) (banner.getHeight() - maxheight)) * 255));
					}
				}else{
					setBarAlpha(255);
				}
			}
		};
		productlistview.setOnScrollListener(scrollListener);
	}
	/**
	 * Only 255 counts: it shows the bar and hides the floating back button; any other value does
	 * the reverse.
	 */
	private void setBarAlpha(int alpha) {
		mAlpha = alpha;
		if (alpha==255){
			btn_back.setVisibility(View.GONE);
			mBar1.setVisibility(View.VISIBLE);
		}else{
			btn_back.setVisibility(View.VISIBLE);
			mBar1.setVisibility(View.GONE);
		}
	}

	/**
	 * Null issueId or uid is sent as an empty string. The reply must hold data.issueInfo.pImg. An
	 * empty or unparseable body, or a non-success code, returns without touching the spinner,
	 * isload or the network-fail view. Any exception while reading a successful reply shows the
	 * network-fail view with a not-found message.
	 */
	private void getProductDetail(String issueId, String pId) {
		String uid = DictionaryUtils.getInstance().getString("uid");
		if (issueId==null)issueId="";
		if (uid==null)uid="";
		RequestTool.getProductDetail(new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					if (TextUtils.isEmpty(s)) {
						return;
					}
					FMHttpResponse br = RequestTool.parseBaseHttpResponse(s);
					if (br == null) {
						return;
					}
					int code = br.getCode();
					if (RequestTool.httpResponseSuccess(code)) {
						networkfail.setVisibility(View.GONE);
						JsonElement issueInfo = br.getData().getAsJsonObject().get("issueInfo");
						JsonElement pImg = issueInfo.getAsJsonObject().get("pImg");
						Type type = new TypeToken<ArrayList<ImageUrl>>() {}.getType();
						// onRefresh sets isload to false. A successful detail reply or a failed
						// request sets it back, so another pull-to-refresh can start.
						isload=true;
						// imageurlList is replaced by the new list, but BannerView ignores an
						// empty list, so an issue without images keeps the previous banner pages
						// on screen.
						imageurlList=JsonTool.parseArrayList(pImg.toString(),type);
						BannerView(imageurlList);
						mSwipeLayout.setRefreshing(false);
						// The whole data object is parsed a second time as ProductInfo for the
						// status block.
						mProductInfo = JsonTool.parseObject(br.getData().toString(), ProductInfo.class);
						// IssueId is updated before the record request, so records, the numbers
						// link and later orders use the server's issue id rather than the
						// intent's.
						IssueId= mProductInfo.getIssueInfo().getIssueId();
						getDuobaoRecorder(IssueId);
						parseDataAndDisplay(mProductInfo);
					}
				}catch (Exception e){
					e.printStackTrace();
					networkfail.setVisibility(View.VISIBLE);
					duobaonpteemptytext.setText("该夺宝商品不存在");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a request error the spinner stops and isload is set again so another pull can
				// retry; the network-fail view is left as it is.
				isload=true;
				mSwipeLayout.setRefreshing(false);
			}
		}, pId, issueId,uid,TAG);
	}

	/**
	 * One banner page per image entry. An empty URL leaves the view blank, loader exceptions are
	 * swallowed, and FIT_XY stretches the image to the square pager.
	 */
	private RecyclingImageView addView(ImageUrl data) {
		RecyclingImageView imageView =  new RecyclingImageView(ProductDetailActivity.this);
		try{
			if (!TextUtils.isEmpty(data.getImgUrl())){
				mImageload.loadImage(data.getImgUrl(), imageView, 0);
			}
		}catch (Exception e){}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	/**
	 * views is cleared and refilled in list order, so page i shows list entry i; an empty list
	 * leaves the current pages untouched.
	 */
	private void BannerView(ArrayList<ImageUrl> list) {
		if (list.size() > 0) {
			views.clear();
			for (int i = 0; i < list.size(); i++) {
				ImageUrl data = list.get(i);
				views.add(addView(data));
			}
			banner.setList(views, list);
		}
	}

	private PaySuccessReceiver myreceiver;
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.sharetofriends:
				// replaceAll treats "360" as a pattern and swaps every occurrence in the URL. Before
				// the detail reply there is nothing to share; a product without banner images
				// shares no image.
				if (mProductInfo==null)break;
				String imgurl=imageurlList.isEmpty()?"":imageurlList.get(0).getImgUrl().replaceAll("360","120");
				ShareDialog dialog=new ShareDialog(this, R.style.DialogTransparent,imgurl,"赞！咱凤凰夺宝，一元就能抢到宝贝必须拿出来分享！","最新一期"+mProductInfo.getIssueInfo().getTitle(), getResources().getString(R.string.shareUrl, mProductInfo.getIssueInfo().getpId()));
				dialog.show();
				break;
			case R.id.nowIndiana:
				try{
					// Tags "1" and "2" are set by parseDataAndDisplay while the issue is selling
					// and open the count dialog, or the login screen when logged out. Any other
					// tag opens a detail screen with only pId, so its request carries an empty
					// issue id. If the tag is unset, getTag returns null and the swallowed
					// exception makes the tap do nothing.
					if (nowIndiana.getTag().equals("1")|| nowIndiana.getTag().equals("2")){
						if (!AccountInfo.isLogin()){
							ActivityHelper.GotoLoginActivity(this);
						}else{
							// The count dialog is bounded by lasthavenum; a parse failure here is
							// swallowed by the surrounding catch.
							SetDuobaoNumDialog dialogs=new SetDuobaoNumDialog(this, R.style.DialogTransparent, Integer.valueOf(lasthavenum));
							dialogs.show();
						}
					}else{
						Bundle bundle=new Bundle();
						bundle.putString("pId",pId);
						ActivityHelper.GotoProductDetail(this,bundle);
					}
				}catch (Exception e){}

				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.back:
				finish();
				break;
			case R.id.detaillayout:
				ActivityHelper.GotoWebActivity(this, getResources().getString(R.string.client_details,pId),"商品详情");
				break;
			case R.id.pastannouncelayout:
				ActivityHelper.GotoPastAnnounceActivity(this,pId);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myreceiver);
		DuobaoApplication.getAppContext().cancelPendingRequests(TAG);
		mImageload.flushCache();
		mImageload.closeCache();
		totleList=null;
		mImageload=null;
		views=null;
		partAdapter=null;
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

	/**
	 * Picks one layout from pStatus "1", "2" or "3" combined with login state and myStatus, and
	 * sets the bottom button's text and tag to match. changelayout is emptied first, so a refresh
	 * replaces the block instead of stacking another. Combinations with no branch, such as pStatus
	 * "1" for a logged-in user with myStatus "3", leave the block empty and the button as it was.
	 */
	private void parseDataAndDisplay(ProductInfo mProductInfo) {
		if (mProductInfo != null) {
			producttitle.setText(mProductInfo.getIssueInfo().getTitle());
			LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			String mynums=mProductInfo.getUserInfo().getMyNums();
			if (!TextUtils.isEmpty(mynums)){
				split=mynums.split(",");
			}
			// Kept for the count dialogs, which use it as the upper bound.
			lasthavenum=mProductInfo.getIssueInfo().getLaveNum();
			changelayout.removeAllViews();
			//在招中
			if (mProductInfo.getIssueInfo().getpStatus().equals("1")){
				//没有登入或者登入用户里面没有参加当前商品记录
				if (!AccountInfo.isLogin()||mProductInfo.getUserInfo().getMyStatus().equals("1")){

					View view1=LayoutInflater.from(this).inflate(R.layout.item_product1,null);
					TextView issueNum=(TextView)view1.findViewById(R.id.issueNum);
					TextView totalnum=(TextView)view1.findViewById(R.id.totalnum);
					TextView lastnum=(TextView)view1.findViewById(R.id.lastnum);
					ProgressBar progressbar=(ProgressBar)view1.findViewById(R.id.progressbar);
					// The bar's maximum is the total count and its progress the bought count, so a
					// total of 100 with 37 bought fills 37 percent.
					progressbar.setMax(Integer.valueOf(mProductInfo.getIssueInfo().getTotalNum()));
					progressbar.setProgress(Integer.valueOf(mProductInfo.getIssueInfo().getBuyNum()));
					issueNum.setText(mProductInfo.getIssueInfo().getIssueId());
					totalnum.setText("总需人次"+mProductInfo.getIssueInfo().getTotalNum());
					lastnum.setText(mProductInfo.getIssueInfo().getLaveNum());
					nowIndiana.setText("立即夺宝");
					nowIndiana.setTag("1");
					changelayout.addView(view1,p);
				}else if (AccountInfo.isLogin()&&mProductInfo.getUserInfo().getMyStatus().equals("2")){
					View view2=LayoutInflater.from(this).inflate(R.layout.item_product2,null);
					TextView issueNum=(TextView)view2.findViewById(R.id.issueNum);
					TextView totalnum=(TextView)view2.findViewById(R.id.totalnum);
					TextView lastnum=(TextView)view2.findViewById(R.id.lastnum);
					TextView textaddnum=(TextView)view2.findViewById(R.id.textaddnum);
					// Shows how many numbers the user holds: "12,15,19" splits into 3 entries and
					// shows "3".
					textaddnum.setText((split.length+""));
					initNum(split, view2);
					ProgressBar progressbar=(ProgressBar)view2.findViewById(R.id.progressbar);
					progressbar.setMax(Integer.valueOf(mProductInfo.getIssueInfo().getTotalNum()));
					progressbar.setProgress(Integer.valueOf(mProductInfo.getIssueInfo().getBuyNum()));
					issueNum.setText(mProductInfo.getIssueInfo().getIssueId());
					totalnum.setText("总需人次"+mProductInfo.getIssueInfo().getTotalNum());
					nowIndiana.setText("追加");
					nowIndiana.setTag("2");
					lastnum.setText(mProductInfo.getIssueInfo().getLaveNum());
					changelayout.addView(view2,p);
				}
			}else if (mProductInfo.getIssueInfo().getpStatus().equals("2")){
				//没有登入或者登入用户里面没有参加当前商品记录
				if (!AccountInfo.isLogin()||mProductInfo.getUserInfo().getMyStatus().equals("1")){
					View view3=LayoutInflater.from(this).inflate(R.layout.item_product3,null);
					TextView issueNum=(TextView)view3.findViewById(R.id.issueNum);
					issueNum.setText(mProductInfo.getIssueInfo().getIssueId());
					nowIndiana.setText("参加最新期");
					nowIndiana.setTag("3");
					changelayout.addView(view3,p);
				}else if (AccountInfo.isLogin()&&mProductInfo.getUserInfo().getMyStatus().equals("2")){
					View view6=LayoutInflater.from(this).inflate(R.layout.item_product6,null);
					TextView issueNum=(TextView)view6.findViewById(R.id.issueNum);
					TextView textaddnum=(TextView)view6.findViewById(R.id.textaddnum);
					textaddnum.setText((split.length+""));
					issueNum.setText("期号："+mProductInfo.getIssueInfo().getIssueId());
					initNum(split, view6);
					nowIndiana.setText("参加最新期");
					nowIndiana.setTag("3");
					changelayout.addView(view6,p);
				}
			}else if (mProductInfo.getIssueInfo().getpStatus().equals("3")){
				//没有登入或者登入用户里面没有参加当前商品记录
				if (!AccountInfo.isLogin()||mProductInfo.getUserInfo().getMyStatus().equals("1")){
					View view7=LayoutInflater.from(this).inflate(R.layout.item_product7,null);
					TextView issueNum=(TextView)view7.findViewById(R.id.issueNum);
					RoundedImageView headview=(RoundedImageView)view7.findViewById(R.id.userheadimg);
					TextView userName=(TextView)view7.findViewById(R.id.userName);
					TextView useraddtime=(TextView)view7.findViewById(R.id.useraddtime);
					TextView userAddtimes=(TextView)view7.findViewById(R.id.userAddtimes);
					TextView userIssueNum=(TextView)view7.findViewById(R.id.userIssueNum);
					TextView luckynum=(TextView)view7.findViewById(R.id.luckynum);
					TextView btn_countdetail=(TextView)view7.findViewById(R.id.btn_countdetail);
					ProductInfo.IssueInfo issueinfo=mProductInfo.getIssueInfo();
					issueNum.setText(issueinfo.getIssueId());
					userAddtimes.setText(issueinfo.getpUserBuyNum());
					luckynum.setText("幸运号码： "+issueinfo.getpUserCode());
					useraddtime.setText(issueinfo.getEndTime());
					userName.setText(issueinfo.getpUserNickName());
					if (!TextUtils.isEmpty(issueinfo.getpUserHeadImg())) {
						mImageload.loadImage(issueinfo.getpUserHeadImg(), headview,0);
					}else{
						// A missing winner avatar falls back to the default head image resource.
						mImageload.loadImage(R.mipmap.defaultheadview, headview,1);
					}
					btn_countdetail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityHelper.GotoWebActivity(ProductDetailActivity.this, getResources().getString(R.string.client_jisuanjieguo,issueinfo.getIssueId()),"计算详情");
						}
					});
					userIssueNum.setText(issueinfo.getpUid());
					nowIndiana.setText("参加最新期");
					nowIndiana.setTag("3");
					changelayout.addView(view7, p);
				}else if (AccountInfo.isLogin()&&mProductInfo.getUserInfo().getMyStatus().equals("2")){
					View view4=LayoutInflater.from(this).inflate(R.layout.item_product4,null);
					TextView issueNum=(TextView)view4.findViewById(R.id.issueNum);
					RoundedImageView headview=(RoundedImageView)view4.findViewById(R.id.userheadimg);
					TextView userName=(TextView)view4.findViewById(R.id.userName);
					TextView useraddtime=(TextView)view4.findViewById(R.id.useraddtime);
					TextView userAddtimes=(TextView)view4.findViewById(R.id.userAddtimes);
					TextView userIssueNum=(TextView)view4.findViewById(R.id.userIssueNum);
					TextView textaddnum=(TextView)view4.findViewById(R.id.textaddnum);
					TextView luckynum=(TextView)view4.findViewById(R.id.luckynum);
					TextView btn_countdetail=(TextView)view4.findViewById(R.id.btn_countdetail);
					ProductInfo.IssueInfo issueinfo=mProductInfo.getIssueInfo();
					issueNum.setText(issueinfo.getIssueId());
					userAddtimes.setText(issueinfo.getpUserBuyNum());
					luckynum.setText("幸运号码： "+issueinfo.getpUserCode());
					useraddtime.setText(issueinfo.getEndTime());
					userName.setText(issueinfo.getpUserNickName());
					textaddnum.setText((split.length+""));
					mImageload.loadImage(issueinfo.getpUserHeadImg(), headview, 0);
					userIssueNum.setText(issueinfo.getpUid());
					nowIndiana.setText("参加最新期");
					nowIndiana.setTag("3");
					btn_countdetail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityHelper.GotoWebActivity(ProductDetailActivity.this, getResources().getString(R.string.client_jisuanjieguo,issueinfo.getIssueId()),"计算详情");
						}
					});
					initNum(split, view4);
					changelayout.addView(view4,p);
				}else if (AccountInfo.isLogin()&&mProductInfo.getUserInfo().getMyStatus().equals("3")){
					View view5=LayoutInflater.from(this).inflate(R.layout.item_product5,null);
					TextView issueNum=(TextView)view5.findViewById(R.id.issueNum);
					TextView windesc=(TextView)view5.findViewById(R.id.windesc);
					TextView winnum=(TextView)view5.findViewById(R.id.winnum);
					TextView duobaostartime=(TextView)view5.findViewById(R.id.duobaostartime);
					TextView duobaoendtime=(TextView)view5.findViewById(R.id.duobaoendtime);
					TextView btn_countdetail=(TextView)view5.findViewById(R.id.btn_countdetail);
					issueNum.setText(mProductInfo.getIssueInfo().getIssueId());
					// Declared final because the click listener below captures it.
					final ProductInfo.IssueInfo issueinfo=mProductInfo.getIssueInfo();
					windesc.setText("恭喜您获得“"+issueinfo.getIssueId()+"”的奖品");
					winnum.setText("您的幸运号码："+issueinfo.getpUserCode());
					TextView textaddnum=(TextView)view5.findViewById(R.id.textaddnum);
					textaddnum.setText((split.length+""));
					try {
						String userbuytime=issueinfo.getpUserBuyTime();
						// Drops the last four characters of the buy time, so a value ending in
						// ":123" loses that suffix. A value shorter than four characters throws,
						// and the caught exception leaves the start time text unset.
						String newbuytime=userbuytime.substring(0,userbuytime.length()-4);
						duobaostartime.setText("夺宝时间："+newbuytime);
					}catch (Exception e){}
					duobaoendtime.setText("揭晓时间："+issueinfo.getEndTime());
					btn_countdetail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityHelper.GotoWebActivity(ProductDetailActivity.this, getResources().getString(R.string.client_jisuanjieguo,issueinfo.getIssueId()),"计算详情");
						}
					});
					nowIndiana.setText("参加最新期");
					nowIndiana.setTag("3");
					initNum(split, view5);
					changelayout.addView(view5,p);
				}
			}
		}
	}

	/**
	 * Fills up to eight number fields. With 3 numbers, fields 1 to 3 become visible; with 11
	 * numbers the count is capped at 8, fields 1 to 8 show the first eight, and the view-all link
	 * also becomes visible. Fields not set visible keep their layout visibility. The link opens a
	 * web page built from the stored uid and the current IssueId.
	 */
	private void initNum(String[] split, View view) {
		TextView productnum1=(TextView)view.findViewById(R.id.productnum1);
		TextView productnum2=(TextView)view.findViewById(R.id.productnum2);
		TextView productnum3=(TextView)view.findViewById(R.id.productnum3);
		TextView productnum4=(TextView)view.findViewById(R.id.productnum4);
		TextView productnum5=(TextView)view.findViewById(R.id.productnum5);
		TextView productnum6=(TextView)view.findViewById(R.id.productnum6);
		TextView productnum7=(TextView)view.findViewById(R.id.productnum7);
		TextView productnum8=(TextView)view.findViewById(R.id.productnum8);
		TextView productviewall=(TextView)view.findViewById(R.id.productviewall);
		productviewall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityHelper.GotoWebActivity(ProductDetailActivity.this, getResources().getString(R.string.client_duobaoNums, DictionaryUtils.getInstance().getString("uid"),IssueId), "夺宝号码");
			}
		});
		// A null or empty array fills no fields, though the view-all link still has its listener.
		if (split!=null&&split.length>0){
			int length=split.length;
			if (length>8)length=8;
			switch (length){
				case 1:
					productnum1.setVisibility(View.VISIBLE);
					productnum1.setText(split[0]);
					break;
				case 2:
					productnum1.setVisibility(View.VISIBLE);
					productnum1.setText(split[0]);
					productnum2.setVisibility(View.VISIBLE);
					productnum2.setText(split[1]);
					break;
				case 3:
					productnum1.setVisibility(View.VISIBLE);
					productnum1.setText(split[0]);
					productnum2.setVisibility(View.VISIBLE);
					productnum2.setText(split[1]);
					productnum3.setVisibility(View.VISIBLE);
					productnum3.setText(split[2]);
					break;
				case 4:
					productnum1.setVisibility(View.VISIBLE);
					productnum1.setText(split[0]);
					productnum2.setVisibility(View.VISIBLE);
					productnum2.setText(split[1]);
					productnum3.setVisibility(View.VISIBLE);
					productnum3.setText(split[2]);
					productnum4.setVisibility(View.VISIBLE);
					productnum4.setText(split[3]);
					break;
				case 5:
					productnum1.setVisibility(View.VISIBLE);
					productnum1.setText(split[0]);
					productnum2.setVisibility(View.VISIBLE);
					productnum2.setText(split[1]);
					productnum3.setVisibility(View.VISIBLE);
					productnum3.setText(split[2]);
					productnum4.setVisibility(View.VISIBLE);
					productnum4.setText(split[3]);
					productnum5.setVisibility(View.VISIBLE);
					productnum5.setText(split[4]);
					break;
				case 6:
					productnum1.setVisibility(View.VISIBLE);
					productnum1.setText(split[0]);
					productnum2.setVisibility(View.VISIBLE);
					productnum2.setText(split[1]);
					productnum3.setVisibility(View.VISIBLE);
					productnum3.setText(split[2]);
					productnum4.setVisibility(View.VISIBLE);
					productnum4.setText(split[3]);
					productnum5.setVisibility(View.VISIBLE);
					productnum5.setText(split[4]);
					productnum6.setVisibility(View.VISIBLE);
					productnum6.setText(split[5]);
					break;
				case 7:
					productnum1.setVisibility(View.VISIBLE);
					productnum1.setText(split[0]);
					productnum2.setVisibility(View.VISIBLE);
					productnum2.setText(split[1]);
					productnum3.setVisibility(View.VISIBLE);
					productnum3.setText(split[2]);
					productnum4.setVisibility(View.VISIBLE);
					productnum4.setText(split[3]);
					productnum5.setVisibility(View.VISIBLE);
					productnum5.setText(split[4]);
					productnum6.setVisibility(View.VISIBLE);
					productnum6.setText(split[5]);
					productnum7.setVisibility(View.VISIBLE);
					productnum7.setText(split[6]);
					break;
				case 8:
					productnum1.setVisibility(View.VISIBLE);
					productnum1.setText(split[0]);
					productnum2.setVisibility(View.VISIBLE);
					productnum2.setText(split[1]);
					productnum3.setVisibility(View.VISIBLE);
					productnum3.setText(split[2]);
					productnum4.setVisibility(View.VISIBLE);
					productnum4.setText(split[3]);
					productnum5.setVisibility(View.VISIBLE);
					productnum5.setText(split[4]);
					productnum6.setVisibility(View.VISIBLE);
					productnum6.setText(split[5]);
					productnum7.setVisibility(View.VISIBLE);
					productnum7.setText(split[6]);
					productnum8.setVisibility(View.VISIBLE);
					productnum8.setText(split[7]);
					productviewall.setVisibility(View.VISIBLE);
					break;
			}
		}
	}


	/**
	 * Requests the record page numbered pagenum for the given issue and appends it to totleList.
	 */
	private void getDuobaoRecorder(String issueId) {
		RequestTool.getDuobaoRecord(new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				Log.d("duobao_debug",""+s);
				try {
					// Called before any early return, so the load-more footer is reset whatever
					// the reply holds.
					productlistview.onLoadMoreComplete();
					if (TextUtils.isEmpty(s)) {
						return;
					}
					FMHttpResponse br = RequestTool.parseBaseHttpResponse(s);
					if (br == null) {
						return;
					}
					int code = br.getCode();
					if (RequestTool.httpResponseSuccess(code)) {
						Type type = new TypeToken<ArrayList<PartRecorder>>() {}.getType();
						// A data string shorter than five characters, such as "[]" or "{}", is
						// taken as no records and ends paging.
						if (br.getData().toString().length()<5){
							productlistview.setNoMoreToLoad();
						}else{
							JsonObject object= br.getData().getAsJsonObject();
							JsonElement count=object.get("count");
							JsonElement createTime=object.get("createTime");
							// totalCount comes from each page's "count", and pagenum advances only
							// after a page is parsed.
							totalCount=count.getAsInt();
							JsonElement list=object.get("list");
							ArrayList<PartRecorder> duobaolist=JsonTool.parseArrayList(list.toString(),type);
							if (duobaolist.size()==0)productlistview.setNoMoreToLoad();
							totleList.addAll(duobaolist);
							partAdapter.setTotalList(totleList);
							// Only the first page writes the start time, wrapped in parentheses.
							if (pagenum==1&&!isadd){
								isadd=true;
								if (createTime!=null)starttime.setText("("+createTime.getAsString()+")");
							}
							pagenum++;
							// Paging stops when the loaded count equals totalCount; an empty page
							// or a non-success code also stops it, and any exception is swallowed
							// after the footer reset.
							if (totleList.size()==totalCount){
								productlistview.setNoMoreToLoad();
							}
						}
					}else{
						productlistview.setNoMoreToLoad();
					}
				}catch (Exception e){}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On an error only the footer is reset; pagenum stays, so the next load-more asks
				// for the same page.
				productlistview.onLoadMoreComplete();
			}
		}, issueId, String.valueOf(pagenum), TAG);
	}


	/**
	 * Parses text in the form year-month-day hour:minute:second:millis, with a colon before the
	 * milliseconds; a ParseException is printed and null is returned.
	 */
	public static Date StrToDate(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * A one-row adapter whose single row shows the empty-records message on a white background;
	 * the row is inflated only when no convertView is offered.
	 */
	public class EmptyAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public EmptyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.emptylist, parent, false);
				TextView emptytext=(TextView) convertView.findViewById(R.id.emptytext);
				emptytext.setVisibility(View.VISIBLE);
				emptytext.setText("该商品还没有参与记录");
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}
	}

	@Override
	public void onLoadMore() {
		if (totleList.size()<totalCount)getDuobaoRecorder(IssueId);
	}

	/**
	 * 修改夺宝数量弹窗
	 */
	public class SetDuobaoNumDialog extends Dialog implements View.OnClickListener,onDialogDismiss {
		private final ImageView cancle;
		private final ImageButton btn_minus, btn_addnum;
		private final Button btn_duobao;
		private final TextView text_num;
		private int currentnum;

		/**
		 * A full-width sheet pinned to the bottom. The starting count is read from the layout's
		 * text_num and lowered to lasthave if it is larger; a layout value of 10 with lasthave 3
		 * shows "3".
		 */
		public SetDuobaoNumDialog(Context context, int Style, int lasthave) {
			super(context, Style);
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
			View ll = LayoutInflater.from(context).inflate(R.layout.setnumdialog, null);
			setContentView(ll);
			final Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			window.setAttributes(params);
			setCanceledOnTouchOutside(false);
			cancle = (ImageView) ll.findViewById(R.id.btn_close);
			btn_minus = (ImageButton) ll.findViewById(R.id.btn_minus);// 减
			btn_addnum = (ImageButton) ll.findViewById(R.id.btn_addnum);// 加
			btn_duobao = (Button) ll.findViewById(R.id.btn_duobao);
			text_num = (TextView) ll.findViewById(R.id.text_num);// 当前投注数
			cancle.setOnClickListener(this);
			btn_minus.setOnClickListener(this);
			btn_addnum.setOnClickListener(this);
			btn_duobao.setOnClickListener(this);
			text_num.setOnClickListener(this);
			currentnum=Integer.valueOf(text_num.getText().toString());
			if (currentnum>lasthave){
				currentnum=lasthave;
				text_num.setText(""+currentnum);
			}
		}

		@Override
		public void onClick(View view) {
			// The count is re-read from the text on every click, so a value set through onDismiss
			// is used by the buttons that follow.
			currentnum=Integer.valueOf(text_num.getText().toString());
			switch (view.getId()) {
				case R.id.btn_close:
					dismiss();
					break;
				case R.id.btn_minus:
					// Minus never goes below 1, and plus never goes past the remaining count: 5 of
					// 5 stays at 5.
					if (currentnum>1){
						text_num.setText(""+(currentnum-1));
					}else{
						text_num.setText("1");
					}
					break;
				case R.id.text_num:
					// Opens the free-entry dialog with this dialog as its callback, so the typed
					// value returns through onDismiss.
					EditNumDialog dialog=new EditNumDialog(ProductDetailActivity.this, R.style.DialogTransparent,Integer.valueOf(lasthavenum),currentnum,this);
					dialog.show();
					break;
				case R.id.btn_addnum:
					if (currentnum>=Integer.valueOf(lasthavenum)){
						text_num.setText(lasthavenum);
					}else{
						text_num.setText(""+(currentnum+1));
					}
					break;
				case R.id.btn_duobao:
					// The order screen receives the server-updated IssueId, the count as text and
					// the product id.
					Bundle bundle=new Bundle();
					bundle.putString("issueId", IssueId);
					bundle.putString("buynum", ""+currentnum);
					bundle.putString("pid", pId);
					ActivityHelper.GotoPostOrderActivity(ProductDetailActivity.this,bundle);
					dismiss();
					break;
			}
		}
		@Override
		public void onDismiss(String num) {
				// Out-of-range values are clamped: at or above the remaining count shows that
				// count, 0 shows 1, and anything else is shown as entered. An empty field leaves
				// the count as it was.
				if (TextUtils.isEmpty(num))return;
				currentnum=Integer.valueOf(num);
				if (Integer.valueOf(num)>=Integer.valueOf(lasthavenum)){
				text_num.setText(lasthavenum);
			}else if (Integer.valueOf(num)==0){
				text_num.setText("1");
			}else{
				text_num.setText(num);
			}
		}
	}

	/**
	 * A centered dialog for typing a count directly, 9/10 of the screen width (972 pixels on a
	 * 1080-pixel screen). The field starts with the current count, fully selected, and the soft
	 * keyboard is asked to show. The confirm button or the IME done action hands the raw text to
	 * the onDialogDismiss callback; cancel closes without calling it.
	 */
	public class EditNumDialog extends Dialog implements View.OnClickListener{
		private final onDialogDismiss onDismiss;
		private final Button cancle;
		private final ImageButton btn_minus, btn_addnum;
		private final Button btn_duobao;
		private final EditText text_num;

		public EditNumDialog(Context context, int Style, int lasthave, int currnetnum, onDialogDismiss dismiss) {
			super(context, Style);
			onDismiss=dismiss;
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
			View ll = LayoutInflater.from(context).inflate(R.layout.etnumdialog, null);
			setContentView(ll);
			final Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			params.width = dm.widthPixels * 9 / 10;// 窗口宽度为手机屏幕宽度的9/10
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
			setCanceledOnTouchOutside(false);
			cancle = (Button) ll.findViewById(R.id.btn_cancle);
			btn_minus = (ImageButton) ll.findViewById(R.id.btn_minus);// 减
			btn_addnum = (ImageButton) ll.findViewById(R.id.btn_addnum);// 加
			btn_duobao = (Button) ll.findViewById(R.id.btn_duobao);
			text_num = (EditText) ll.findViewById(R.id.text_num);// 当前投注数
			text_num.setText(""+currnetnum);
			Selection.setSelection(text_num.getText(), text_num.getText().length());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
			cancle.setOnClickListener(this);
			btn_minus.setOnClickListener(this);
			btn_addnum.setOnClickListener(this);
			btn_duobao.setOnClickListener(this);
			text_num.setOnClickListener(this);
			text_num.selectAll();
			text_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returning false leaves the default handling of the action in place.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						StaticMethod.hideKeyboard(ProductDetailActivity.this);
						onDismiss.onDismiss(text_num.getText().toString());
						dismiss();
					}
					return false;
				}
			});
		}

		public void onClick(View view) {
			try{
				// Each click first parses the field; if that throws, the catch ends the click with
				// no action, cancel included.
				int currentnum=Integer.valueOf(text_num.getText().toString());
				switch (view.getId()) {
					case R.id.btn_cancle:
						dismiss();
						break;
					case R.id.btn_minus:
						if (currentnum>1){
							text_num.setText(""+(currentnum-1));
						}else{
							text_num.setText("1");
						}
						// After each step the cursor is placed at the end of the new text.
						Selection.setSelection(text_num.getText(), text_num.getText().length());
						break;
					case R.id.text_num:
						text_num.selectAll();
						break;
					case R.id.btn_addnum:
						if (currentnum>=Integer.valueOf(lasthavenum)){
							text_num.setText(lasthavenum);
						}else{
							text_num.setText(""+(currentnum+1));
						}
						Selection.setSelection(text_num.getText(), text_num.getText().length());
						break;
					case R.id.btn_duobao:
						onDismiss.onDismiss(text_num.getText().toString());
						dismiss();
						break;
				}
			}catch (Exception e){}

		}
	}

	/**
	 * Carries the raw text from EditNumDialog back to SetDuobaoNumDialog, which clamps and shows
	 * it.
	 */
	public interface onDialogDismiss{
		public void onDismiss(String num) ;
	}


	/**
	 * 分享dialog弹窗
	 */
	public class ShareDialog extends Dialog implements View.OnClickListener {
		private String title,text,url,imageurl,phoneContent;
		private final Context p_conContext;
		private boolean m_bOK;
		private final ImageView cancle;
		private final LinearLayout weixincircle,weixin;

		public ShareDialog(Context context, int Style,String imageurl,String title,String text,String url) {
			super(context, Style);
			p_conContext=context;
			try {
				this.imageurl=imageurl;
				this.title=title;
				this.text=text;
				this.url=url;
			} catch (Exception e) {
				e.printStackTrace();
			}
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
			View ll = LayoutInflater.from(context).inflate(R.layout.sharedialog, null);
			setContentView(ll);
			setCanceledOnTouchOutside(false);
			cancle = (ImageView) ll.findViewById(R.id.btn_close);

			weixincircle = (LinearLayout)ll.findViewById(R.id.weixincirlcle_share);
			weixin = (LinearLayout)ll.findViewById(R.id.weixin_share);

			cancle.setOnClickListener(this);
			weixincircle.setOnClickListener(this);
			weixin.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// The share manager is fetched on each click with the dialog's context; weixin_share
			// passes 0 and weixincirlcle_share passes 1 as the second argument.
			WeixinShareManager wxManager = WeixinShareManager.getInstance(p_conContext);
			WeixinShareManager.ShareContentWebpage share = wxManager. new ShareContentWebpage(title, text, url, imageurl);
			switch (view.getId()) {
				case R.id.btn_close:
					dismiss();
					break;
				case R.id.weixin_share:
					wxManager.shareByWeixin(share, 0);
					dismiss();
					break;
				case R.id.weixincirlcle_share:
					wxManager.shareByWeixin(share, 1);
					dismiss();
					break;
			}
		}
	}

	/**
	 * 支付成功或取消支付后刷新商品详情
	 */
	public class PaySuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions refetch the same way. As in onRefresh, the record list and pagenum are
			// reset, so the follow-up record request fetches page 1 into an empty list.
			pagenum = 1;
			totleList.clear();
			if ("paysuccess".equals(intent.getAction())) {
				getProductDetail(IssueId, pId);
			}else if ("canclepay".equals(intent.getAction())){
				getProductDetail(IssueId, pId);
			}
		}
	}


	@Override
	public void onRefresh() {
		// isload blocks overlapping refreshes until the detail request succeeds or fails.
		if (isload) {
			isload=false;
			pagenum = 1;
			totleList.clear();
			getProductDetail(IssueId, pId);
		}
	}
}
