/*
 * Binds participation records to rows showing the user's avatar, nickname, address with IP, buy
 * time and buy count. The rows are joined by a vertical line that is hidden on the last row.
 * getView reuses holder tags on recycled rows, and setTotalList swaps in a new list and triggers a
 * redraw.
 */
package com.tortemex.duobao.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortemex.duobao.Imageloader.ImageLoader;
import com.tortemex.duobao.R;
import com.tortemex.duobao.model.PartRecorder;
import com.tortemex.duobao.view.RoundedImageView;

import java.util.ArrayList;

public class PartRecorderAdapter extends BaseAdapter {
	private ArrayList<PartRecorder> mList;
	private final Context mContext;
	private ViewHolder mViewHolder;
	private final ImageLoader mImageloader;
	public PartRecorderAdapter(ArrayList<PartRecorder> list, Context context) {
		super();
		mContext = context;
		mList = list;
		mImageloader= new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// Behaves the same as a plain null check, since an empty list yields zero either way.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PartRecorder partRecorder = mList.get(position);
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_partrecorder, null);
			mViewHolder.userHeaderview=(RoundedImageView) convertView.findViewById(R.id.userheadimg);
			mViewHolder.userName=(TextView) convertView.findViewById(R.id.userName);
			mViewHolder.verticalLine=convertView.findViewById(R.id.verticalline);
			mViewHolder.userIp=(TextView) convertView.findViewById(R.id.userip);
			mViewHolder.userPartnum=(TextView) convertView.findViewById(R.id.userpartnum);
			mViewHolder.userPartTime=(TextView) convertView.findViewById(R.id.userparttime);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		// When there is no big head image URL, the bundled default avatar resource is loaded
		// instead, with flag 1 rather than 0.
		if(TextUtils.isEmpty(partRecorder.getHeadImgBig())){
			mImageloader.loadImage(R.mipmap.defaultheadview, mViewHolder.userHeaderview, 1);
		}else{
			mImageloader.loadImage(partRecorder.getHeadImgBig(), mViewHolder.userHeaderview, 0);
		}
			
		mViewHolder.userName.setText(partRecorder.getNickName());
		// With address A and IP B the text reads "(A IP: B)".
		mViewHolder.userIp.setText("("+partRecorder.getAddress()+" IP: "+partRecorder.getIp()+")");
		mViewHolder.userPartTime.setText(partRecorder.getBuyTime());
		mViewHolder.userPartnum.setText(partRecorder.getBuyNum());
		// With five records, only position 4 hides the connector. The else branch restores it
		// because a recycled row may come from what used to be the last position.
		if (position==mList.size()-1) {
			mViewHolder.verticalLine.setVisibility(View.GONE);
		}else{
			mViewHolder.verticalLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public void setTotalList(ArrayList<PartRecorder> totleList){
		this.mList = totleList;
		notifyDataSetChanged();
	}

	
	class ViewHolder{
		RoundedImageView userHeaderview;
		TextView userName;
		View verticalLine;
		TextView userIp;
		TextView userPartTime;
		TextView userPartnum;
	}
}
