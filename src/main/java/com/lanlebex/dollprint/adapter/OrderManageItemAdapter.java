/*
 * Shows one row per order with its order number, followed by one of two layouts. An order with a
 * single OrderInfo shows that model's picture, name, size, material, count and total price. An
 * order with several OrderInfo entries instead shows a horizontal strip filled by a new
 * ShowMultipleOrderPicAdapter. Pictures load through one FinalBitmap instance, configured with a
 * round-corner value of 8dp in pixels, using a shared fallback bitmap that recycleUnuseBitmap
 * releases. setIsShowTag turns an order status label on or off; when it is on, the raw status
 * strings are normalized and colored, and for version "2" they are replaced by English labels.
 */
package com.lanlebex.dollprint.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.HorizontalListView;
import com.quaranor.db.entity.OrderData;
import com.quaranor.db.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;

public class OrderManageItemAdapter extends BaseAdapter {
	private final String TAG = "OrderManageItemAdapter";

	private Activity mContext;
	private OrderInfo mOrderInfo;
	private FinalBitmap mFb;
	private boolean mIsShowTag = false;
	private TaskService.TaskHandler mHandler;

	private List<OrderData> mModelList = new ArrayList<OrderData>();
	/**
	 * Holder of the row currently being bound. getView assigns it before calling initView, which
	 * writes into this field, so that order of calls must be kept.
	 */
	private ViewHolder listItemView;
	private int screenWidth;
	private int imageWidth;
	private Bitmap errorBitmap;

	public OrderManageItemAdapter(Activity context,
			TaskService.TaskHandler handler) {
		mContext = context;
		mHandler = handler;
		mFb = FinalBitmap.create(mContext);
		mFb.configRoundCornerBitmap(Utils.dip2px(context, 8));
		// 获取屏幕宽度
		screenWidth = Common.getScreenWidth(mContext);
		// The square thumbnail edge is a fifth of the screen width; for example, 1080 / 5 = 216
		// pixels.
		imageWidth = screenWidth / 5;
		errorBitmap = Common.convertResource2Bitmap(mContext,
				R.drawable.default_256_256);
	}
	/**
	 * Recycles the fallback bitmap that getView passes to every image load and to each multi-model
	 * adapter, so call it only after the list has stopped binding rows.
	 */
	public void recycleUnuseBitmap(){
		Utils.recyleBitmap(errorBitmap);
	}
	public void setIsShowTag(boolean isShowTag) {
		mIsShowTag = isShowTag;
	}

	public boolean getIsShowTag() {
		return mIsShowTag;
	}

	/**
	 * Keeps the caller's list as given; the size log means the argument must not be null.
	 */
	public void setDataSource(List<OrderData> data) {
		mModelList = data;
		Utils.LOGD(TAG, "mModelList.size()=" + mModelList.size());
		notifyDataSetChanged();
	}

	public List<OrderData> getDataSource() {
		return mModelList;
	}

	@Override
	public int getCount() {
		return (mModelList == null || mModelList.size() < 0) ? 0 : mModelList
				.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_manange, null);
			listItemView = new ViewHolder();

