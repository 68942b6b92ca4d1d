/*
 * Shows a fixed set of category icons and highlights one as selected; each icon is a drawable
 * resource id, with its title taken from a parallel array. updateList takes both arrays together
 * and ignores a null icon array. Titles are read at the same index as icons, so the titles array
 * needs at least as many entries. Cells are sized from the screen width at construction, and each
 * bind sets the icon, the title, and which of the two overlays is visible.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;

public class TypeListAdapter extends BaseAdapter {
	
	private int []mCategories;
	private String []mFaceTypetitles;
	private int mSelectedPos = 0;
	private Context mContext;
	private LayoutInflater mInflater;
	private int bgWidth;
	private int bgHeight;
	
	public TypeListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		bgWidth = (int) (Common.getScreenWidth(context)*0.12);
		// Cells are 12% of the screen width and 1.25 times as tall: a 1080 pixel screen gives 129
		// by 161 (129.6 and 161.25, truncated).
		bgHeight =(int) (bgWidth*1.25);
	}
	
	@Override
	public int getCount() {
		return mCategories == null ? 0 : mCategories.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the drawable id, autoboxed to Integer.
		return mCategories == null ? null : mCategories[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public void updateList(int []array,String []titles) {
		if (array!=null) {
			this.mCategories = array;
			this.mFaceTypetitles = titles;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mContext == null || mCategories == null 
				|| mCategories.length == 0) {
			return null;
		}

		if (mCategories.length <= position) {
			return null;
		}
		
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.facetype_list_item,
					parent, false);
			mViewHolder.root = (RelativeLayout) convertView.findViewById(R.id.root);
			android.view.ViewGroup.LayoutParams params = mViewHolder.root.getLayoutParams();
			params.width = bgWidth;
			params.height = bgHeight;
			mViewHolder.root.setLayoutParams(params);
			mViewHolder.show_iv = (ImageView) convertView.findViewById(R.id.show_iv);
			params = mViewHolder.show_iv.getLayoutParams();
			// The icon takes 60% of the cell width, 77 pixels in that example, and its height
			// follows the image.
			params.width = (int)(bgWidth*0.6);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mViewHolder.show_iv.setLayoutParams(params);
			mViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			
			mViewHolder.show_iv_selected = (ImageView) convertView.findViewById(R.id.show_iv_selected);
			mViewHolder.show_iv_noselected = (ImageView) convertView.findViewById(R.id.show_iv_noselected);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		mViewHolder.show_iv.setImageResource(mCategories[position]);
		mViewHolder.tv_title.setText(mFaceTypetitles[position]);
		
		// Exactly one overlay is visible per cell, and both are set on every bind, so a recycled
		// cell never keeps the state of its previous row.
		if (mSelectedPos == position) { // 选择该项
			mViewHolder.show_iv_selected.setVisibility(View.VISIBLE);
			mViewHolder.show_iv_noselected.setVisibility(View.INVISIBLE);
		} else { // 不选择该项
			mViewHolder.show_iv_selected.setVisibility(View.INVISIBLE);
			mViewHolder.show_iv_noselected.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	// 设置选中的位置
	public void setSelectedPos(int selectedPos) {
		mSelectedPos = selectedPos;
		notifyDataSetChanged();
	}

	class ViewHolder {
		RelativeLayout root;
		ImageView show_iv;
		TextView tv_title;
		ImageView show_iv_selected;
		ImageView show_iv_noselected;
	}
}
