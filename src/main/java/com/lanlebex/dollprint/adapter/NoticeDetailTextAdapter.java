/*
 * Shows a list of text paragraphs, one plain TextView per row, created in code with no layout
 * file.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 通知详情页中的文字列表：每行一段通知文字。
 */
public class NoticeDetailTextAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mTexts;

	public NoticeDetailTextAdapter(Context context, List<String> texts) {
		mContext = context;
		mTexts = texts;
	}

	@Override
	public int getCount() {
		return mTexts == null ? 0 : mTexts.size();
	}

	@Override
	public Object getItem(int position) {
		return mTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// Reuses the recycled view only when it is a TextView, which is always the case for views
		// this adapter creates.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(mContext);
			// 10 dp converted to pixels; at density 3.0 that is 30 px. Padding is set only on new
			// views, and recycled ones keep it.
			int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
		}
		textView.setText(mTexts.get(position));
		return textView;
	}
}
