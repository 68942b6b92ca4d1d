/*
 * Lists images addressed by string URLs and marks one of them as selected. updateList ignores a
 * null or empty list, so the previous entries stay on screen. setSelectedPos moves the mark and
 * redraws. getView loads each non-empty URL through FinalBitmap and shows the selection overlay
 * only on the row at mSelectedPos.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class TypeDetailListAdapter extends BaseAdapter {

	private ArrayList<String> mTypeArrayStr;
	/**
	 * Public, so callers can read or set the index directly, but only setSelectedPos triggers a
	 * redraw; row 0 is selected until it is changed.
	 */
	public int mSelectedPos = 0;
	private Context mContext;
	private LayoutInflater mInflater;
	private FinalBitmap mFb;
	Bitmap bitmapFail;

	public TypeDetailListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The loading drawable is decoded once and reused as the placeholder for every row.
		bitmapFail = Common.convertResource2Bitmap(context,R.drawable.loading);
		mFb = FinalBitmap.create(mContext);

	}

	@Override
	public int getCount() {
		return mTypeArrayStr == null ? 0 : mTypeArrayStr.size();
	}

	@Override
	public Object getItem(int position) {
		return mTypeArrayStr == null ? null : mTypeArrayStr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	public void updateList(ArrayList<String> mTypeArray) {
		if (mTypeArray != null && mTypeArray.size() > 0) {
			
			Utils.LOGE("TAGGGGGGGGGGGGGGGG", "\u66f4\u65b0\u4e86\u96c6\u5408\u6570\u636e\u7684\u663e\u793a");
			mTypeArrayStr = null;
			mTypeArrayStr = mTypeArray;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When there is no context, no data, or the position is out of range, no view is produced.
		if (mContext == null || mTypeArrayStr == null
				|| mTypeArrayStr.size() == 0) {
			return null;
		}
		if (mTypeArrayStr.size() <= position) {
			return null;
		}
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.act_modedit_detail_list_item, parent, false);
			mViewHolder.show_iv = (ImageView) convertView
					.findViewById(R.id.show_iv);
			mViewHolder.show_iv_selected = (ImageView) convertView
					.findViewById(R.id.show_iv_selected);
			mViewHolder.show_iv_noselected = (ImageView) convertView
					.findViewById(R.id.show_iv_noselected);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows with an empty URL skip both the image load and the update of the selection overlay.
		if (mTypeArrayStr != null && mTypeArrayStr.size() > 0
				&& !ToolUtil.isEmpty(mTypeArrayStr.get(position))) {
			Utils.LOGD("\u662f\u5426\u6709\u6570\u636e", mTypeArrayStr.get(position));
			mFb.display(mViewHolder.show_iv, mTypeArrayStr.get(position), bitmapFail);
			
			if (mSelectedPos == position) { // 选择该项
				mViewHolder.show_iv_selected.setVisibility(View.VISIBLE);
			} else { // 不选择该项
				mViewHolder.show_iv_selected.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	// 设置选中的位置
	public void setSelectedPos(int selectedPos) {
		mSelectedPos = selectedPos;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView show_iv;
		ImageView show_iv_selected;
		ImageView show_iv_noselected;
	}
}
