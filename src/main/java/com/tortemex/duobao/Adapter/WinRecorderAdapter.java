/*
 * Binds the user's winning records to a single row layout showing product image, title, issue
 * number, buy count, announcement time, winner nickname and total count, with the win badge always
 * shown. Each bind wires three clicks. The detail link opens a web page of the user's numbers for
 * that issue. The row opens product detail for that issue, and the buy-again button opens product
 * detail with only the product id. setDuobaoList replaces the list and redraws.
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
import com.tortemex.duobao.model.DuobaoNote;
import com.tortemex.duobao.util.ActivityHelper;
import com.tortemex.duobao.util.DictionaryUtils;

import java.util.ArrayList;

public class WinRecorderAdapter extends BaseAdapter {

	private ArrayList<DuobaoNote> mList;
	private final Context mContext;
	private final LayoutInflater inflate;
	private final ImageLoader mImageLoader;
	/**
	 * Shared holder, reassigned in each getView call before any of its fields is read.
	 */
	private ViewHolder3 vh3;

	public WinRecorderAdapter(ArrayList<DuobaoNote> list, Context context) {
		super();
		mList = list;
		mContext = context;
		inflate = LayoutInflater.from(mContext);
		mImageLoader = new ImageLoader(context);
	}

	public void setDuobaoList(ArrayList<DuobaoNote> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final DuobaoNote duobao = mList.get(position);
		if (convertView == null) {
			vh3 = new ViewHolder3();
			convertView = inflate.inflate(R.layout.duobaonoteitem2, null);
			vh3.goodsImage = (RecyclingImageView) convertView.findViewById(R.id.goodsImage);
			vh3.goodswinImage = (RecyclingImageView) convertView.findViewById(R.id.goodswinImage);
			vh3.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
			vh3.goodsnum = (TextView) convertView.findViewById(R.id.goodsnum);
			vh3.duobaobinum = (TextView) convertView.findViewById(R.id.duobaobinum);
			vh3.viewdetail = (TextView) convertView.findViewById(R.id.viewdetail);
			vh3.publishtime = (TextView) convertView.findViewById(R.id.publishtime);
			vh3.getuserName = (TextView) convertView.findViewById(R.id.getuserName);
			vh3.numsofpeople = (TextView) convertView.findViewById(R.id.numsofpeople);

			vh3.buyanotheronce = (TextView) convertView.findViewById(R.id.buyanotheronce);

			convertView.setTag(vh3);

		} else {
			vh3 = (ViewHolder3) convertView.getTag();
		}

		mImageLoader.loadImage(duobao.getP_pics(), vh3.goodsImage, 0);
		vh3.goodsName.setText(duobao.getTitle());
		vh3.goodsnum.setText("期号：" + duobao.getP_issue());
		vh3.duobaobinum.setText(duobao.getP_buyNum());
		vh3.publishtime.setText("揭晓时间：" + duobao.getP_endTime());
		vh3.getuserName.setText(duobao.getNickName());
		vh3.numsofpeople.setText(duobao.getP_totalNum());
		// Set on every bind because this layout always marks the row as won, including when a view
		// is reused.
		vh3.goodswinImage.setVisibility(View.VISIBLE);

		// Listeners are reattached on each bind so that a recycled row's clicks refer to the
		// record at this position, which is captured as the final duobao.
		vh3.viewdetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The URL comes from a formatted string resource filled with the stored "uid"
				// value and the issue number; the last argument is a fixed label string.
				ActivityHelper.GotoWebActivity(mContext, mContext.getResources().
						getString(R.string.client_duobaoNums, 
						DictionaryUtils.getInstance().getString("uid"),duobao.getP_issue()),"夺宝号码");
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("IssueId", duobao.getP_issue());
				bundle.putString("pId", duobao.getpId());
				ActivityHelper.GotoProductDetail(mContext, bundle);

			}
		});

		// Unlike the row click, this puts no IssueId in the bundle, so product detail receives
		// only the product id.
		vh3.buyanotheronce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("pId", duobao.getpId());
				ActivityHelper.GotoProductDetail(mContext, bundle);
				
			}
		});

		return convertView;
	}

	class ViewHolder3 {
		RecyclingImageView goodsImage;
		RecyclingImageView goodswinImage;
		TextView goodsName;
		TextView goodsnum;
		TextView duobaobinum;
		TextView viewdetail;
		TextView publishtime;
		TextView getuserName;
		TextView numsofpeople;

		TextView buyanotheronce;
	}

}
