/*
 * Shows the details of one order and lets the user pay for it, track it or cancel it. initData
 * reads the bill id, bill number and shipping number from the launching intent. If the network is
 * up, the user is logged in and the id is non-zero, it starts a GetOrderDetailTask and a wheel
 * dialog. The task answers through mHandler: onTaskOk builds mModelListData with one map per item,
 * adds each item's subtotal to mTotalPrice, binds the list and calls setView. setView fills in the
 * status, cash back, freight and total, and sets mIsPaid, which decides whether the bottom button
 * opens payment or tracking. Cancel runs CancelOrderTask after a confirm dialog.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.ModelOrderAdapter;
import com.lanlebex.dollprint.thread.CancelOrderTask;
import com.lanlebex.dollprint.thread.GetOrderDetailTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.OrderData;
import com.quaranor.db.entity.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * act of order status
 *
 */
public class OrderStatusAct extends BaseActivity
{
    private static final String TAG = "OrderStatusAct";
    
    private ListView mModelList; // order list
    private TextView mTvOrderNum;
    private TextView mTvOrderStatus;
    private TextView mTvPayTotal;
    private TextView mTvCashBack;
    private TextView mTvFreight;
    private TextView mTvNotice;
    private Button mBtnBack;
    private RelativeLayout mRlBack;
    private TextView mTvCancel;
    private RelativeLayout mRlCancel;
    private RelativeLayout mRlStatus;
    private RelativeLayout mRlBottom;
    private Button mBtnPayNow;
    
    /**
     * One map per order item, built in onTaskOk; the big-picture branch of onTaskObject reads its
     * modelbigimage key by row position.
     */
    private List<Map<String, Object>> mModelListData;
    private ModelOrderAdapter mModelOrderAdapter;
    
    /**
     * setView sets this false for an unpaid order still inside its 24-hour window and true
     * otherwise; before any data arrives it stays false.
     */
    private boolean mIsPaid = false;
    /**
     * Bundle.getInt gives 0 when billId is absent, and 0 makes initData skip the detail request.
     */
    private int mBillID = 0; // bill ID
    /**
     * Replaced by the server's order number once details load; passed on to both tracking and
     * payment.
     */
    private String mBillNum = "";
    private String mShippingNum = "";
    private String mShippingName = null;
    /**
     * Starts at 0.0 and is never reset: onTaskOk adds item subtotals, then setView subtracts the
     * bonus, clamps at zero and adds freight, so each successful load builds on the value already
     * held.
     */
    private double mTotalPrice = 0.0;
    private double mFreight = 0.0;
    