			initView(convertView);
			initListener(convertView);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		// Every bind starts from the single-model layout, because a recycled row may still be
		// showing the multi-model strip of an earlier order.
		listItemView.mRlSingle.setVisibility(View.VISIBLE);
		listItemView.mLlMultiple.setVisibility(View.GONE);
		if (mModelList != null && mModelList.size() > 0) {
			OrderData orderData = mModelList.get(position);
			Resources res = mContext.getResources();
			if (orderData != null) {
				// 设置单号抬头
				listItemView.mTvBillNum.setText("" + orderData.getmOrderNum());

				List<OrderInfo> orderInfoList = orderData.getOrderInfo();

				if (orderInfoList != null && orderInfoList.size() > 0) {
					// More than one OrderInfo switches the row to the strip; a new child adapter
					// is built on each bind, and it shares errorBitmap.
					if (orderInfoList.size() > 1) {
						Utils.LOGD(TAG, "有多种类型的模型："+position);
						listItemView.mRlSingle.setVisibility(View.GONE);
						listItemView.mLlMultiple.setVisibility(View.VISIBLE);
						ShowMultipleOrderPicAdapter adapter = new ShowMultipleOrderPicAdapter(
								orderInfoList, mContext, errorBitmap);
						listItemView.mListMultiple.setAdapter(adapter);
					} else {
						Utils.LOGD(TAG, "只有单个类型的模型："+position);
						// 显示单种类行的模型
						OrderInfo orderInfo = orderInfoList.get(0);
						if(orderInfo != null) {
							// 初始化模型图片
							mFb.display(listItemView.mModelPic,
									orderInfo.getPicUrl(), null, errorBitmap);

							// 模型名称
							listItemView.mModelName.setText(orderInfo
									.getCreationName());
							// 规格
							if (CommonVariable.sCurrentVersion
									.equals("2")) { // 国际版
								// Version "2" shows the size with a centimeter suffix and a fixed
								// plaster material string. Any other version puts labels in front
								// of both values and shows the entity's own material.
								listItemView.mSpecifications.setText(String
										.valueOf(orderInfo.getModelSize())
										+ res.getString(R.string.str_centimeter_value));
								// 材料
								listItemView.mMaterial
										.setText(R.string.str_material_plaster);
							} else {
								listItemView
										.mSpecifications.setText(res
												.getString(R.string.str_specifications_value)
												+ orderInfo.getModelSize());
								// 材料
								listItemView
										.mMaterial.setText(res
												.getString(R.string.str_material_value)
												+ orderInfo.getMaterial());
							}
							// 个数
							listItemView
									.mModelNum.setText(res
											.getString(R.string.str_x_value)
											+ orderInfo.getNum());

							// 计算总价
							double totalPrice = orderInfo.getPrice()
									* orderInfo.getNum()
									- orderData.getmBonusValue();
							// The bonus can lower the goods subtotal to zero but no further, and
							// postage is added after this clamp, so postage is always charged. For
							// example, a price of 19.9, a count of 2, a bonus of 5 and postage of
							// 10 give 34.8 + 10 = 44.8.
							if (totalPrice <= 0) {
								totalPrice = 0;
							}
							totalPrice += orderData.getExpressMoney(); // 加上邮费
							// Formatting with Locale.US keeps a dot as the decimal separator, so
							// parseDouble accepts the result. The value is then shown through
							// Double's own toString, so 44.80 displays as 44.8.
							totalPrice = Double.parseDouble(String.format(
									Locale.US, "%.2f", totalPrice)); // 格式化保留两位小数
							listItemView.mModelPrice.setText(totalPrice+"");
						}
		                
					}
				} else {
					Utils.LOGD(TAG, "orderInfoList == null");
				}
			} else {
				Utils.LOGD(TAG, "mModelList == null");
			}

			// 设置订单状态
			if (mIsShowTag) {
				// The completed status and three verification or payment statuses are folded into
				// the two labels that the rest of this block tests. Only the completed and
				// refunded labels get the muted color; every other status is shown in red-orange.
				String status = orderData.getmOrderStatus();
				if ("已完成".equals(status)) {
					status = "完成交易";
				} else if ("模型校验成功".equals(status) || "模型校验失败".equals(status)
						|| "付款成功".equals(status)) {
					status = "已付款";
				}
				if ("完成交易".equals(status) || "已退款".equals(status)) {
					listItemView.mTvOrderStatus.setTextColor(res
							.getColor(R.color.col_changeText));
				} else {
					listItemView.mTvOrderStatus.setTextColor(res
							.getColor(R.color.redOrange));
				}
				listItemView.mTvOrderStatus.setVisibility(View.VISIBLE);
				// 设置订单状态文本
				listItemView.mTvOrderStatus.setText(status);

				// Version "2" replaces the label with an English one; a status matched by none of
				// the branches keeps the "Not pay" default.
				if (CommonVariable.sCurrentVersion
						.equals("2")) {
					// 国际版orderStatus-英文
					String orderStatus = "Not pay";
					if ("未支付".equals(status)) {
						orderStatus = "Not pay";
					} else if ("已付款".equals(status)) {
						orderStatus = "Printing";
					} else if ("打印中".equals(status)) {
						orderStatus = "Printing";
					} else if ("待发货".equals(status) || "已发货".equals(status)) {
						orderStatus = "Shipping";
					} else if ("退款中".equals(status)) {
						orderStatus = "Refund";
					} else if ("完成交易".equals(status) || "已退款".equals(status)) {
						orderStatus = "Closed";
					}
					// 设置订单状态
					listItemView.mTvOrderStatus.setText(orderStatus);

				}
			} else {
				listItemView.mTvOrderStatus.setVisibility(View.GONE);
			}
		} // end list!=null&&size>0

