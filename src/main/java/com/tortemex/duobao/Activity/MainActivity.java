/*
 * Hosts three fragment pages in a ViewPager under a bottom bar of three tabs, each an icon and
 * label inside a clickable layout. Tapping a tab and swiping lead to the same highlighting: one
 * tab gets its focused icon and red text while the other two turn gray. initEvent relies on the
 * views found in initView, and the adapter's getItem returns the fragments that initFragments
 * creates. A new intent delivered to the running activity returns the pager to the first page.
 */
package com.tortemex.duobao.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.duobao.Fragment.GoodsFragment;
import com.tortemex.duobao.Fragment.LastestAnnounceFragment;
import com.tortemex.duobao.Fragment.PersonalCenterFragment;
import com.tortemex.duobao.R;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
	private ViewPager mViewPager;
	private Fragment goods;
	private LastestAnnounceFragment latestannounce;
	private PersonalCenterFragment personalcenter;
	private ImageView goodsImage,lastestimg,personalimg;
	private TextView goodstext,lastesttext,personaltext;
	private LinearLayout goodslayout,lastestlayout,personallayout;
	private static final String GOODS="goods";
	private static final String LASTEST="lastest";
	private static final String PERSONAL="personal";
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// If the pager was on another page, the change fires onPageSelected, which restores the
		// goods tab highlight.
		mViewPager.setCurrentItem(0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main);
		initView();
		initFragments();
		initEvent();
		// The pager opens on page 0 without firing onPageSelected, so the goods tab is highlighted
		// here directly.
		setGoodsDetail();
	}
	
	
	public void initEvent() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Only pages 1 and 2 are told through setSelect that they were chosen; page 0 gets
				// only the tab highlight.
				switch(position){
				case 0:setGoodsDetail();break;
				case 1:
					   latestannounce.setSelect();
				       setLastestAnnounce();
				       break;
				case 2:
					   personalcenter.setSelect();
					   setPersonalDetail();break;
				}
			}
			public void onPageScrollStateChanged(int state) {
			}
		});
		goodslayout.setOnClickListener(this);
		lastestlayout.setOnClickListener(this);
		personallayout.setOnClickListener(this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        return super.onKeyDown(keyCode, event); 
    } 
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	private void setPersonalDetail() {
		goodsImage.setImageResource(R.mipmap.goodsnormal);
		lastestimg.setImageResource(R.mipmap.lastestannouncenormal);
		personalimg.setImageResource(R.mipmap.personaliconpress);
		goodstext.setTextColor(getResources().getColor(R.color.normal_gray));
		lastesttext.setTextColor(getResources().getColor(R.color.normal_gray));
		personaltext.setTextColor(getResources().getColor(R.color.normal_red));
	}
	
	
	private void setLastestAnnounce() {
		goodsImage.setImageResource(R.mipmap.goodsnormal);
		personalimg.setImageResource(R.mipmap.personaliconnormal);
		lastestimg.setImageResource(R.mipmap.lastestannouncefocus);
		goodstext.setTextColor(getResources().getColor(R.color.normal_gray));
		lastesttext.setTextColor(getResources().getColor(R.color.normal_red));
		personaltext.setTextColor(getResources().getColor(R.color.normal_gray));
	}
	
	private void setGoodsDetail() {
		goodsImage.setImageResource(R.mipmap.goodsfoucs);
		lastestimg.setImageResource(R.mipmap.lastestannouncenormal);
		personalimg.setImageResource(R.mipmap.personaliconnormal);
		goodstext.setTextColor(getResources().getColor(R.color.normal_red));
		lastesttext.setTextColor(getResources().getColor(R.color.normal_gray));
		personaltext.setTextColor(getResources().getColor(R.color.normal_gray));
	}
	
	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.activity_main_viewpager);
		// A limit of 2 keeps both other pages alive whichever page is shown, since there are three
		// in all.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		goodsImage=(ImageView) findViewById(R.id.goodsimg);
		lastestimg=(ImageView) findViewById(R.id.lastestimg);
		personalimg=(ImageView) findViewById(R.id.personalimg);
		goodstext=(TextView) findViewById(R.id.goodstext);
		lastesttext=(TextView) findViewById(R.id.lastesttext);
		personaltext=(TextView) findViewById(R.id.personaltext);
		goodslayout=(LinearLayout) findViewById(R.id.goodslayout);
		lastestlayout=(LinearLayout) findViewById(R.id.lastestlayout );
		personallayout=(LinearLayout) findViewById(R.id.personallayout);
	}
    private void initFragments(){
    	  goods=new GoodsFragment();
    	  latestannounce=new LastestAnnounceFragment();
    	  personalcenter=new PersonalCenterFragment();
    }

	/**
	 * Hands out the fragment instances held by the activity instead of creating new ones.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter{
		
		
		MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int pos) {
			// Positions 0, 1 and 2 map to goods, latest announcements and personal center;
			// getCount keeps pos in that range.
			return (pos==0)?goods:(pos==1)?latestannounce:(pos==2)?personalcenter:null;
		}
		/**
		 * POSITION_NONE makes the pager treat every page as gone when notifyDataSetChanged is
		 * called, so it asks getItem again.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public int getCount() {
			return 3;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// The highlight is set here at once; setCurrentItem then fires onPageSelected when the
		// page actually changes, which sets it again and calls setSelect for pages 1 and 2.
		switch(v.getId()){
		case R.id.goodslayout:
			 setGoodsDetail();
			 mViewPager.setCurrentItem(0);
			 break;
		case R.id.lastestlayout:
			setLastestAnnounce();
			mViewPager.setCurrentItem(1);
			break;
		case R.id.personallayout:
			setPersonalDetail();
			mViewPager.setCurrentItem(2);
			break;
	
		}
	}

}
