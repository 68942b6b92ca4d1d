/*
 * Base list adapter for rows that all use one layout: getView gets a ViewHolder through
 * ViewHolder.get with mLayoutId and passes it, with the row's item and position, to the subclass's
 * convertView. Row positions double as item ids.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表Adapter：每一行都由同一个布局生成，子类只需在 convertView 中把数据填到 ViewHolder 取到的控件上。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	private final int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	/**
	 * 换成新的数据并刷新列表
	 */
	public void updateDatas(List<T> datas) {
		// The caller's list is kept by reference, so later changes made to it in place need
		// another notifyDataSetChanged.
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem has no such guard and depends on being called only
		// for positions below getCount.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		convertView(holder, (T) getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 把一行的数据填到这一行的控件上
	 */
	public abstract void convertView(ViewHolder viewHolder, T itemDate, int position);
}
