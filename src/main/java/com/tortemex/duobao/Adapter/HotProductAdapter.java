/*
 * Binds IndextDuobao items to mainindexitem rows, reusing each row's views through a holder kept
 * as its tag. Each row shows the product image, title, bought count, total needed and a progress
 * bar comparing the two. setDuobaoList swaps in a new list and redraws.
 */
package com.tortemex.duobao.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortemex.duobao.Imageloader.ImageLoader;
import com.tortemex.duobao.Imageloader.RecyclingImageView;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.IndextDuobao;

import java.util.ArrayList;

public class HotProductAdapter extends BaseAdapter {

	private ArrayList<IndextDuobao> mList;
	private final Context mContext;
	private final LayoutInflater inflate;
	private final ImageLoader mImageLoader;

	public HotProductAdapter(ArrayList<IndextDuobao> list, Context context) {
		mList = list;
		mContext = context;
		inflate = LayoutInflater.from(mContext);
		mImageLoader = new ImageLoader(mContext);
	}

	/**
	 * Keeps the given list object itself and redraws; later changes to that list show on the next
	 * refresh.
	 */
	public void setDuobaoList(ArrayList<IndextDuobao> Datas) {
		mList = Datas;
		notifyDataSetChanged();
	}

	/**
	 * A single holder field is reassigned on every getView call from either a new row or the row's
	 * tag.
	 */
	private ViewHolder3 vh3;

	class ViewHolder3 {
		RecyclingImageView goodsImage;
		TextView goodsName;
		TextView duobaobinum;
		TextView oneyuanduobao;
		TextView totalnum;
		ProgressBar progressbar;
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
		try {
			IndextDuobao duobao = mList.get(position);
			// A new row finds its views once and stores them in the tag, so recycled rows skip the
			// lookups.
			if (convertView == null) {
				vh3 = new ViewHolder3();
				convertView = inflate.inflate(R.layout.mainindexitem, null);
				vh3.goodsImage = (RecyclingImageView) convertView.findViewById(R.id.goodsImage);
				vh3.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
				vh3.duobaobinum = (TextView) convertView.findViewById(R.id.duobaobinum);
				vh3.oneyuanduobao = (TextView) convertView.findViewById(R.id.oneyuanduobao);
				vh3.totalnum = (TextView) convertView.findViewById(R.id.totalnum);
				vh3.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				convertView.setTag(vh3);
			} else {
				vh3 = (ViewHolder3) convertView.getTag();
			}
			mImageLoader.loadImage(duobao.getpImg(), vh3.goodsImage, 0);
			vh3.goodsName.setText(duobao.getTitle());
			vh3.duobaobinum.setText(duobao.getBuyNum());
			vh3.totalnum.setText("总需" + duobao.getTotalNum() + "人次");
			// Both counts arrive as strings and are parsed here. For example, totalNum "100" and
			// buyNum "37" give a bar filled 37 of 100, and a value that is not a number throws
			// into the catch below, which leaves the bar as it was.
			vh3.progressbar.setMax(Integer.valueOf(duobao.getTotalNum()));
			vh3.progressbar.setProgress(Integer.valueOf(duobao.getBuyNum()));
		} catch (Exception e) {

		}
		return convertView;
	}
}
