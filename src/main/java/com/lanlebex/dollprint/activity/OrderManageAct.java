/*
 * Loads the signed-in user's orders in a background task each time the screen resumes and sorts
 * them by their Chinese status text into three tab lists, a combined list and a shared static
 * list. The selected tab, held in selectType, decides which list the adapter shows, which block is
 * highlighted and which list a tapped row indexes into. Results come back through mHandler, which
 * rebuilds all lists and reapplies the current tab. Tapping a row opens OrderStatusAct with that
 * order's id, number and shipping code.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.OrderManageItemAdapter;
import com.lanlebex.dollprint.thread.GetAllOrderList;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.OrderSelectBlock;
import com.quaranor.db.entity.OrderData;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理界面
 */
public class OrderManageAct extends BaseActivity {

	private static final String TAG = "OrderManageAct";
	/**
	 * Tab codes stored in selectType and accepted as the "selectType" intent extra; only their
	 * distinctness matters to the switches below.
	 */
	public static final int ALL = 0x55;
	public static final int WAIT_TO_PAY = 0x11;
	public static final int PRINTTING = 0x22;
	public static final int WAIT_TO_RECEIVE = 0x44;

	/**
	 * Result codes compared against msg.arg1 in mHandler's callbacks.
	 */
	public static final int GET_ALL_ORDER_SUCCESS = 0x1001;
	public static final int GET_ALL_ORDER_FAILED = 0x1002;
	public static final int CLICK_ITEM = 0x1003;

	/**
	 * Holds the raw list from the last successful fetch; it is assigned directly from msg.obj, so
	 * it may be null.
	 */
	private List<OrderData> mModelList = new ArrayList<OrderData>();;
	/**
	 * Public and static so the list outlives this activity instance; holds refunding, refunded,
	 * cancelled and closed orders, which appear in no tab and not in mAllList.
	 */
	public static List<OrderData> sOtherList = new ArrayList<OrderData>();
	/**
	 * Holds every order placed in one of the three tab lists, in fetch order; other-status orders
	 * are left out.
	 */
	private List<OrderData> mAllList = new ArrayList<OrderData>();
	private List<OrderData> mWaitToPaylList = new ArrayList<OrderData>();
	private List<OrderData> mPrinttinglList = new ArrayList<OrderData>();
	private List<OrderData> mWaitToReceive = new ArrayList<OrderData>();

	private ListView mListOrder;

	private OrderSelectBlock mLlAll;

	private OrderSelectBlock mLlWaitToPay;

	private OrderSelectBlock mLlPrintting;

	private OrderSelectBlock mLlWaitToReceive;
	
	private RelativeLayout mRlBack;
	private Button mBtnBack;

	private TextView mOtherOrder;

	private OrderManageItemAdapter mOrderAdapter;

	/**
	 * Defaults to ALL and may be replaced by the intent extra; it must always name the list last
	 * given to the adapter so that row positions line up in selectItem.
	 */
	private int selectType = ALL;
	
