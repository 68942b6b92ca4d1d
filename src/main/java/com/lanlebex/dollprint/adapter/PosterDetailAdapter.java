/*
 * Shows a list of full-size pictures, one ImageView per row, whose URLs come from the "pic_url"
 * entry of each map passed to updateList. Images load through FinalBitmap with a fallback bitmap
 * decoded once in the constructor, and recycleBitmap releases that bitmap.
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
import com.lanlebex.dollprint.utils.Utils;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 大图Adapter
 */
public class PosterDetailAdapter extends BaseAdapter {



	private Context mContext;
	private ViewHolder mHolder;
	private FinalBitmap mFb;
	private List<Map<String, Object>> list;
	private Bitmap bitmapFail;

	public PosterDetailAdapter(Context ctx) {
		this.mContext = ctx;
		mFb = FinalBitmap.create(mContext);
		bitmapFail = Utils.decodeResource(ctx, R.drawable.default_256_256);
	}

	/**
	 * Keeps the caller's list; until this is called, getCount returns 0.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void recycleBitmap() {

		Utils.recyleBitmap(bitmapFail);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_modfocus, null);
			mHolder = new ViewHolder();

			mHolder.showPic = (ImageView) convertView
					.findViewById(R.id.focus_mainLayout);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The "pic_url" value is cast to String, so every map must hold a String under that key.
		mFb.display(mHolder.showPic, (String) list.get(position).get("pic_url"),
				null, bitmapFail);

		return convertView;
	}

	class ViewHolder {
		ImageView showPic;
	}

}
