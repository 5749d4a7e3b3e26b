/*
 * Shows recharge and refund records. Each row gives a relative day label and a month-day date
 * derived from the creation time, a plus-signed amount, and a description chosen from the record
 * type. setDuobaoList swaps in a new list and redraws.
 */
package com.tortemex.duobao.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortemex.duobao.R;
import com.tortemex.duobao.model.RechargeRecorder;
import com.tortemex.duobao.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RechargeListAdapter extends BaseAdapter {
	private ArrayList<RechargeRecorder> mList;
	private final Context mContext;
	public RechargeListAdapter(ArrayList<RechargeRecorder> list, Context context) {
		super();
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList != null  ? mList.size(): 0 ;
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared holder, reassigned by each getView call before use.
	 */
	private ViewHolder viewHolder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RechargeRecorder rechargeBean = mList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.rechargerecorder, null);
			viewHolder.weekdays = (TextView) convertView.findViewById(R.id.textweekdays);
			viewHolder.textdate=(TextView) convertView.findViewById(R.id.textdate);
			viewHolder.textdes = (TextView) convertView.findViewById(R.id.textdes);
			viewHolder.textnum = (TextView) convertView.findViewById(R.id.textnum);
			convertView.setTag(viewHolder);

		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String createtime=rechargeBean.getCreateTime();
		// Any exception inside, such as an unparseable creation time or a null type, is caught and
		// printed. In that case none of the four texts is set, so a recycled row keeps the
		// previous record's values.
		try {
			// The creation time must be in yyyy-MM-dd HH:mm:ss form. The parsed value feeds both
			// the relative label from TimeUtil and the MM-dd date, which drops the year and the
			// time of day.
			SimpleDateFormat createTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat newformat=new SimpleDateFormat("MM-dd");
			 Date parseDate = createTimeFormat.parse(createtime);
			 viewHolder.weekdays.setText(TimeUtil.getDynamicDate(parseDate.getTime()));
			 viewHolder.textdate.setText(newformat.format(parseDate));
			 // The amount is shown as given with a leading "+", so a price of 10 reads "+10".
			 viewHolder.textnum.setText("+"+rechargeBean.getPayPrice());
			
			 String type=rechargeBean.getType();
			 // Type "3" marks a failed round with the amount returned; "1" and every other value
			 // show the WeChat recharge text.
			 if (type.equals("1")){
				 viewHolder.textdes.setText("微信充值");
			 }else if (type.equals("3")){
				 viewHolder.textdes.setText("夺宝失败，金额返还");
			 }else{
				 viewHolder.textdes.setText("微信充值");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	
	public void setDuobaoList(ArrayList<RechargeRecorder> totleList){
		this.mList = totleList;
		notifyDataSetChanged();
	}

	
	class ViewHolder{
		TextView weekdays;
		TextView textdate;
		TextView textnum;
		TextView textdes;
	}
}
