/*
 * Row-view cache for list adapters: get inflates a row once and stores the holder in the row's
 * tag. Later calls with the same convertView return that holder, and getView looks each child up
 * by id once and caches it.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter 每一行的控件缓存：行布局只查找一次控件，之后按 id 取出。
 */
public class ViewHolder {
	/**
	 * Child views keyed by id; an id that is not found is stored as null and looked up again on
	 * the next call.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get recognizes this row when it comes back as a convertView.
		mConvertView.setTag(this);
	}

	/**
	 * 复用 convertView 上已有的 ViewHolder，没有时新建一行
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A convertView whose tag is not a ViewHolder, such as one set up by other code, is not
		// reused; a new row is inflated.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	/**
	 * 按 id 取这一行里的控件
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		// The cast to V is unchecked, so asking for the wrong view type fails with
		// ClassCastException at the caller's assignment.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
