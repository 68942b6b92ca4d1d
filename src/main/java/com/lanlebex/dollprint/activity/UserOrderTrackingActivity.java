/*
 * Shows the bill number and shipping company passed in the intent, then loads the shipping trace
 * for the bill into a list. When the network is connected and the bill id is non-zero, initView
 * queues a GetOrderTraceTask with mHandler and shows a wheel dialog. mHandler tells replies apart
 * by arg1: success carries a list of OrderTrackingEntity that getListItems turns into OrderEntity
 * rows for a new UserOrderprogressAdapter, and failure shows a toast. Either branch dismisses the
 * dialog.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.UserOrderprogressAdapter;
import com.lanlebex.dollprint.thread.GetOrderTraceTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.OrderEntity;
import com.quaranor.db.entity.OrderTrackingEntity;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserOrderTrackingActivity extends BaseActivity {
    /**
     * Codes expected in msg.arg1 by mHandler's success and failure callbacks.
     */
    public static final int ORDER_TRACKING_SUCCESS = 4097;
    public static final int ORDER_TRACKING_FAILED = 4098;
    private String TAG = UserOrderTrackingActivity.class.getSimpleName();
    @ViewInject(click = "onClick", id = R.id.lin_back)
    LinearLayout lin_back;
    @ViewInject(id = R.id.mOrderNum)
    TextView mOrderNum;
    @ViewInject(id = R.id.mLogisticsName)
    TextView mLogisticsName;

    /**
     * Rebuilt by each getListItems call; mOrderEntity is left holding the last row built.
     */
    ArrayList<OrderEntity> mOrderList;
    private UserOrderprogressAdapter listViewAdapter;
    @ViewInject(id = R.id.progressList)
    ListView progressList;

    OrderEntity mOrderEntity = null;
    private String mBillNum;
    private int mBillId;
    private String mShippingNum;
    private String mShippingName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_order_tracking);
        initView();
    }

    private void initView() {
        // Without extras nothing is shown and no trace is requested.
        if (null != getIntent() && null != getIntent().getExtras()) {
            mBillNum = getIntent().getExtras().getString("billNumber");
            mBillId = getIntent().getExtras().getInt("billId");
            // When Utils.DEBUG is set, a fixed shipping number replaces the one from the intent.
            if (Utils.DEBUG) {
                mShippingNum = "305772464950";
            } else {
                mShippingNum = getIntent().getExtras().getString("shippingNumber");
            }
            mShippingName = getIntent().getExtras().getString("shippingName");
            mOrderNum.setText("" + mBillNum);
            mLogisticsName.setText(mShippingName);
            // A missing billId extra reads as 0, so no task starts and the list stays empty
            // without a dialog.
            if (Common.isNetworkConnected(this) && mBillId != 0) {
                TaskService.newTask(new GetOrderTraceTask(UserOrderTrackingActivity.this, mHandler, mBillId, mShippingNum));
                Common.showWheelDialog(UserOrderTrackingActivity.this);
            }
        }
    }

    TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk(Message msg) {
            switch (msg.arg1) {
                case ORDER_TRACKING_SUCCESS:
                    ArrayList<OrderEntity> mOrderList = new ArrayList<OrderEntity>();
                    ArrayList<OrderTrackingEntity> orderTracking = (ArrayList<OrderTrackingEntity>) msg.obj;
                    // Each success builds a new adapter, replacing whatever list was shown before.
                    listViewAdapter = new UserOrderprogressAdapter(UserOrderTrackingActivity.this, getListItems(orderTracking));
                    progressList.setAdapter(listViewAdapter);
                    Common.dismissWheelDialog();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTaskFailed(Message msg) {
            switch (msg.arg1) {
                // Only this code shows the toast and closes the dialog; other failure codes leave
                // the dialog open.
                case ORDER_TRACKING_FAILED:
                    ToastUtil.showToast(UserOrderTrackingActivity.this, R.string.str_order_tracking_failed_value);
                    Common.dismissWheelDialog();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Maps each tracking entry, in order, to one OrderEntity marked current with its status name
     * and time; an empty input gives an empty list.
     */
    private ArrayList<OrderEntity> getListItems(ArrayList<OrderTrackingEntity> orderTracking) {
        mOrderList = new ArrayList<OrderEntity>();
        for (int i = 0; i < orderTracking.size(); i++) {
            mOrderEntity = new OrderEntity();
            mOrderEntity.setCurrent(true);
            mOrderEntity.setOrderPrdgress(orderTracking.get(i).getStatusName());
            mOrderEntity.setOrderCurrentTime(orderTracking.get(i).getStatusTime());
            mOrderList.add(mOrderEntity);
        }
        return mOrderList;
    }

    /**
     * Bound through the ViewInject click attribute on lin_back; only that view closes the screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            default:
                break;
        }
    }
}
