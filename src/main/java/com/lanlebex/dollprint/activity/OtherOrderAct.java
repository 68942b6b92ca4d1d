/*
 * Lists the user's orders that are refunded or refunding, cancelled, or closed, sorting them into
 * three tabs by their status text. The orders come from the static list OrderManageAct.sOtherList,
 * which is re-read and re-split in onResume every time the screen comes to the front. A tab click
 * stores the tab in selectType and calls UpdateData, which highlights that tab and hands the
 * matching list to the shared adapter. A row click looks up the order at that position in the same
 * list and opens OrderStatusAct with its id, order number and shipping code.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.OrderManageItemAdapter;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.OrderSelectBlock;
import com.quaranor.db.entity.OrderData;

import java.util.ArrayList;
import java.util.List;

public class OtherOrderAct extends BaseActivity {
    private final String TAG = "OtherOrderAct";
    private OrderManageItemAdapter mOrderAdapter;
    private int mBillId;
    private String mBillNumber;
    private String mShippingNumber;
    private OrderSelectBlock mLlRefund;
    private OrderSelectBlock mLlCanceled;
    private OrderSelectBlock mLlClosed;
    private RelativeLayout mRlBack;
    private Button mBtnBack;
    private ListView mListOrder;
    //退款
    public static final int REFUND = 0x00000011;
    //已取消
    public static final int CANCELED = 0x00000022;
    //已关闭
    public static final int CLOSED = 0x00000033;
    /**
     * Each tab's list is filled only by initData, and the adapter is pointed at one of them by
     * UpdateData.
     */
    private List<OrderData> mRefundlList = new ArrayList<OrderData>();
    private List<OrderData> mCanceledlList = new ArrayList<OrderData>();
    private List<OrderData> mClosedList = new ArrayList<OrderData>();
    //判断哪种类型被选中：REFUND 退款，CANCELED 已取消，CLOSED 已关闭
    private int selectType = REFUND;
    /**
     * Each tab case sets the field before calling UpdateData. selectItem later reads the field to
     * find which list the clicked row belongs to.
     */
    View.OnClickListener mLisetner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llayout_refund_id:// 退款
                    selectType = REFUND;
                    UpdateData(selectType);
                    // Scrolls back to the first row, so a new tab does not open at the scroll
                    // position of the previous one.
                    mListOrder.setSelection(0);
                    break;
                case R.id.llayout_canceled_id:// 已取消
                    selectType = CANCELED;
                    UpdateData(selectType);
                    mListOrder.setSelection(0);
                    break;
                case R.id.llayout_closed_id:// 关闭
                    selectType = CLOSED;
                    UpdateData(selectType);
                    mListOrder.setSelection(0);
                    break;
                case R.id.rlayout_back_id:
                case R.id.btn_back_id:// 返回
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Given to the adapter as its task callback; both callbacks here do nothing.
     */
    TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk(Message msg) {

        }

        @Override
        public void onTaskFailed(Message msg) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_other_order_manage);
        initView();
        initListener();
    }

    private void initView() {
        mLlRefund = (OrderSelectBlock) findViewById(R.id.llayout_refund_id);
        mLlRefund.setmText(R.string.str_refund_value);
        mLlCanceled = (OrderSelectBlock) findViewById(R.id.llayout_canceled_id);
        mLlCanceled.setmText(R.string.str_canceled_value);
        mLlClosed = (OrderSelectBlock) findViewById(R.id.llayout_closed_id);
        mLlClosed.setmText(R.string.str_closed_value);
        mRlBack = (RelativeLayout) findViewById(R.id.rlayout_back_id);
        mBtnBack = (Button) findViewById(R.id.btn_back_id);
        mListOrder = (ListView) findViewById(R.id.list_order_id);
        // One adapter serves all three tabs; UpdateData changes only its data source.
        mOrderAdapter = new OrderManageItemAdapter(this, mHandler);
        mListOrder.setAdapter(mOrderAdapter);

    }

    /**
     * Runs from onResume, after onCreate has built the views and adapter that UpdateData uses.
     */
    private void initData() {
        if (OrderManageAct.sOtherList != null && OrderManageAct.sOtherList.size() > 0) {
            Utils.LOGD(TAG, "成功获得数据");
            Utils.LOGD(TAG, "OrderManageAct.sOtherList.size()=" + OrderManageAct.sOtherList.size());
            // The lists are cleared before the loop, so re-running on each resume does not add the
            // same orders twice.
            mCanceledlList.clear();
            mClosedList.clear();
            mRefundlList.clear();
            for (int i = 0; i < OrderManageAct.sOtherList.size(); i++) {
                String orderStatus = OrderManageAct.sOtherList.get(i).getmOrderStatus();
                // Status text picks the tab: for example "退款中" and "已退款" both go to the refund
                // list. An order whose status matches none of the four strings appears in no tab.
                if ("已取消".equals(orderStatus)) {
                    mCanceledlList.add(OrderManageAct.sOtherList.get(i));
                } else if ("已退款".equals(orderStatus) || "退款中".equals(orderStatus)) {
                    mRefundlList.add(OrderManageAct.sOtherList.get(i));
                } else if ("关闭".equals(orderStatus)) {
                    mClosedList.add(OrderManageAct.sOtherList.get(i));
                }
            }
        } else {
            Utils.LOGD(TAG, "获得的数据为空");
        }
        // Runs on the empty branch too, so the tab highlight and adapter source are always set for
        // the current selectType.
        UpdateData(selectType);
        Common.dismissWheelDialog();
    }

    private void initListener() {
        mLlRefund.setOnClickListener(mLisetner);
        mLlClosed.setOnClickListener(mLisetner);
        mLlCanceled.setOnClickListener(mLisetner);
        mRlBack.setOnClickListener(mLisetner);
        mBtnBack.setOnClickListener(mLisetner);
        mListOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
    }

    /**
     * 点击选中数据项
     *
     * @param position 选中项的下标
     */
    private void selectItem(int position) {
        // Picks the list the adapter is showing, so that position matches the visible row. For
        // example, tapping row 2 on the closed tab reads mClosedList.get(2).
        List<OrderData> tmpData = null;
        switch (selectType) {
            case REFUND:
                tmpData = mRefundlList;
                break;
            case CANCELED:
                tmpData = mCanceledlList;
                break;
            case CLOSED:
                tmpData = mClosedList;
                break;
            default:
                break;
        }
        if (tmpData != null && tmpData.size() > 0) {
            mBillId = tmpData.get(position).getmOrderId();
            mBillNumber = tmpData.get(position).getmOrderNum();
            mShippingNumber = tmpData.get(position).getmShippingCode();
            Utils.LOGD(TAG, "mBillId = " + mBillId);
            // OrderStatusAct is given the order through the keys "billId", "billNumber" and
            // "shippingNumber".
            Bundle bdl = new Bundle();
            bdl.putInt("billId", mBillId);
            bdl.putString("billNumber", mBillNumber);
            bdl.putString("shippingNumber", mShippingNumber);
            Common.JumpActivity(this, OrderStatusAct.class, bdl);
        }
    }

    /**
     * 退款按钮被选中
     */
    private void refundSelect() {
        selectType = REFUND;
        // Each select method turns off the adapter's tag display and marks exactly one of the
        // three tab blocks as selected.
        mOrderAdapter.setIsShowTag(false);
        mLlRefund.setIsSelected(true);
        mLlClosed.setIsSelected(false);
        mLlCanceled.setIsSelected(false);
    }

    /**
     * 已关闭按钮被选中
     */
    private void closedSelected() {
        selectType = CLOSED;
        mOrderAdapter.setIsShowTag(false);
        mLlClosed.setIsSelected(true);
        mLlCanceled.setIsSelected(false);
        mLlRefund.setIsSelected(false);
    }

    /**
     * 已取消按钮被选中
     */
    private void canceledSelected() {
        selectType = CANCELED;
        mOrderAdapter.setIsShowTag(false);
        mLlCanceled.setIsSelected(true);
        mLlClosed.setIsSelected(false);
        mLlRefund.setIsSelected(false);
    }

    /**
     * @param selectType 选中的类型：REFUND 退款，CANCELED 已取消，CLOSED 已关闭
     */
    private void UpdateData(int selectType) {
        switch (selectType) {
            case REFUND:
                refundSelect();
                mOrderAdapter.setDataSource(mRefundlList);
                Utils.LOGD(TAG, "全部的数据源" + mOrderAdapter.getCount());
                break;
            case CANCELED:
                canceledSelected();
                mOrderAdapter.setDataSource(mCanceledlList);
                Utils.LOGD(TAG, "待打印数据源" + mOrderAdapter.getCount());
                break;
            case CLOSED:
                closedSelected();
                mOrderAdapter.setDataSource(mClosedList);
                Utils.LOGD(TAG, "待支付的数据源" + mOrderAdapter.getCount());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Calls initData, which picks up any changes made to the shared order list while this
        // screen was in the background.
        super.onResume();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