    /**
     * Matched against msg.arg1 in mHandler's callbacks to tell the detail result from the cancel
     * result.
     */
    public static final int GET_ORDERINFO_SUCCESS = 4097;
    public static final int GET_ORDERINFO_FAILED = 4098;
    public static final int CANCEL_ORDER_SUCCESS = 4099;
    public static final int CANCEL_ORDER_FAILED = 4100;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_status);
        
        // Views must exist before listeners are attached to them, and before initData, whose task
        // result writes into them.
        initView();
        initListener();
        initData();
    }
    
    /**
     * initialize listener for all view
     */
    private void initListener()
    {
        // One shared listener dispatches on view id, so a button and its surrounding layout
        // trigger the same action.
        mBtnBack.setOnClickListener(mListener);
        mRlBack.setOnClickListener(mListener);
        mTvCancel.setOnClickListener(mListener);
        mRlCancel.setOnClickListener(mListener);
        mBtnPayNow.setOnClickListener(mListener);
    }
    
    /**
     * initialize all view
     */
    private void initView()
    {
        // Sizes below are fractions of the screen height; for example, on a 1920 px screen the
        // bottom bar is (int)(1920*0.132)=253 px, and the pay button is 96 px tall with a 28 px
        // top margin.
        int screenHeight = Common.getScreenHeight(this);
        
        mModelList = (ListView)findViewById(R.id.list_order_list_id);
        mTvOrderNum = (TextView)findViewById(R.id.tv_order_num_id);
        mTvOrderStatus = (TextView)findViewById(R.id.tv_order_status_id);
        mTvPayTotal = (TextView)findViewById(R.id.tv_total_price_num_id);
        mTvCashBack = (TextView)findViewById(R.id.tv_cash_back_id);
        mTvFreight = (TextView)findViewById(R.id.tv_freight_id);
        mBtnBack = (Button)findViewById(R.id.btn_back_id);
        mRlBack = (RelativeLayout)findViewById(R.id.rlayout_back_id);
        mTvCancel = (TextView)findViewById(R.id.tv_cancel_id);
        mRlCancel = (RelativeLayout)findViewById(R.id.rlayout_cancel_id);
        mRlStatus = (RelativeLayout)findViewById(R.id.rlayout_status_id);
        
        mRlBottom = (RelativeLayout)findViewById(R.id.rlayout_bottom_id);
        // The cast requires the bar's parent to be a RelativeLayout, or a ClassCastException is
        // thrown.
        RelativeLayout.LayoutParams rLayoutParams =
            (RelativeLayout.LayoutParams)mRlBottom.getLayoutParams();
        rLayoutParams.height = (int)(screenHeight * 0.132);
        mRlBottom.setLayoutParams(rLayoutParams);
        
        mBtnPayNow = (Button)findViewById(R.id.btn_pay_now_id);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBtnPayNow.getLayoutParams();
        params.topMargin = (int)(screenHeight * 0.015);
        params.height = (int)(screenHeight * 0.050);
        mBtnPayNow.setLayoutParams(params);
        // A height fraction in pixels goes through Utils.px2dip, and setTextSize(float) reads the
        // result as sp.
        mBtnPayNow.setTextSize(Utils.px2dip(this, screenHeight * 0.026f));
        
        mTvNotice = (TextView)findViewById(R.id.tv_notice_tip);
        RelativeLayout.LayoutParams noticeParams =
            (RelativeLayout.LayoutParams)mTvNotice.getLayoutParams();
        noticeParams.topMargin = (int)(screenHeight * 0.015);
        mTvNotice.setLayoutParams(noticeParams);
        mTvNotice.setTextSize(Utils.px2dip(this, screenHeight * 0.020f));
        
        // Stays hidden until setView gets an order with a non-null status, so no pay or tracking
        // action is offered before data arrives.
        mRlBottom.setVisibility(View.GONE);
    }
    
    /**
     * initialize all data
     */
    private void initData()
    {
        // Without extras nothing is requested and the screen stays empty apart from the static
        // layout.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            mBillID = getIntent().getExtras().getInt("billId");
            mBillNum = getIntent().getExtras().getString("billNumber");
            mShippingNum = getIntent().getExtras().getString("shippingNumber");
            
            Utils.LOGD(TAG, "mBillID=" + mBillID + "\nbillNumber = " + mBillNum
                + "\nshippingNumber = " + mShippingNum);
            
            // Each failed precondition only logs; no toast or dialog is shown and the bottom bar
            // stays hidden.
            if (Common.isNetworkConnected(getApplicationContext()))
            {
                if (UserInfoUtils.isUserAlreadyLogin(getApplicationContext()))
                {
                    if (mBillID != 0)
                    {
                        // The wheel dialog opened next is dismissed at the end of mHandler's
                        // onTaskOk and onTaskFailed.
                        TaskService.newTask(new GetOrderDetailTask(this,
                            mHandler,
                            mBillID));
                        Common.showWheelDialog(this);
                        
                    }
                }
                else
                {
                    Utils.LOGD(TAG, "用户没有登录");
                }
            }
            else
            {
                Utils.LOGD(TAG, "没有连接网络");
            }
        }
        else
        {
            Utils.LOGD(TAG, "getIntent() 或getIntent().getExtras()为空");
        }
    }
    
    /**
     * set view data
     */
    private void setView(OrderData orderData)
    {
        // Called from onTaskOk after mTotalPrice already holds the sum of item subtotals.
        if (orderData.getmOrderStatus() != null)
        {
            mRlBottom.setVisibility(View.VISIBLE);
            // The payment deadline is creation time plus 86,400,000 ms. An unpaid order past it
            // takes the else branch and gets the tracking button, just like a paid order.
            long lastPayTime = orderData.getCreateOrderTime()
                + 24 * 60 * 60 * 1000l; // 24小时

            // This is the unpaid status string, the one the version 2 mapping below shows as "Not
            // pay".
            if ("未支付".equals(orderData.getmOrderStatus())
                && lastPayTime > System.currentTimeMillis())
            {
                mIsPaid = false;
                mBtnPayNow.setText(R.string.str_pay_now_value);
                Utils.LOGD(TAG, "orderData.getmOrderStatus():"
                    + orderData.getmOrderStatus());

                // 提示信息
                Date currentTime = new Date(lastPayTime);
                SimpleDateFormat formatter = null;
                // 根据version定义时间格式
                if (CommonVariable.sCurrentVersion.equals("2"))
                {
                    formatter = new SimpleDateFormat("MM-dd HH:mm");
                }
                else
                {
                    formatter = new SimpleDateFormat("MM月dd日HH点mm分");
                }

                String dateString = formatter.format(currentTime);
                String dataStr = String.format(getResources().getString(R.string.str_pay_in_time_value),
                    dateString);
                // The notice shows the deadline, formatted into the pay-in-time string resource.
                mTvNotice.setText(dataStr);
            }
            else
            {
                // Covers every other status and the expired unpaid case; the cancel controls and
                // the notice are hidden so only the tracking button remains.
                mIsPaid = true;
                mBtnPayNow.setText(R.string.str_order_tracking_value);
                mTvCancel.setVisibility(View.GONE);
                mRlCancel.setVisibility(View.GONE);
                mRlBottom.setGravity(RelativeLayout.CENTER_VERTICAL);
                mTvNotice.setVisibility(View.GONE);
                Utils.LOGD(TAG, "orderData.getmOrderStatus():"
                    + orderData.getmOrderStatus());
            }

        }
        
        if (orderData.getmOrderStatus() != null)
        {
            String statusStr = orderData.getmOrderStatus();            
            // Both model-check results are shown as the paid status, so the English mapping below
            // also shows them as "Printing".
            if ("模型校验成功".equals(statusStr)
                    || "模型校验失败".equals(statusStr))
            {
                statusStr = "已付款";
            }

            mTvOrderStatus.setText(statusStr);
            
            // 版本2根据status设置英文订单状态
            if (CommonVariable.sCurrentVersion.equals("2"))
            {
                // 默认是未支付
                String orderStatusEn = "Not pay";
                // Any status not listed keeps the default "Not pay"; for example, the two
                // shipping-stage statuses both show "Shipping".
                if ("未支付".equals(statusStr))
                {
                    orderStatusEn = "Not pay";
                }
                else if ("已付款".equals(statusStr))
                {
                    orderStatusEn = "Printing";
                }
                else if ("打印中".equals(statusStr))
                {
                    orderStatusEn = "Printing";
                }
                else if ("待发货".equals(statusStr)
                         || "已发货".equals(statusStr))
                {
                    orderStatusEn = "Shipping";
                }
                else if ("退款中".equals(statusStr))
                {
                    orderStatusEn = "Refund";
                }
                else if ("完成交易".equals(statusStr)
                         || "已退款".equals(statusStr))
                {
                    orderStatusEn = "Closed";
                }
                mTvOrderStatus.setText(orderStatusEn);
            }
            
            // The order number is set only when a status is present.
            mTvOrderNum.setText(mBillNum + "");
        }
        
        // The total is settled here as item sum minus bonus, floored at 0, plus freight. Example:
        // items 120.0, bonus 150.0 and freight 12.5 give 120-150=-30, clamped to 0, plus 12.5, so
        // 12.5 is shown.
        mFreight = orderData.getExpressMoney();
        mTotalPrice = mTotalPrice - orderData.getmBonusValue();
        String price = String.format(getResources().getString(R.string.str_cashBack_value),
            orderData.getmBonusValue() + "");
        String freight = String.format(getResources().getString(R.string.str_has_freight_value),
            mFreight + "");
        
        mTvCashBack.setText(price);
        mTvFreight.setText(freight);
        
        if (mTotalPrice <= 0.0)
        {
            mTotalPrice = 0.0;
        }
        
        mTotalPrice += mFreight;
        // Formatting with Locale.US keeps '.' as the decimal separator, which Double.parseDouble
        // needs. The shown text drops trailing zeros (25.50 appears as 25.5), while mTotalPrice
        // keeps the unrounded value that the pay button passes on.
        double finalPrice = Double.parseDouble(String.format(Locale.US, "%.2f", mTotalPrice));
        mTvPayTotal.setText(finalPrice + "");
    }
    
    /**
     * click event listener for all view
     */
    View.OnClickListener mListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back_id:
                case R.id.rlayout_back_id:
                    finish();
                    break;
                
                case R.id.tv_cancel_id:
                case R.id.rlayout_cancel_id:
                    // With no network the cancel click does nothing.
                    if (Common.isNetworkConnected(OrderStatusAct.this))
                    {
                        DialogUtil.showDefaultDialog(OrderStatusAct.this,
                            R.drawable.ico_tips_dialog,
                            R.string.str_cancel_order_dialog_value,
                            R.string.str_ok_value,
                            R.string.str_cancel_value,
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // 创建取消订单线程
                                    TaskService.newTask(new CancelOrderTask(OrderStatusAct.this,
                                        mHandler,
                                        mBillID));
                                    // The confirm dialog closes before the wheel dialog opens;
                                    // mHandler dismisses the wheel when CancelOrderTask reports
                                    // back.
                                    DialogUtil.closeDefaultDialog();
                                    Common.showWheelDialog(OrderStatusAct.this);
                                }
                            },
                            null);
                    }
                    break;
                
                case R.id.btn_pay_now_id:
                {
                    Bundle bdl = new Bundle();
                    // Both targets receive billId; the other extras depend on mIsPaid.
                    bdl.putInt("billId", mBillID);
                    
                    if (mIsPaid)
                    {
                        // jump to order tracking page
                        bdl.putString("billNumber", mBillNum);
                        bdl.putString("shippingName", "顺丰快递");
                        bdl.putString("shippingNumber", mShippingNum);
                        Common.JumpActivity(OrderStatusAct.this,
                            UserOrderTrackingActivity.class,
                            bdl);
                        
                    }
                    else
                    {
                        // Payment needs the network and receives mTotalPrice as settled by
                        // setView, together with the order number.
                        if (Common.isNetworkConnected(OrderStatusAct.this))
                        {
                            bdl.putDouble("totalPrice", mTotalPrice);
                            bdl.putString("orderNumber", mBillNum);
                            
                            Common.JumpActivity(OrderStatusAct.this,
                                PaymentAct.class,
                                bdl,
                                true);
                        }
                    }
                }
                // The pay case has no break of its own and reaches here; default only breaks.
                default:
                    break;
            }
        }
    };
    
    /**
     * Receives the detail and cancel task results, keyed by msg.arg1, and is also handed to
     * ModelOrderAdapter.
     */
    TaskService.TaskHandler mHandler = new TaskService.TaskHandler()
    {
        
        @Override
        public void onTaskOk(Message msg)
        {
            switch (msg.arg1)
            {
                case GET_ORDERINFO_SUCCESS:
                    OrderData orderData = (OrderData)msg.obj;
                    
                    // A null order shows a toast and leaves the switch; the wheel dialog is still
                    // dismissed after it.
                    if (orderData == null)
                    {
                        ToastUtil.showToast(OrderStatusAct.this,
                            R.string.str_no_order_searched_value);
                        Utils.LOGD(TAG,
                            Common.getString(OrderStatusAct.this,
                                R.string.str_no_order_searched_value));
                        break;
                    }
                    
                    // Server values replace the intent's bill and shipping numbers, so tracking
                    // and payment use them.
                    mBillNum = orderData.getmOrderNum();
                    mShippingNum = orderData.getmShippingCode();
                    Utils.LOGD(TAG, "mBillNum = " + mBillNum);
                    
                    // The item list must be non-null, because its size is read in the loop.
                    List<OrderInfo> orderInfoList = orderData.getOrderInfo();
                    mModelListData = new ArrayList<Map<String, Object>>();
                    
                    for (int i = 0; i < orderInfoList.size(); i++)
                    {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("modelimage", orderInfoList.get(i).getPicUrl());
                        map.put("modelbigimage",
                            orderInfoList.get(i).getLargeImageId());
                        map.put("modelName",
                            orderInfoList.get(i).getCreationName());
                        map.put("specification",
                            orderInfoList.get(i).getModelSize());
                        map.put("material", orderInfoList.get(i).getMaterial());
                        map.put("modelNum", orderInfoList.get(i).getNum());
                        // A row's price is unit price times quantity, and the same amount goes
                        // into mTotalPrice; for example, 2 items at 35.0 add 70.0.
                        map.put("modelPrice", orderInfoList.get(i).getPrice()
                            * orderInfoList.get(i).getNum());
                        mTotalPrice += orderInfoList.get(i).getPrice()
                            * orderInfoList.get(i).getNum();
                        mModelListData.add(map);
                    }
                    
                    mModelOrderAdapter = new ModelOrderAdapter(OrderStatusAct.this,
                        mModelListData,
                        mHandler);
                    
                    mModelList.setAdapter(mModelOrderAdapter);
                    CommonUtils.setListViewHeightBasedOnChildren(mModelList);
                    
                    // Must run after the loop, because setView adjusts the item sum that the loop
                    // has built.
                    setView(orderData);
                    break;
                case CANCEL_ORDER_SUCCESS:
                    ToastUtil.showToast(OrderStatusAct.this,
                        R.string.str_cancel_order_succuss_value);
                    Utils.LOGD(TAG,
                        Common.getString(OrderStatusAct.this,
                            R.string.str_cancel_order_succuss_value));
                    // A cancelled order closes this screen.
                    finish();
                    break;
                default:
                    break;
            }
            // Runs for every onTaskOk message, including the null-order case.
            Common.dismissWheelDialog();
        }
        
        @Override
        public void onTaskFailed(Message msg)
        {
            switch (msg.arg1)
            {
                case GET_ORDERINFO_FAILED:
                    // These toasts pass 1000 as an extra argument, unlike the ones in onTaskOk.
                    ToastUtil.showToast(OrderStatusAct.this,
                        R.string.str_no_order_searched_value,
                        1000);
                    Utils.LOGD(TAG,
                        Common.getString(OrderStatusAct.this,
                            R.string.str_no_order_searched_value));
                    break;
                case CANCEL_ORDER_FAILED:
                    ToastUtil.showToast(OrderStatusAct.this,
                        R.string.str_cancel_order_failed_value,
                        1000);
                    Utils.LOGD(TAG,
                        Common.getString(OrderStatusAct.this,
                            R.string.str_cancel_order_failed_value));
                    break;
                default:
                    break;
            }
            // Failures also close the wheel dialog, so the screen does not stay blocked.
            Common.dismissWheelDialog();
        }
        
        @Override
        public void onTaskObject(Message msg)
        {
            // No wheel dialog is involved here, so there is nothing to dismiss.
            switch (msg.arg1)
            {
                // show the big picture of the clicked model
                case 8197:
                {
                    // msg.obj must be an Integer row position, or the unboxing cast throws.
                    int position = (Integer)msg.obj;
                    
                    Utils.LOGD(TAG, "position = " + position);
                    
                    // Checks that the list exists and the row map is non-null before reading
                    // modelbigimage.
                    if (mModelListData != null && mModelListData.size() >= position
                        && mModelListData.get(position) != null)
                    {
                        Bundle bdl = new Bundle();
                        bdl.putString("image_url",
                            (String)mModelListData.get(position).get("modelbigimage"));
                        // These flags set up the viewer to show a single image without its button
                        // or background.
                        bdl.putBoolean("hideButton", true);
                        bdl.putBoolean("hideBg", true);
                        bdl.putBoolean("onlyOnePic", true);
                        
                        Common.JumpActivity(OrderStatusAct.this,
                            ModShowBigPicture.class,
                            bdl,
                            false);
                    }
                    else
                    {
                        Utils.LOGE(TAG, "显示图片失败");
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onDestroy()
    {
        // No cleanup is done beyond the superclass call.
        super.onDestroy();
    }
}
