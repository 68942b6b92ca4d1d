/*
 * Pays for one order whose billId, orderNumber and totalPrice arrive as extras. The pay button
 * starts a PayOrderTask of the chosen type with the bill id. Results come back two ways: through
 * mHandler for the task, and through mWXPayReceiver for the WX pay broadcast, which is registered
 * in onCreate and unregistered in onDestroy. Both paths dismiss the wheel dialog shown on click,
 * and on success they replace this screen with OrderStatusAct for the same bill.
 */
package com.lanlebex.dollprint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.PayOrderTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;

import java.util.Locale;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 订单支付页：由 CreateOrderAct / OrderStatusAct 启动（extras: billId, orderNumber, totalPrice），
 * 选择支付宝或微信支付后运行 PayOrderTask；支付成功后转到该订单的 OrderStatusAct，
 * 失败或取消时提示并留在本页，订单仍为未支付。
 */
public class PaymentAct extends BaseActivity {
	/** WXPayEntryActivity 用这个 action 广播微信支付结果（extra "payResult"：0 成功，-1 失败，-2 取消） */
	public static final String ACTION_WX_PAY_RESULT = "com.lanlebex.dollprint.activity.PaymentAct";

	private static final int PAY_SUCCESS = 36867;
	private static final int WX_NOT_SUPPORT = 36869;

	@ViewInject(click = "onClick", id = R.id.lin_back)
	LinearLayout lin_back;
	@ViewInject(id = R.id.tv_pay_order_num)
	TextView mTvOrderNum;
	@ViewInject(id = R.id.tv_pay_total_price)
	TextView mTvTotalPrice;
	@ViewInject(id = R.id.rb_pay_alipay)
	RadioButton mRbAlipay;
	@ViewInject(id = R.id.rb_pay_wxpay)
	RadioButton mRbWxpay;
	@ViewInject(click = "onClick", id = R.id.btn_pay)
	Button mBtnPay;

	private int mBillId;
	private String mOrderNumber;
	private double mTotalPrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_payment);

		// Missing extras leave mBillId at 0, mOrderNumber null and the price at 0.0; on screen the
		// order number falls back to "".
		Bundle bdl = getIntent().getExtras();
		if (bdl != null) {
			mBillId = bdl.getInt("billId");
			mOrderNumber = bdl.getString("orderNumber");
			mTotalPrice = bdl.getDouble("totalPrice");
		}
		Utils.LOGD(TAG, "billId = " + mBillId + ", orderNumber = " + mOrderNumber + ", totalPrice = " + mTotalPrice);

		mTvOrderNum.setText(getString(R.string.str_pay_order_number_value, mOrderNumber == null ? "" : mOrderNumber));
		// Locale.US keeps '.' as the decimal mark whatever the device locale, so 12.5 shows as
		// "12.50".
		mTvTotalPrice.setText(getString(R.string.str_pay_total_price_value,
				String.format(Locale.US, "%.2f", mTotalPrice)));

		// The receiver lives only as long as this activity instance; a result broadcast after
		// onDestroy is not seen here.
		registerReceiver(mWXPayReceiver, new IntentFilter(ACTION_WX_PAY_RESULT));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back:
			finish();
			break;
		case R.id.btn_pay:
			// Without a network connection the click starts no dialog and no task here.
			if (!Common.isNetworkConnected(getApplicationContext())) {
				break;
			}
			// WX is used only when its radio button is checked; any other state, including nothing
			// checked, pays with TYPE_ALIPAY.
			int type = mRbWxpay.isChecked() ? PayOrderTask.TYPE_WXPAY : PayOrderTask.TYPE_ALIPAY;
			Common.showWheelDialog(this);
			TaskService.newTask(new PayOrderTask(this, mHandler, type, mBillId + ""));
			break;
		default:
			break;
		}
	}

	/** 支付成功：转到该订单的详情页 */
	private void onPaySuccess() {
		ToastUtil.showToast(mContext, R.string.str_pay_success_value);
		Bundle bdl = new Bundle();
		bdl.putInt("billId", mBillId);
		// OrderStatusAct receives the order number under the key "billNumber", not the
		// "orderNumber" key this screen reads.
		bdl.putString("billNumber", mOrderNumber);
		Common.JumpActivity(this, OrderStatusAct.class, bdl, true);
	}

	private TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			Common.dismissWheelDialog();
			// Any other arg1 only dismisses the dialog and shows nothing.
			if (msg.arg1 == PAY_SUCCESS) {
				onPaySuccess();
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			Common.dismissWheelDialog();
			if (msg.arg1 == WX_NOT_SUPPORT) {
				ToastUtil.showToast(mContext, R.string.str_order_confirm_wx_not_install_api_not_support_value);
			} else {
				ToastUtil.showToast(mContext, R.string.str_pay_fail_value);
			}
		}

		// 支付宝返回非 9000，或服务器拒绝建单：显示返回的说明
		@Override
		public void onTaskObject(Message msg) {
			Common.dismissWheelDialog();
			if (msg.obj != null && msg.obj.toString().length() > 0) {
				ToastUtil.showToast(mContext, msg.obj.toString());
			} else {
				ToastUtil.showToast(mContext, R.string.str_pay_fail_value);
			}
		}
	};

	private BroadcastReceiver mWXPayReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Common.dismissWheelDialog();
			// A missing extra reads as -1 and falls into the failure toast.
			int result = intent.getIntExtra("payResult", -1);
			Utils.LOGD(TAG, "微信支付结果 = " + result);
			switch (result) {
			case 0:
				onPaySuccess();
				break;
			case -2:
				ToastUtil.showToast(mContext, R.string.str_pay_cancel_value);
				break;
			default:
				ToastUtil.showToast(mContext, R.string.str_pay_fail_value);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mWXPayReceiver);
	}
}
