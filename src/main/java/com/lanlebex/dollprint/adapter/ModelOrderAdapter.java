/*
 * Shows the models of an order, one row per map, reading fixed keys for image, name,
 * specification, material, quantity and price. A thumbnail can be a URL loaded through
 * FinalBitmap, a ready Drawable, or missing, in which case the default bitmap is shown. A tap on a
 * thumbnail sends the row index as an Integer through the caller's handler with MODEL_PREVIEW, and
 * the caller opens the larger view.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 订单中的模型列表（下单页、订单详情页）。每行是一个 map：
 * modelimage（缩略图网址或 Drawable）、modelName、specification、material、modelNum、modelPrice（该行总价）。
 * 点击缩略图时把行号以 arg1 = MODEL_PREVIEW 发给调用者的 handler，由调用者打开大图。
 */
public class ModelOrderAdapter extends BaseAdapter {
	private static final String TAG = "ModelOrderAdapter";
	/** 点击模型缩略图，msg.obj 为行号(Integer) */
	public static final int MODEL_PREVIEW = 8197;

	private Context mContext;
	/**
	 * Held by reference; changes made by the caller show up only after the caller calls
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mList;
	private TaskService.TaskHandler mHandler;
	private FinalBitmap mFb;
	private Bitmap mFailBitmap;

	public ModelOrderAdapter(Context context, List<Map<String, Object>> list,
			TaskService.TaskHandler handler) {
		mContext = context;
		mList = list;
		mHandler = handler;
		mFb = FinalBitmap.create(context);
		mFailBitmap = Utils.decodeResource(context, R.drawable.default_256_256);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_model, parent,
					false);
			holder = new Holder();
			holder.modelPic = (ImageView) convertView.findViewById(R.id.iv_model_pic_id);
			holder.modelName = (TextView) convertView.findViewById(R.id.tv_model_name_id);
			holder.specification = (TextView) convertView.findViewById(R.id.tv_specifications_id);
			holder.material = (TextView) convertView.findViewById(R.id.tv_material_id);
			holder.modelNum = (TextView) convertView.findViewById(R.id.tv_model_num_id);
			holder.modelPrice = (TextView) convertView.findViewById(R.id.tv_total_price_id);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Each map may lack any key; valueOf turns a missing value into empty text instead of
		// "null".
		Map<String, Object> map = mList.get(position);
		Resources res = mContext.getResources();

		// 缩略图：网址交给 FinalBitmap 加载，Drawable 直接显示
		Object image = map.get("modelimage");
		if (image instanceof Drawable) {
			holder.modelPic.setImageDrawable((Drawable) image);
		} else if (image != null) {
			mFb.display(holder.modelPic, image.toString(), null, mFailBitmap);
		} else {
			holder.modelPic.setImageBitmap(mFailBitmap);
		}
		// Rebound on every bind because recycled rows change position; the message carries the
		// position captured in this bind.
		holder.modelPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.LOGD(TAG, "点击了模型图片 position = " + position);
				if (mHandler != null) {
					mHandler.sendObjectMessage(Integer.valueOf(position), MODEL_PREVIEW);
				}
			}
		});

		holder.modelName.setText(valueOf(map.get("modelName")));
		holder.specification.setText(res.getString(R.string.str_specifications_value)
				+ valueOf(map.get("specification")));
		holder.material.setText(res.getString(R.string.str_material_value)
				+ valueOf(map.get("material")));
		// The quantity gets a prefix string from resources, while the price value is shown as
		// stored, so the caller formats it.
		holder.modelNum.setText(res.getString(R.string.str_x_value) + valueOf(map.get("modelNum")));
		holder.modelPrice.setText(valueOf(map.get("modelPrice")));
		return convertView;
	}

	/**
	 * Unlike String.valueOf, null becomes "", so a missing key leaves an empty field or just the
	 * label prefix.
	 */
	private static String valueOf(Object o) {
		return o == null ? "" : o.toString();
	}

	private static class Holder {
		ImageView modelPic;
		TextView modelName;
		TextView specification;
		TextView material;
		TextView modelNum;
		TextView modelPrice;
	}
}
