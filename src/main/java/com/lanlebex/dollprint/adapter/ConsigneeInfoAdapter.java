/*
 * Feeds a ListView with consignee address rows, each a map carrying consignee_name, tel_number,
 * city, address and is_default. updateList swaps the whole list and refreshes it. getView inflates
 * or recycles a row, fills its texts and wires the three action labels to one click listener.
 * Clicks are not handled here: the listener sends the row position and an operation code to the
 * TaskHandler given at construction as a Task.CUSTOM message, and the owner carries out
 * set-default, modify and delete.
 */
package com.lanlebex.dollprint.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收货人信息界面列表Adapter
 * 
 */
public class ConsigneeInfoAdapter extends BaseAdapter {

	/**
	 * Holder for the row most recently bound in getView; it is shared across calls and only
	 * meaningful during the current call.
	 */
	ListItemView listItemView;
	/** List数据 */
	private List<Map<String, Object>> mMapList = new ArrayList<Map<String, Object>>();

	private Context mContext;
	private TaskService.TaskHandler mHandler;
	/**
	 * 屏幕分辨率
	 */
	private int screenWidth;

	public ConsigneeInfoAdapter(Context ctx, TaskService.TaskHandler handler) {
		mContext = ctx;
		mHandler = handler;
		// Screen width is read once here and later scaled into the row padding.
		screenWidth = Common.getScreenWidth(mContext);
	}

	public void updateList(List<Map<String, Object>> list) {
		// Keeps the given list reference as is; a null list yields zero rows in getCount.
		mMapList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMapList == null ? 0 : mMapList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are not exposed as items; the owner learns which row was acted on from the position
		// carried in the handler message.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0l;
	}

	@Override
	public View getView(final int position, View p_ConvertView, ViewGroup p_Parent) {
		if (p_ConvertView == null) {
			listItemView = new ListItemView();

			p_ConvertView = LayoutInflater.from(mContext).inflate(R.layout.consignee_info_item, p_Parent, false);

			listItemView.consignee = (TextView) p_ConvertView.findViewById(R.id.consignee);
			listItemView.telNumber = (TextView) p_ConvertView.findViewById(R.id.tel_number);
			listItemView.address = (TextView) p_ConvertView.findViewById(R.id.address);
			listItemView.setDefaut = (TextView) p_ConvertView.findViewById(R.id.set_default);
			listItemView.modify = (TextView) p_ConvertView.findViewById(R.id.modify);
			listItemView.delete = (TextView) p_ConvertView.findViewById(R.id.delete);
			listItemView.linOut = (LinearLayout) p_ConvertView.findViewById(R.id.lin_out);

			// Horizontal padding is 6.1% of screen width on each side, truncated; a 1080 px screen
			// gives (int) 65.88 = 65 px.
			listItemView.linOut.setPadding((int) (screenWidth * 0.061), 0, (int) (screenWidth * 0.061), 0);

			p_ConvertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) p_ConvertView.getTag();
		}
		listItemView.consignee.setText((String) mMapList.get(position).get("consignee_name"));
		listItemView.telNumber.setText((String) mMapList.get(position).get("tel_number"));
		// City and address are joined with no separator, and a missing key shows up as the text
		// "null" in its place.
		listItemView.address.setText((String) mMapList.get(position).get("city") + (String) mMapList.get(position).get("address"));

		// A fresh listener is built on each bind so it captures this row's final position; a
		// recycled view's old listener would report the position it was last bound to.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// message what, item position, operation type
				switch (v.getId()) {
				case R.id.set_default:
					// The second argument is the row position and the third the operation code:
					// set default sends 51, modify 17 and delete 34, and the handler must match
					// these values.
					mHandler.sendObjectMessage(Task.CUSTOM, position, 51);
					break;
				case R.id.modify:
					mHandler.sendObjectMessage(Task.CUSTOM, position, 17);
					break;
				case R.id.delete:
					mHandler.sendObjectMessage(Task.CUSTOM, position, 34);
					break;

				default:
					break;
				}
			}
		};

		listItemView.setDefaut.setOnClickListener(listener);
		listItemView.modify.setOnClickListener(listener);
		listItemView.delete.setOnClickListener(listener);

		// is_default must be stored as an Integer; a missing key makes the unboxing throw
		// NullPointerException.
		int isDefaulted = (Integer) mMapList.get(position).get("is_default");
		// Both branches set clickability, text and color because a recycled view keeps the
		// previous row's state; setClickable(false) must come after setOnClickListener, which
		// makes the view clickable again.
		if (1 == isDefaulted) {
			listItemView.setDefaut.setClickable(false);
			listItemView.setDefaut.setText(R.string.str_default);
			listItemView.setDefaut.setTextColor(mContext.getResources().getColor(R.color.redOrange));
		} else {
			listItemView.setDefaut.setClickable(true);
			listItemView.setDefaut.setText(R.string.str_set_default);
			listItemView.setDefaut.setTextColor(Color.parseColor("#878787"));
		}

		return p_ConvertView;
	}

	/**
	 * Caches a row's child views in the view tag so findViewById runs only when a row is inflated.
	 */
	class ListItemView {
		/**
		 * 收货人
		 */
		TextView consignee;
		/**
		 * 电话号码
		 */
		TextView telNumber;
		/**
		 * 收货地址
		 */
		TextView address;
		/**
		 * 设为默认
		 */
		TextView setDefaut;
		/**
		 * 修改
		 */
		TextView modify;
		/**
		 * 删除
		 */
		TextView delete;
		/**
		 * 背景
		 */
		LinearLayout linOut;
	}

}
