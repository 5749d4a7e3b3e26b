/*
 * Binds LatestAnnounce records to list rows using two layouts. Records whose status is "3" get a
 * detailed row with winner name, participation count, lucky number and end time. All other records
 * get a short row with image, title and issue id. getItemViewType picks the layout, and getView
 * inflates or reuses the matching holder, fills it, and attaches a click that opens product detail
 * with the record's issue id and product id. setDuobaoList swaps the backing list and redraws.
 */
package com.tortemex.duobao.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortemex.duobao.Imageloader.ImageLoader;
import com.tortemex.duobao.Imageloader.RecyclingImageView;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.LatestAnnounce;
import com.tortemex.duobao.util.ActivityHelper;

import java.util.ArrayList;

public class LatestAnnounedAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports zero rows; setDuobaoList replaces it wholesale.
	 */
	private ArrayList<LatestAnnounce> mList;
	private final Context mContext;
	private final LayoutInflater inflate;
	private final ImageLoader mImageLoader;
	/**
	 * Scratch holders shared across getView calls. Each call reassigns the one for its view type
	 * before filling it, so the other one may still point at an unrelated row.
	 */
	private ViewHolder2 vh2;
	private ViewHolder3 vh3;

	public LatestAnnounedAdapter(ArrayList<LatestAnnounce> list, Context context) {
		super();
		mList = list;
		mContext = context;
		inflate =  LayoutInflater.from(mContext);
		mImageLoader=new ImageLoader(context);
	}
	
	public void setDuobaoList(ArrayList<LatestAnnounce> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;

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
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so the list keeps recycled rows per
		// layout and never hands a type-0 view to a type-1 position.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		LatestAnnounce duobaoNote = mList.get(position);
		// The combined test is true only when the status equals "3"; a status of "2" or "1", for
		// example, falls through to type 0.
		if(!duobaoNote.getpStatus().equals("2") && duobaoNote.getpStatus().equals("3")){
			return 1;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		final LatestAnnounce duobao = mList.get(position);
		// A recycled view always comes from the same view type, so its tag can be cast to that
		// type's holder without checking.
		if (convertView == null) {
			switch (type) {
			case 0:
				vh2 = new ViewHolder2();
				convertView = inflate.inflate(R.layout.latestannounce1, null);
				vh2.goodsImage = (RecyclingImageView) convertView.findViewById(R.id.goodsImage);
				vh2.goodsName=(TextView) convertView.findViewById(R.id.goodsName);
				vh2.goodsnum=(TextView)convertView.findViewById(R.id.goodsnum);
				convertView.setTag(vh2);
				break;
			case 1:
				vh3 =new ViewHolder3();
				convertView = inflate.inflate(R.layout.latestannounceitem, null);
				vh3.goodsImage = (RecyclingImageView) convertView.findViewById(R.id.goodsImage);
				vh3.goodsName=(TextView) convertView.findViewById(R.id.goodsName);
				vh3.goodsnum=(TextView)convertView.findViewById(R.id.goodsnum);
				vh3.getuserName=(TextView)convertView.findViewById(R.id.getuserName);
				vh3.participate=(TextView)convertView.findViewById(R.id.participate);
				vh3.luckynum=(TextView)convertView.findViewById(R.id.luckynum);
				vh3.revealedtime=(TextView)convertView.findViewById(R.id.revealedtime);
				convertView.setTag(vh3);
				break;

			default:
				break;
			}
		}else{
			switch (type) {
			case 0:
				vh2 = (ViewHolder2) convertView.getTag();
				break;
			case 1:
				vh3 = (ViewHolder3) convertView.getTag();
				break;

			default:
				break;
			}
		}
		// Set on every bind, not only on inflate, because a recycled row must open the record it
		// now shows rather than the one captured earlier.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("IssueId", duobao.getIssueId());
				bundle.putString("pId", duobao.getpId());
				ActivityHelper.GotoProductDetail(mContext, bundle);
				
			}
		});
		// Uses the same type switch as above, so vh2 or vh3 was assigned during this call before
		// it is read here.
		switch (type) {
		case 0:
			mImageLoader.loadImage(duobao.getP_pics(), vh2.goodsImage, 0);
			vh2.goodsName.setText(duobao.getTitle());
			vh2.goodsnum.setText(duobao.getIssueId());
			break;
		case 1:
			mImageLoader.loadImage(duobao.getP_pics(), vh3.goodsImage, 0);
			vh3.goodsName.setText(duobao.getTitle());
			vh3.goodsnum.setText(duobao.getIssueId());
			vh3.getuserName.setText(duobao.getU_nickName());
			vh3.participate.setText(duobao.getpUserBuyNum());
			vh3.luckynum.setText(duobao.getpUserCode());
			vh3.revealedtime.setText(duobao.getEndTime());
			break;

		default:
			break;
		}

		return convertView;
	}

	class ViewHolder2{
		RecyclingImageView goodsImage;
		TextView goodsName;
		TextView goodsnum;
	}
	
	class ViewHolder3{
		RecyclingImageView goodsImage;
		TextView goodsName;
		TextView goodsnum;
		TextView getuserName;
		TextView participate;
		TextView luckynum;
		TextView revealedtime;
	}
}
