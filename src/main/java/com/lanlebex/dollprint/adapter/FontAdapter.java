/*
 * Lists available fonts by name, drawing each name in its own typeface, loaded from the file path
 * that Sdcard3DprintUtil builds from that name. updateData replaces the list and refreshes the
 * view, and a null list shows no rows.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.FontInfoEntity;

import java.util.ArrayList;

public class FontAdapter extends BaseAdapter {

	private final String TAG = "FontAdapter";

	private ViewHolder holder;
	private Context mContext;
	private ArrayList<FontInfoEntity> fontInfoList;

	public FontAdapter(Context ctx, ArrayList<FontInfoEntity> fontLiset) {
		mContext = ctx;
		fontInfoList = fontLiset;
	}

	public void updateData(ArrayList<FontInfoEntity> dataList) {
		this.fontInfoList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (fontInfoList != null ? this.fontInfoList.size():0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; the holder caches its single TextView in the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_view, parent, false);
			holder = new ViewHolder();
			holder.fontName = (TextView) convertView.findViewById(R.id.font_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Typeface.createFromFile fails when the file is missing or unreadable; the error is only
		// logged, so the row keeps its previous typeface, possibly one left on a recycled view.
		String typePath = Sdcard3DprintUtil.getFontsPathByFileName(fontInfoList.get(position).getFontName());
		try {
			holder.fontName.setTypeface(Typeface.createFromFile(typePath));
		} catch (Exception e) {
			Utils.LOGE(TAG, "切换字体出错");
		}
		holder.fontName.setText(fontInfoList.get(position).getFontName());

		return convertView;
	}

	class ViewHolder {
		TextView fontName;
	}

}
