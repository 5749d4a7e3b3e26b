/*
 * Binds DuobaoNote records to one of three row layouts chosen by p_status. A status of "1" gives
 * type 0 (duobaonoteitem), "2" gives type 1 (duobaonoteitem1) and "3" gives type 2
 * (duobaonoteitem2); any other value or a lookup failure falls back to type 0. getView inflates
 * the matching layout only for a new row, keeps its views in a holder stored as the row's tag, and
 * fills that holder from the record. Row buttons open either the web page of the user's numbers
 * for that issue or the product detail screen for the record's pId.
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

public class DuobaoNoteAdapter extends BaseAdapter {
	private ArrayList<DuobaoNote> mList;
	private final Context mContext;
	private final LayoutInflater inflate;
	public final ImageLoader mImageLoader;

	public DuobaoNoteAdapter(ArrayList<DuobaoNote> list, Context context) {
		mList = list;
		mContext = context;
		inflate = LayoutInflater.from(mContext);
		mImageLoader = new ImageLoader(mContext);
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, then asks the list view to redraw.
	 */
	public void setDuobaoList(ArrayList<DuobaoNote> Datas) {
		mList = Datas;
		notifyDataSetChanged();
	}

	/**
	 * Holders are fields reused across getView calls; each call assigns the one for its row's type
	 * before filling it, so only that holder is current.
	 */
	ViewHolder1 vh1;
	private ViewHolder2 vh2;
	private ViewHolder3 vh3;

	class ViewHolder1 {
		RecyclingImageView goodsImage;
		TextView goodsName;
		TextView goodsnum;
		TextView duobaobinum;
		TextView viewdetail;
		TextView additional;
	}

	class ViewHolder2 {
		RecyclingImageView goodsImage;
		TextView goodsName;
		TextView goodsnum;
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
		// This must cover every value getItemViewType returns (0 to 2), so the list view recycles
		// a row only into a position of the same type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// A missing record or null p_status throws here and ends at the fallback type 0.
		try {
			DuobaoNote duobaoNote = mList.get(position);
			// For example, p_status "2" yields type 1, which uses duobaonoteitem1 and ViewHolder2.
			if (duobaoNote.getP_status().equals("1")) {
				return 0;
			} else if (duobaoNote.getP_status().equals("2")) {
				return 1;
			} else if (duobaoNote.getP_status().equals("3")) {
				return 2;
			}
		} catch (Exception e) {
		}
		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Computed outside the try because getItemViewType already catches its own failures.
		int type = getItemViewType(position);
		try {
			final DuobaoNote duobao = mList.get(position);
			// A new row inflates its layout and looks up its views once, then keeps them in the
			// tag for later reuse.
			if (convertView == null) {
				switch (type) {
				case 0:
					vh1 = new ViewHolder1();
					convertView = inflate.inflate(R.layout.duobaonoteitem, null);
					vh1.goodsImage = (RecyclingImageView) convertView.findViewById(R.id.goodsImage);
					vh1.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
					vh1.goodsnum = (TextView) convertView.findViewById(R.id.goodsnum);
					vh1.duobaobinum = (TextView) convertView.findViewById(R.id.duobaobinum);
					vh1.viewdetail = (TextView) convertView.findViewById(R.id.viewdetail);
					vh1.additional = (TextView) convertView.findViewById(R.id.additional);
					convertView.setTag(vh1);
					break;
				case 1:
					vh2 = new ViewHolder2();
					convertView = inflate.inflate(R.layout.duobaonoteitem1, null);
					vh2.goodsImage = (RecyclingImageView) convertView.findViewById(R.id.goodsImage);
					vh2.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
					vh2.goodsnum = (TextView) convertView.findViewById(R.id.goodsnum);
					convertView.setTag(vh2);
					break;
				case 2:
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
					break;
				default:
					break;
				}
			} else {
				// A recycled row already has the holder of its type in its tag, because rows are
				// recycled only within the same view type.
				switch (type) {
				case 0:
					vh1 = (ViewHolder1) convertView.getTag();
					break;
				case 1:
					vh2 = (ViewHolder2) convertView.getTag();
					break;
				case 2:
					vh3 = (ViewHolder3) convertView.getTag();
					break;
				default:
					break;
				}
			}
			switch (type) {
			case 0:
				mImageLoader.loadImage(duobao.getP_pics(), vh1.goodsImage, 0);
				vh1.goodsName.setText(duobao.getTitle());
				// Type 0 and type 2 rows prefix the issue number with a label, while type 1 shows
				// the bare issue number.
				vh1.goodsnum.setText("期号：" + duobao.getP_issue());
				vh1.duobaobinum.setText(duobao.getP_buyNum());
				// Listeners are set again on every bind so they capture the current record rather
				// than one a recycled row showed before.
				vh1.viewdetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The page address is formatted from R.string.client_duobaoNums with the
						// stored uid and this record's issue, then opened under a fixed title.
						ActivityHelper.GotoWebActivity(mContext, mContext
								.getResources().getString(
										R.string.client_duobaoNums,
										DictionaryUtils.getInstance().getString(
												"uid"), duobao.getP_issue()),
								"夺宝号码");
					}
				});
				vh1.additional.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("pId", duobao.getpId());
						ActivityHelper.GotoProductDetail(mContext, bundle);
					}
				});
				break;
			case 1:
				mImageLoader.loadImage(duobao.getP_pics(), vh2.goodsImage, 0);
				vh2.goodsName.setText(duobao.getTitle());
				vh2.goodsnum.setText(duobao.getP_issue());
				break;
			case 2:
				mImageLoader.loadImage(duobao.getP_pics(), vh3.goodsImage, 0);
				vh3.goodsName.setText(duobao.getTitle());
				vh3.goodsnum.setText("期号：" + duobao.getP_issue());
				vh3.duobaobinum.setText(duobao.getP_buyNum());
				vh3.publishtime.setText("揭晓时间：" + duobao.getP_endTime());
				vh3.getuserName.setText(duobao.getNickName());
				// The win badge shows only when p_isWinning is "3". It is set in both branches so
				// that a recycled row does not keep a badge from an earlier record.
				if ("3".equals(duobao.getP_isWinning())) {
					vh3.goodswinImage.setVisibility(View.VISIBLE);
				} else {
					vh3.goodswinImage.setVisibility(View.GONE);
				}
				vh3.viewdetail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityHelper.GotoWebActivity(mContext, mContext
								.getResources().getString(
										R.string.client_duobaoNums,
										DictionaryUtils.getInstance().getString(
												"uid"), duobao.getP_issue()),
								"夺宝号码");
					}
				});
				vh3.numsofpeople.setText(duobao.getP_totalNum());
				vh3.buyanotheronce.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("pId", duobao.getpId());
						ActivityHelper.GotoProductDetail(mContext, bundle);
					}
				});
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// A failure while binding is printed, and the row is returned with whatever had been
			// filled before the failure.
			e.printStackTrace();
		}
		return convertView;
	}
}