		return convertView;
	}

	private void initListener(View view) {
	}

	/**
	 * Sizes the picture as a square of imageWidth. It sizes the multi-model strip to the full
	 * width and 1.25 times imageWidth in height, for example 270 pixels for a 216-pixel image. If
	 * the strip has no layout params yet, new ones are created instead of being edited.
	 */
	private void initView(View view) {
		listItemView.mModelPic = (ImageView) view
				.findViewById(R.id.iv_model_pic_id);

		ViewGroup.LayoutParams param = listItemView.mModelPic
				.getLayoutParams();
		param.width = imageWidth;
		param.height = imageWidth;
		listItemView.mModelPic.setLayoutParams(param);

		listItemView.mModelName = (TextView) view
				.findViewById(R.id.tv_model_name_id);
		listItemView.mSpecifications = (TextView) view
				.findViewById(R.id.tv_specifications_id);
		listItemView.mMaterial = (TextView) view
				.findViewById(R.id.tv_material_id);
		listItemView.mModelNum = (TextView) view
				.findViewById(R.id.tv_model_num_id);
		listItemView.mModelPrice = (TextView) view
				.findViewById(R.id.tv_total_price_id);
		listItemView.mTvBillNum = (TextView) view
				.findViewById(R.id.tv_order_num_id);
		listItemView.mTvOrderStatus = (TextView) view
				.findViewById(R.id.tv_order_status_id);

		listItemView.mLlMultiple = (RelativeLayout) view
				.findViewById(R.id.llayout_more_id);
		ViewGroup.LayoutParams paramLyout = listItemView.mLlMultiple
				.getLayoutParams();
		if (paramLyout == null) {
			paramLyout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (imageWidth * 1.25f));
		} else {
			paramLyout.width = ViewGroup.LayoutParams.MATCH_PARENT;
			paramLyout.height = (int) (imageWidth * 1.25f);
		}
		listItemView.mLlMultiple.setLayoutParams(paramLyout);

		listItemView.mListMultiple = (HorizontalListView) view
				.findViewById(R.id.list_model_pic_id);
		listItemView.mIvMultiple = (ImageView) view
				.findViewById(R.id.iv_arrow_id);
		listItemView.mRlSingle = (RelativeLayout)view.findViewById(R.id.rlayout_single_id);
	}

	/**
	 * Views of one row, stored as the row's tag so that recycled rows reuse them.
	 */
	class ViewHolder {
		public ImageView mModelPic;
		public TextView mModelName;
		public TextView mSpecifications;
		public TextView mMaterial;
		public TextView mModelNum;
		public TextView mModelPrice;
		public TextView mTvOrderStatus;
		public TextView mTvBillNum;
		public RelativeLayout mLlMultiple;
		public RelativeLayout mRlSingle;
		public ImageView mIvMultiple;
		public HorizontalListView mListMultiple;
		public TaskService.TaskHandler mHandler;
	}

}
