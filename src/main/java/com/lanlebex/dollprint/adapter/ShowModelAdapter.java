/*
 * Shows template entries as square thumbnails with an optional caption, four per row across the
 * screen width. Each entry is a map read for "page" as the caption and "thumbNail" as the image
 * address. updateList replaces the whole list and redraws.
 */
package com.lanlebex.dollprint.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.ToolUtil;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 模板库显示数据的适配器
 */
public class ShowModelAdapter extends BaseAdapter {

	/** 显示所有的数据 */
	private ArrayList<Map<String, Object>> mModelData;

	private Activity mContext;

	private FinalBitmap mFb;

	private int imageWidth;

	public ShowModelAdapter(Activity homePageFragment) {
		mContext = homePageFragment;
		mFb = FinalBitmap.create(mContext);
		// 获取屏幕宽度
		int screenWidth = Common.getScreenWidth(mContext);
		int perValue = mContext.getResources().getDimensionPixelSize(
				R.dimen.dim_marginleft_right_value);
		// Four columns share the screen width minus five margins: a 1080 pixel screen with 20
		// pixel margins gives (1080 - 100) / 4 = 245 pixels per side.
		imageWidth = (int) ((screenWidth - perValue * 5) / 4.0f);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
		return mModelData != null && mModelData.size() > 0 ? mModelData.size()
				: 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	// 更新list数据操作
	public void updateList(ArrayList<Map<String, Object>> mList) {
		mModelData = mList;
		notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// No holder is kept, so the view lookups and image sizing are repeated on every bind,
		// whether or not the view is recycled.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_modlibrary_gridview_item, null);

		}
		ImageView mImageView = (ImageView) convertView
				.findViewById(R.id.iv_picshow_id);
		android.view.ViewGroup.LayoutParams params = mImageView
				.getLayoutParams();
		params.height = imageWidth;
		params.width = imageWidth;
		mImageView.setLayoutParams(params);
		mImageView.setAdjustViewBounds(true);
		// 获取模板名称
		TextView tv_name = (TextView) convertView
				.findViewById(R.id.tv_name_id);
		String modelName = (String) mModelData.get(position).get("page");
		// An empty or missing caption hides the text view instead of showing a blank line.
		if (!ToolUtil.isEmpty(modelName)) {
			tv_name.setText(modelName);
		} else {
			tv_name.setVisibility(View.GONE);
		}
		// The fallback bitmap is decoded from the resource again on each call.
		mFb.display(mImageView,
				(String) mModelData.get(position).get("thumbNail"), null,
				Common.convertResource2Bitmap(mContext, R.drawable.default_256_256));
		return convertView;

	}

}