	/** 订单的一些信息 */
	private int mBillId;
	private String mBillNumber;
	private String mShippingNumber;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_order_manage);
		// getIntExtra falls back to ALL when the extra is absent.
		if (getIntent() != null) {
			selectType = getIntent().getIntExtra("selectType", OrderManageAct.ALL);
		}
		initView();
		initListener();
	}

	private void initView() {
		mLlAll = (OrderSelectBlock) findViewById(R.id.llayout_all_id);
		mLlAll.setmText(R.string.str_all_order_value);
		mLlWaitToPay = (OrderSelectBlock) findViewById(R.id.llayout_wait_to_pay_id);
		mLlWaitToPay.setmText(R.string.str_wait_to_pay_value);
		mLlPrintting = (OrderSelectBlock) findViewById(R.id.llayout_printting_id);
		mLlPrintting.setmText(R.string.str_printting_value);
		mLlWaitToReceive = (OrderSelectBlock) findViewById(R.id.llayout_wait_to_receive_id);
		mLlWaitToReceive.setmText(R.string.str_wait_to_recive_value);
		mRlBack = (RelativeLayout) findViewById(R.id.rlayout_back_id);
		mBtnBack = (Button) findViewById(R.id.btn_back_id);
		mOtherOrder = (TextView) findViewById(R.id.tv_other_order_id);
		mListOrder = (ListView) findViewById(R.id.list_order_id);
		// The adapter also receives mHandler, so it can post messages into the same handler as the
		// fetch task.
		mOrderAdapter = new OrderManageItemAdapter(this, mHandler);
		mListOrder.setAdapter(mOrderAdapter);
	}

	/**
	 * 联网且已登录时加载订单列表
	 */
	private void initData() {
		// Without a network or a login, no fetch runs and no dialog appears, so the lists keep
		// their previous contents, which are empty on first start.
		if (Common.isNetworkConnected(this) && UserInfoUtils.isUserAlreadyLogin(this)) {
			// 获得订单信息
			TaskService.newTask(new GetAllOrderList(this, mHandler));

			// The wheel dialog is closed in both mHandler callbacks.
			Common.showWheelDialog(OrderManageAct.this);
		}
	}

	private void initListener() {
		mLlAll.setOnClickListener(mLisetner);
		mLlPrintting.setOnClickListener(mLisetner);
		mLlWaitToPay.setOnClickListener(mLisetner);
		mLlWaitToReceive.setOnClickListener(mLisetner);
		mRlBack.setOnClickListener(mLisetner);
		mBtnBack.setOnClickListener(mLisetner);
		mOtherOrder.setOnClickListener(mLisetner);
		mListOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
	}
	
	/**
	 * 单击条目
	 * 
	 * @param position
	 */
	private void selectItem(int position) {
		// A selectType outside the four codes leaves tmpData null, and the tap does nothing.
		List<OrderData> tmpData = null;
		switch (selectType) {
		case OrderManageAct.ALL:
			tmpData = mAllList;
			break;
		case OrderManageAct.PRINTTING:
			tmpData = mPrinttinglList;
			break;
		case OrderManageAct.WAIT_TO_PAY:
			tmpData = mWaitToPaylList;
			break;
		case OrderManageAct.WAIT_TO_RECEIVE:
			tmpData = mWaitToReceive;
			break;
		}
		if (tmpData != null && tmpData.size() > 0) {
			// The position maps into the same list UpdateData gave the adapter; for example, on
			// WAIT_TO_PAY a tap on row 2 reads mWaitToPaylList.get(2).
			mBillId = tmpData.get(position).getmOrderId();
			mBillNumber = tmpData.get(position).getmOrderNum();
			mShippingNumber = tmpData.get(position).getmShippingCode();
			Utils.LOGD(TAG, "mBillId = " + mBillId);
			Bundle bdl = new Bundle();
			// OrderStatusAct receives the order under the keys billId, billNumber and
			// shippingNumber.
			bdl.putInt("billId", mBillId);
			bdl.putString("billNumber", mBillNumber);
			bdl.putString("shippingNumber", mShippingNumber);
			Common.JumpActivity(OrderManageAct.this, OrderStatusAct.class, bdl);
		}
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	View.OnClickListener mLisetner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlayout_back_id:
			case R.id.btn_back_id:
				finish();
				break;
			case R.id.llayout_all_id:
				selectType = OrderManageAct.ALL;
				UpdateData(selectType);
				// Scrolls back to the top, because the new list may be shorter than the old scroll
				// position.
				mListOrder.setSelection(0);
				break;
			case R.id.llayout_wait_to_pay_id:
				selectType = OrderManageAct.WAIT_TO_PAY;
				UpdateData(selectType);
				mListOrder.setSelection(0);
				break;
			case R.id.llayout_printting_id:
				selectType = OrderManageAct.PRINTTING;
				UpdateData(selectType);
				mListOrder.setSelection(0);
				break;
			case R.id.llayout_wait_to_receive_id:
				selectType = OrderManageAct.WAIT_TO_RECEIVE;
				UpdateData(selectType);
				mListOrder.setSelection(0);
				break;
			case R.id.tv_other_order_id:
				Common.JumpActivity(OrderManageAct.this, OtherOrderAct.class);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each of the four selectors sets selectType, highlights only its own block and clears the
	 * other three; only ALL turns on the adapter's status tags, because it mixes statuses.
	 */
	private void allSelect() {

		selectType = OrderManageAct.ALL;
		// 是否显示订单标签
		mOrderAdapter.setIsShowTag(true);
		mLlAll.setIsSelected(true);
		mLlPrintting.setIsSelected(false);
		mLlWaitToPay.setIsSelected(false);
		mLlWaitToReceive.setIsSelected(false);
	}

	private void printtingSelected() {
		selectType = OrderManageAct.PRINTTING;
		mOrderAdapter.setIsShowTag(false);
		mLlPrintting.setIsSelected(true);
		mLlWaitToPay.setIsSelected(false);
		mLlAll.setIsSelected(false);
		mLlWaitToReceive.setIsSelected(false);
	}

	private void paySelected() {
		selectType = OrderManageAct.WAIT_TO_PAY;
		mOrderAdapter.setIsShowTag(false);
		mLlWaitToPay.setIsSelected(true);
		mLlPrintting.setIsSelected(false);
		mLlAll.setIsSelected(false);
		mLlWaitToReceive.setIsSelected(false);
	}

	private void waitRecieveSelected() {
		selectType = OrderManageAct.WAIT_TO_RECEIVE;
		mOrderAdapter.setIsShowTag(false);
		mLlWaitToReceive.setIsSelected(true);
		mLlPrintting.setIsSelected(false);
		mLlWaitToPay.setIsSelected(false);
		mLlAll.setIsSelected(false);
	}

	/**
	 * The parameter shadows the field; callers pass the field's value, and the selector called
	 * here writes the same value back.
	 */
	private void UpdateData(int selectType) {
		switch (selectType) {
		case OrderManageAct.ALL:
			allSelect();
			mOrderAdapter.setDataSource(mAllList);
			Utils.LOGD(TAG, "全部的数据源" + mOrderAdapter.getCount());
			
			break;
		case OrderManageAct.PRINTTING:
			printtingSelected();
			mOrderAdapter.setDataSource(mPrinttinglList);
			Utils.LOGD(TAG, "待打印数据源" + mOrderAdapter.getCount());
			break;
		case OrderManageAct.WAIT_TO_PAY:
			paySelected();
			mOrderAdapter.setDataSource(mWaitToPaylList);
			Utils.LOGD(TAG, "待支付的数据源" + mOrderAdapter.getCount());
			break;
			
		case OrderManageAct.WAIT_TO_RECEIVE:
			waitRecieveSelected();
			mOrderAdapter.setDataSource(mWaitToReceive);
			Utils.LOGD(TAG, "已完成数据源" + mOrderAdapter.getCount());
			
			break;
		}
	}
	
	
	TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void onTaskOk(Message msg) {
			// Any arg1 other than GET_ALL_ORDER_SUCCESS only reaches the dialog dismissal below.
			switch (msg.arg1) {
			case GET_ALL_ORDER_SUCCESS:
				Utils.LOGD(TAG, "成功获得数据");
				mModelList = (List<OrderData>) msg.obj;
				// A null result is logged as size 0 and takes the empty-data path below.
				Utils.LOGD(TAG, "mModelList.size()=" + (mModelList == null ? 0 : mModelList.size()));
				// 数据源有变化，则要重置。
				mWaitToPaylList.clear();
				// All five lists are emptied before they are refilled, so repeated fetches on
				// every resume do not duplicate orders.
				mPrinttinglList.clear();
				mAllList.clear();
				sOtherList.clear();
				mWaitToReceive.clear();
				if (mModelList != null && mModelList.size() > 0) {
					for (int i = 0; i < mModelList.size(); i++) {
						// For example, "打印中" goes into mPrinttinglList and mAllList, "已取消" goes
						// only into sOtherList, and a status matching no branch, including null,
						// lands in no list.
						String orderStatus = mModelList.get(i).getmOrderStatus();
						// 待支付
						if ("未支付".equals(orderStatus)) {
							mWaitToPaylList.add(mModelList.get(i));
							mAllList.add(mModelList.get(i));
						} else if ("已付款".equals(orderStatus) 
								|| "付款成功".equals(orderStatus)
								|| "模型校验失败".equals(orderStatus) 
								|| "模型校验成功".equals(orderStatus)
								|| "打印中".equals(orderStatus)) {// 已支付
							mPrinttinglList.add(mModelList.get(i));
							mAllList.add(mModelList.get(i));
						} else if ("已发货".equals(orderStatus) // 已发货
								|| "待发货".equals(orderStatus)) {// 待发货
							mWaitToReceive.add(mModelList.get(i));
							mAllList.add(mModelList.get(i));
						} else if ("退款中".equals(orderStatus) // 退款中
								|| "已退款".equals(orderStatus) // 已退款
								|| "已取消".equals(orderStatus)//已取消
								|| "关闭".equals(orderStatus)){//关闭
							sOtherList.add(mModelList.get(i));
						}  
					}
				} else {
					Utils.LOGD(TAG, "获得的数据无效");
				}
				// Reapplies the current tab, so the adapter shows the rebuilt list; on a first
				// load this is also when a block first becomes highlighted.
				UpdateData(selectType);
				break;
			}
			// Placed outside the switch so the dialog closes whatever arg1 is.
			Common.dismissWheelDialog();
		}

		@Override
		public void onTaskFailed(Message msg) {
			Utils.LOGD(TAG, "成功获得数据");
			switch (msg.arg1) {
			case GET_ALL_ORDER_FAILED:
				// The lists are left untouched on failure, so the previous result stays on screen.
				ToastUtil.showToast(OrderManageAct.this, R.string.str_no_order_searched_value);
				break;
			}
			Common.dismissWheelDialog();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the lists every time the screen returns
		// to the foreground, for example after coming back from OrderStatusAct.
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
