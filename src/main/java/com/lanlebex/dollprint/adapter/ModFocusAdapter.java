/*
 * Gallery adapter for the Tab_Activity array given at construction. It reports Integer.MAX_VALUE
 * items while the array is non-empty and maps positions back with a modulo. Each entry's image URL
 * is loaded through FinalBitmap into a reused ImageView, with a shared fallback bitmap decoded
 * once.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.Tab_Activity;

import net.tsz.afinal.FinalBitmap;

/**
 * 模型库首页的焦点图（活动图）Adapter。焦点图无限循环：条目数取很大的值，
 * 第 position 项显示 focusActList[position % 焦点图个数]。
 */
@SuppressWarnings("deprecation")
public class ModFocusAdapter extends BaseAdapter {
	private Context mContext;
	private Tab_Activity[] mFocusActList;
	private FinalBitmap mFb;
	private Bitmap mFailBitmap;

	public ModFocusAdapter(Context context, Tab_Activity[] focusActList) {
		mContext = context;
		mFocusActList = focusActList;
		mFb = FinalBitmap.create(context);
		mFailBitmap = Utils.decodeResource(context, R.drawable.default_256_256);
	}

	@Override
	public int getCount() {
		// 有焦点图时返回一个很大的数，实现左右无限滑动
		return (mFocusActList == null || mFocusActList.length == 0) ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Only called when getCount is non-zero, so the length is never 0 here; with 4 entries,
		// position 9 maps to index 1.
		return mFocusActList[position % mFocusActList.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			// FIT_XY stretches the image to fill the whole cell and ignores its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Tab_Activity act = (Tab_Activity) getItem(position);
		// 编号不连续时数组中可能有空位，显示默认图
		if (act == null) {
			imageView.setImageBitmap(mFailBitmap);
		} else {
			mFb.display(imageView, act.getImage_url(), null, mFailBitmap);
		}
		return imageView;
	}
}
