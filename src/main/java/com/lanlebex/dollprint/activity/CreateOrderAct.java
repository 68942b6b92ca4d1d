/*
 * Runs the order-confirmation screen for the cart items held in CommonVariable.sModelOrderList. It
 * asks the server for current per-size prices and fills the item list from them. It then loads
 * shipping, usable bonuses and the default consignee, and lets the user apply either one chosen
 * bonus or one verified F code, never both. Every network call runs as a TaskService task whose
 * result comes back to mHandler, keyed by msg.arg1. Handlers write the shared fields mModeTotal,
 * mFreight, bonusValue and bonusId, and calculateTotalPrice turns them into the shown total. Bonus
 * loading waits until prices arrive, because eligibility needs mModeTotal and mModelBodyId.
 */
package com.lanlebex.dollprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.ModelOrderAdapter;
import com.lanlebex.dollprint.thread.CheckModelPirceTask;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.GetBonusTask;
import com.lanlebex.dollprint.thread.GetConsigneeTask;
import com.lanlebex.dollprint.thread.GetShippingList;
import com.lanlebex.dollprint.thread.UploadOrderInfoTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.BonusEntity;
import com.quaranor.db.entity.OrderData;
import com.quaranor.db.entity.OrderInfo;
import com.quaranor.db.entity.ShippingInfo;
import com.quaranor.db.entity.ShoppingCartEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is held in instance fields that the click listener, the task handler and
 * calculateTotalPrice all read and write on the UI thread.
 */
public class CreateOrderAct extends BaseActivity {
	
	private static final String TAG = "CreateOrderAct";
	private ShoppingCartEntity mShoppingCart = null;
	private OrderInfo mOrderInfo = null;
	private ArrayList<OrderInfo> mOrderInfoList = new ArrayList<OrderInfo>();
	private OrderData mOrderData = new OrderData();
	/**
	 * Sum of unit price times quantity over all order lines, before any bonus or freight, built up
	 * in the CHECK_PRICE_SUCCESS branch.
	 */
	private double mModeTotal = 0;
	/**
	 * Shipping cost from the first shipping option; stays 0 until GET_SHIPPING_SUCCESS arrives or
	 * when that option has no item limit.
	 */
	private double mFreight = 0;
	/**
	 * Sent with the order as the shipping id; it keeps this default until a shipping list is
	 * received.
	 */
	private String mShippingId = "1";
	/**
	 * Amount shown and sent on to payment: max(0, mModeTotal - bonusValue) + mFreight, recomputed
	 * by calculateTotalPrice.
	 */
	private double mTotalPrice = 0;
	private ListView mModelList;
	private ModelOrderAdapter mModelOrderAdapter;
	private List<Map<String, Object> > mModelListData;
	private ArrayList<ShoppingCartEntity> mShoppingCartList;
    private ArrayList<ShippingInfo> mShippingInfoList = new ArrayList<ShippingInfo>();
	private TextView mTvAddress;
	private TextView mTvConsignee;
	private TextView mTvPhoneNumber;
	private TextView mTvShippingName;
	private TextView mTvShippingPrice;
	private TextView mTvConsighneeDetail;
	private TextView mTvShippingDetail;
	private TextView mTvCashBack;
	private TextView mTvFreight;
	private TextView mTvTotalPrice;
	private TextView mTvVoucherDetail;
	private ImageView mIvConsighneeDetailIcon;
	private ImageView mIvShippingDetailIcon;
	private ImageView mIvVoucherDetailIcon;
	private RelativeLayout mRlConsighneeDetail;
	private RelativeLayout mRlBack;
	private RelativeLayout mRlVoucherDetail;
	private Button mBtnCheckout;
	private Button mBtnBack;
	/**
	 * Model body ids in the same index order as mShoppingCartList; checkEnable matches a bonus's
	 * restriction list against these.
	 */
	private String mModelBodyId[];
	private TextView mTvBonusStatus;
	private TextView mTvBonusName;
	/**
	 * Set after a successful upload so a second checkout tap only shows a toast instead of sending
	 * the order again.
	 */
	private boolean mIsUploaded = false;
	/**
	 * Index into sBonusEntityList of the chosen bonus, or -1 for none; the bonus chooser screen
	 * sends it back through onActivityResult.
	 */
	private int mSelectBonusPosition = -1;
	/**
	 * Discount amount currently applied, from either the chosen bonus or a verified F code;
	 * calculateTotalPrice subtracts it.
	 */
	private int bonusValue = 0;
	/**
	 * Id of the applied bonus or F code; empty means none is applied, and checkout uses that to
	 * spot an unverified F code.
	 */
	private String bonusId = "";
	private EditText mEdFCode;
	private TextView mTvFCodeDetail;
	/**
	 * True while the F code panel is open; calculateTotalPrice then leaves bonusValue and bonusId
	 * as paserFCodeResult set them.
	 */
	private boolean isFCode;
	private TextView mTvFCodeCheck;
	private RelativeLayout mRlFCodeInfo;
	private ImageView mIvFCodeDetailIcon;
	
	/**
	 * Values carried in msg.arg1 to tell mHandler which task result it is handling.
	 */
	public static final int GET_SHIPPING_SUCCESS = 8193;
	public static final int GET_SHIPPING_FAILED = 8194;
	public static final int UPLOAD_ORDER_SUCCESS = 8195;
	public static final int UPLOAD_ORDER_FAILED = 8196;
	public static final int MODEL_PREVIEW = 8197;
	public static final int GET_BONUS_SUCCESS = 8198;
	public static final int GET_BONUS_FAILED = 8199;
	public static final int CHECK_PRICE_SUCCESS = 8200;
	public static final int CHECK_PRICE_FAILED = 8201;
	public static final int GET_CONSIGNEE_FAILED = 8208;
	public static final int GET_CONSIGNEE_SUCCESS = 8209;
	
	/**
	 * Request code for the bonus chooser; onActivityResult acts only on results carrying it.
	 */
	public static final int REQUEST_CODE = 30;

	/**
	 * Holds only bonuses that passed checkEnable; mSelectBonusPosition indexes into this list.
	 */
	public static ArrayList<BonusEntity> sBonusEntityList = new ArrayList<BonusEntity>();
	public static boolean isSelected = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before initListener attaches to them. initData starts the price
		// check, and the first calculateTotalPrice shows a total built from zeroed fields until
		// results arrive.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_order);
		initView();
		initListener();
		initData();
		initShipping();
		calculateTotalPrice();
	}

	/**
	 * One listener serves every clickable view on the screen, dispatching on the view id.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_consighnee_details_id:
			case R.id.rlayout_consighnee_details_id:
			case R.id.iv_consighnee_arrow_id:
				Common.JumpActivity(CreateOrderAct.this, ConsigneeManagerAct.class);
				break;
			case R.id.rlayout_back_id:
			case R.id.btn_back_id:
				CreateOrderAct.this.finish();
				break;
			case R.id.iv_shipping_arrow_id:
			case R.id.tv_shipping_details_id:
				getShippinglist();
				break;
			case R.id.tv_vouchers_details_id:
			case R.id.iv_vouchers_arrow_id:
			    KeyBoardUtils.closeKeybord(mEdFCode, CreateOrderAct.this);
			    
			    // A bonus cannot be chosen while the F code panel is open, which keeps the two
			    // discounts exclusive.
			    if(isFCode){
			        ToastUtil.showToast(CreateOrderAct.this, R.string.str_only_F_code_or_bonus_value);
			        return;
			    }
				
				Bundle bdl = new Bundle();
				// The current selection is passed along so the chooser can start from it; the new
				// index comes back in onActivityResult.
				bdl.putInt("mSelectBonusPosition", mSelectBonusPosition);
				Common.JumpActivityForResult(CreateOrderAct.this, UserMyDeductionActivity.class, REQUEST_CODE, bdl);
				break;
			case R.id.btn_checkout_id:
	             // Checkout needs a network connection, a logged-in user and an order not yet
	             // uploaded, in that order; with no network it only logs.
	             if (Common.isNetworkConnected(CreateOrderAct.this)) {
	                 if (UserInfoUtils.isUserAlreadyLogin(CreateOrderAct.this.getApplicationContext())) {
	                     if (!mIsUploaded) {
	                         String address = mTvAddress.getText().toString();
	                         String consignee = mTvConsignee.getText().toString();
	                         String phoneNumber = mTvPhoneNumber.getText().toString();
	                         // Only phone and address are checked; the consignee name can be
	                         // empty.
	                         if (ToolUtil.isEmpty(phoneNumber) || ToolUtil.isEmpty(address)) {
	                             ToastUtil.showToast(CreateOrderAct.this,
	                                     R.string.str_no_consignee_info_value);
	                             return;
	                         }
	                         
	                         if(isFCode){
	                             String fCodeStr = mEdFCode.getText().toString().trim();
	                             // Text typed into the F code box but never verified leaves
	                             // bonusId empty, so the user is told to verify first instead of
	                             // ordering at full price.
	                             if(!ToolUtil.isEmpty(fCodeStr) && ToolUtil.isEmpty(bonusId)){
	                                 DialogUtil.showDefaultDialog(CreateOrderAct.this,
	                                         R.drawable.ico_tips_dialog, "您的F码还未验证，记得验证后在提交订单哦~", "回去验证", null);
	                                 return;
	                             }
	                         }
	                         
	                         Utils.LOGD(TAG, "开始拼接提交订单的订单的信息");
	                         Common.showWheelDialog(CreateOrderAct.this);
	                         // Total price is the item sum before discount; the bonus value and
	                         // freight travel as separate fields of the order.
	                         mOrderData.setTotalPrice(mModeTotal);
	                         // Count is the number of order lines, not the sum of their
	                         // quantities.
	                         mOrderData.setTotalCount(mOrderInfoList.size());
	                         mOrderData.setmAddress(address);
	                         mOrderData.setmReceiveName(consignee);
	                         mOrderData.setmPhone(phoneNumber);
	                         mOrderData.setExpressMoney(mFreight);
	                         mOrderData.setmBonusValue(bonusValue);
	                         mOrderData.setmBonusId(bonusId);
	                         mOrderData.setOrderVersion(CommonVariable.sOrderVersion);
	                         mOrderData.setmShippingId(mShippingId);
	                         Utils.LOGD(TAG, "开启上传订单线程");
	                         TaskService
	                                 .newTask(new UploadOrderInfoTask(CreateOrderAct.this,
	                                         mHandler, mOrderData), "UploadOrderInfoTask");
	                     } else {
	                         ToastUtil.showToast(CreateOrderAct.this,
	                                 R.string.str_order_is_uploaded_value);
	                         Utils.LOGD(TAG, "该订单已经提交");
	                     }
	                 } else {
	                     Utils.LOGD(TAG, "没有登录，跳转到登陆页面");
	                     Common.JumpActivity(CreateOrderAct.this, UserLoginActivity.class);
	                 }
	             } else {
	                 Utils.LOGD(TAG, "没有连接到网络");
	             }
				break;
			case R.id.tv_f_code_details_id:
			case R.id.iv_f_code_arrow_id:
			    KeyBoardUtils.closeKeybord(mEdFCode, CreateOrderAct.this);
			    
			    // The F code panel cannot be opened while a bonus is chosen, the mirror of the
			    // check in the voucher branch.
			    if(mSelectBonusPosition != -1){
			        ToastUtil.showToast(CreateOrderAct.this, R.string.str_only_F_code_or_bonus_value);
			        return;
			    }
			    
			    // Each tap toggles the panel; closing it resets the input, the verify label, the
			    // colour and the applied discount, then recomputes the total.
			    isFCode = !isFCode;
			    
			    if(isFCode){
			        mTvFCodeDetail.setText(R.string.str_cancel_use_F_code_value);
			        mRlFCodeInfo.setVisibility(View.VISIBLE);
			        mTvFCodeCheck.setClickable(true);
			    }else{
			        mTvFCodeDetail.setText(R.string.str_use_F_code_value);
			        mRlFCodeInfo.setVisibility(View.GONE);
			        mEdFCode.setText("");
			        mTvFCodeCheck.setText(R.string.str_F_code_check_value);
			        mTvFCodeCheck.setTextColor(getResources().getColor(R.color.grey));
			        bonusId = "";
			        bonusValue = 0;
			        calculateTotalPrice();
			    }
			    break;
			case R.id.tv_f_code_input_id:
			    // Tapping the input only makes its cursor visible; typing is handled by
			    // mTextWatcher.
			    mEdFCode.setCursorVisible(true);
			    break;
			case R.id.tv_f_code_check_id:
			    KeyBoardUtils.closeKeybord(mEdFCode, CreateOrderAct.this);
			    
			    String fCode = mEdFCode.getText().toString().trim();
			    if(ToolUtil.isEmpty(fCode)){
			        ToastUtil.showToast(CreateOrderAct.this, R.string.str_F_code_empty_value);
			        return;
			    }
			    // Without a network nothing happens and no message is shown. With one, the busy
			    // dialog stays up until the result reaches onTaskOk or onTaskFailed.
			    if (Common.isNetworkConnected(CreateOrderAct.this)) {
			        Common.showWheelDialog(CreateOrderAct.this);
                    TaskService.newTask(
                            new ConnectServerTask(CreateOrderAct.this, mHandler,
                                    CommonVariable.AppServcice.checkFCode, new String[][] {
                                            { "lang", CommonVariable.sCurrentCountry },
                                            { "token",
                                                    UserInfoUtils
                                                            .getsUserToken(getApplicationContext()) },
                                            { "f_code", fCode } }), "checkFCode");
                }
			    
			// The check branch has no break, so it falls into default, which just breaks.
			default:
				break;
			}
		}
	};
	
	/**
	 * Task results arrive here on three callbacks: onTaskOk, onTaskFailed and onTaskObject. Each
	 * one switches on msg.arg1 to find the task.
	 */
	TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			switch (msg.arg1) {
			case GET_BONUS_SUCCESS:
				// Bonuses come back unfiltered; only those that pass checkEnable against the
				// current item total and model ids are kept.
				ArrayList<BonusEntity> bunusList = (ArrayList<BonusEntity>) msg.obj;
				sBonusEntityList.clear();
				for(int i = 0; i < bunusList.size(); i++){
				    if(checkEnable(bunusList.get(i).getBonus_status(), 
				            bunusList.get(i).getBonus_restrict(), 
				            bunusList.get(i).getBonus_type(), 
				            bunusList.get(i).getBonus_end_time(),
				            bunusList.get(i).getBonus_min_total())){
				        
				        sBonusEntityList.add(bunusList.get(i));
				    }
				}
				// The count label is updated only while it is visible, meaning no bonus has been
				// chosen yet.
				if(mTvBonusStatus.getVisibility() == View.VISIBLE){
                    String BonusStatus = String.format(getResources().getString(R.string.str_vouchers_num_value), sBonusEntityList.size());
				    mTvBonusStatus.setText(BonusStatus);
				}
                break;
			case CHECK_PRICE_SUCCESS:
			    // For each cart item, scan the server entries for one whose "id" equals the item's
			    // body id. Parse that entry's price table and take the row whose height equals the
			    // item's model size. For example, size 10 with rows {"8","20","25"} and
			    // {"10","30","35"} gives price 30, taken from column 1.
			    ArrayList<Map<String, Object>> mapList = (ArrayList<Map<String, Object>>) msg.obj;
				double price = 0D;
				// Both lists are rebuilt from scratch, so a repeated price result replaces the
				// rows rather than adding to them.
				mModelListData.clear();
				mOrderInfoList.clear();
				for (int i = 0; i < mShoppingCartList.size(); i++) {
					mShoppingCart = mShoppingCartList.get(i);
				    for(int j = 0; j < mapList.size(); j++){
				        Map<String, Object> priceMap = mapList.get(j);
				        Utils.LOGE(TAG, "priceMap》》》Model_name() = " + priceMap.get("mod_name"));
				        if(mShoppingCart.getModel_body_id().equals(priceMap.get("id"))){
	                        Utils.LOGE(TAG, "Model_name() = " + mShoppingCart.getModel_name()
	                                + " start");
				            String model_price_str_arr[][] = paserModelHeightAndPrice((String)priceMap.get("mod_unit_price"));
				            // An entry whose price table cannot be parsed is skipped, and the
				            // search goes on with later entries.
				            if(model_price_str_arr == null){
				                continue;
				            }
	                        Utils.LOGE(TAG, "Model_name() = " + mShoppingCart.getModel_name()
	                                + " end");
				            int k;
				            for(k = 0; k < model_price_str_arr.length; k++){
				                if(mShoppingCart.getModel_size() 
				                        == Common.String2Int(model_price_str_arr[k][0])){
				                    price = Common.String2double(model_price_str_arr[k][1]);
                                    break;
				                }
				            }
				            // The search over server entries stops only when a row of the right
				            // height was found; otherwise later entries with the same id are still
				            // tried.
				            if(k != model_price_str_arr.length){
				                //如果存在该高度的模型，则跳出本层循环
				                break;
				            }
				        }
				    }
					mOrderInfo = new OrderInfo();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("modelimage", mShoppingCart.getNet_thumb_nails_url()); // 模型缩略图
					map.put("modelName", mShoppingCart.getModel_name());
					map.put("specification", mShoppingCart.getModel_size());
					map.put("material", mShoppingCart.getModel_Material());
					map.put("modelNum", mShoppingCart.getModel_Num());
					// When no row matched, or the matched price is 0, the cart's own price is
					// used, cut to a whole number: 19.9 becomes 19.
					price = (price!= 0) ? price : (int)mShoppingCart.getModel_Price();
					// The shown amount for a line is quantity times unit price, for example 3 × 30
					// = 90.
					map.put("modelPrice", mShoppingCart.getModel_Num() * price);
					// The id array is refreshed in cart order so checkEnable sees the same ids the
					// order uses.
					mModelBodyId[i] = mShoppingCart.getModel_body_id();
					mModelListData.add(map);

					Utils.LOGD(TAG, "modelimage = " + mShoppingCart.getNet_thumb_nails_url()
							+ "\nmodelName = " + mShoppingCart.getModel_name() + "\nspecification = "
							+ mShoppingCart.getModel_size() + "\nmaterial = "
							+ mShoppingCart.getModel_Material() + "\nmodelNum = "
							+ mShoppingCart.getModel_Num() + "\nmodelPrice = "
							+ mShoppingCart.getModel_Price());
					
					//用于上传订单的信息
					mOrderInfo.setPicUrl(mShoppingCart.getNet_thumb_nails_url());
					mOrderInfo.setCreationName(mShoppingCart.getModel_name());
					mOrderInfo.setSpecifications(mShoppingCart.getModel_Style());
					mOrderInfo.setMaterial(mShoppingCart.getModel_Material());
					mOrderInfo.setMaterialId(mShoppingCart.getModel_Material_id());
					mOrderInfo.setPrice(price);
					mOrderInfo.setNum(mShoppingCart.getModel_Num());
					mOrderInfo.setModelSize(mShoppingCart.getModel_size());
					mOrderInfo.setCreationId(mShoppingCart.getService_creation_id());
					mOrderInfoList.add(mOrderInfo);
					// The line total is added to mModeTotal after price has been resolved through
					// the fallback above.
					mModeTotal +=  mOrderInfo.getPrice() * mOrderInfo.getNum();
                    // Reset so the next cart item does not inherit this item's price when it finds
                    // no match.
                    price = 0D;
				}
				Utils.LOGD(TAG, "mModeTotal = " + mModeTotal);
				mOrderData.setOrderInfo(mOrderInfoList);
				mModelOrderAdapter = new ModelOrderAdapter(CreateOrderAct.this, mModelListData, mHandler);
				mModelList.setAdapter(mModelOrderAdapter);
				//设置listview的高度，将listview全部显示出来
				CommonUtils.setListViewHeightBasedOnChildren(mModelList);
				// The total is computed before bonuses load, since initBonus leads to checkEnable,
				// which compares bonus minimums with mModeTotal.
				calculateTotalPrice();
				initBonus();
				break;
			default:
				break;
			case 10006:
			    // F码验证结果
			    if(msg.obj != null){
			        paserFCodeResult((JSONObject)msg.obj);
			        // The total is recomputed so an accepted F code lowers it at once.
			        calculateTotalPrice();
			    }
			    // The busy dialog shown by the verify tap is dismissed whether or not a result
			    // object came back.
			    Common.dismissWheelDialog();
			    break;
			case GET_CONSIGNEE_SUCCESS:
			    // A null list is sent back through the handler as a failure, so the "no consignee"
			    // display lives in one place.
			    if(msg.obj == null){
			        // 交给获取收货人失败的分支处理
			        mHandler.sendObjectMessage(Task.TASK_FAILED, null, GET_CONSIGNEE_FAILED);
			        return;
			    }
			    // The list is stored in ConsigneeManagerAct's static field, where that screen can
			    // read it.
			    ConsigneeManagerAct.sConsigneeList = (List<Map<String, Object> >)msg.obj;
			    int i = 0;
			    // Find the first entry whose is_default is 1; the cast assumes the value is an
			    // Integer.
			    while(i < ConsigneeManagerAct.sConsigneeList.size()){
			        if(1 == (Integer)ConsigneeManagerAct.sConsigneeList.get(i).get("is_default")){
			            break;
			        }
			        i++;
			    }
			    // If no entry is marked default, the placeholder text is shown and the phone and
			    // address views are hidden.
			    if(i != ConsigneeManagerAct.sConsigneeList.size()){
			        setConsigneeInfo(ConsigneeManagerAct.sConsigneeList.get(i));
			    }else{
			        mTvConsignee.setText(R.string.str_no_consignee_info_value);
                    mTvAddress.setText("");
                    mTvPhoneNumber.setText("");
			        mTvPhoneNumber.setVisibility(View.GONE);
			        mTvAddress.setVisibility(View.GONE);
			    }
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			switch (msg.arg1) {
			// arg1 0 carries an optional message string, which is shown as a toast.
			case 0:
				if(msg.obj != null){
					String failedmsg = (String)msg.obj;
					ToastUtil.showToast(CreateOrderAct.this, failedmsg);
				}
				Common.dismissWheelDialog();
				break;
			// When the price check fails, checkout is disabled and greyed out, since the order
			// lines cannot be built.
			case CHECK_PRICE_FAILED:
			    ToastUtil.showToast(CreateOrderAct.this, "确定定单失败");
                mBtnCheckout.setClickable(false);
                mBtnCheckout.setBackgroundResource(R.drawable.act_general_btn_gray);
                break;
			case GET_SHIPPING_FAILED:
			    ToastUtil.showToast(CreateOrderAct.this, R.string.str_get_shipping_info_fail_value);
			    break;
			case UPLOAD_ORDER_FAILED:
				if(msg.obj == null){
					ToastUtil.showToast(CreateOrderAct.this, R.string.str_order_submit_fail_value);
				}else{
					ToastUtil.showToast(CreateOrderAct.this, (String) msg.obj);
				}
				break;
			// No break here, so it falls into default.
			case GET_CONSIGNEE_FAILED:
                mTvConsignee.setText(R.string.str_no_consignee_info_value);
                mTvPhoneNumber.setVisibility(View.GONE);
                mTvAddress.setVisibility(View.GONE);
			default:
				break;
			}
			// Every failure path ends by dismissing the busy dialog.
			Common.dismissWheelDialog();
		}
		
		@Override
		public void onTaskObject(Message msg) {
			switch (msg.arg1) {
			case GET_SHIPPING_SUCCESS:
				// Only the first shipping option is used. A null list leaves the earlier freight
				// and shipping id unchanged.
				mShippingInfoList = (ArrayList<ShippingInfo>) msg.obj;
				if(mShippingInfoList == null){
					Utils.LOGD(TAG, "获取到的物流信息为空");
					break;
				}
				ShippingInfo shippingInfo = mShippingInfoList.get(0);
				double freightP = shippingInfo.getShippingPrice();
				mTvShippingName.setText(shippingInfo.getShippingName());
				int itemMax = shippingInfo.getShippingMaxItems();
				// An option with no item limit, or a screen with no cart, means free shipping.
				if(itemMax == 0 || mShoppingCartList == null){
					mFreight = 0;
					mTvShippingPrice.setText("0");
				}else{
					int totalNum = 0;
					for(int i = 0; i < mShoppingCartList.size(); i++){
						totalNum += mShoppingCartList.get(i).getModel_Num();
					}
					// Freight is charged per started group of itemMax items. For example, 5 items
					// with itemMax 2 and price 10 gives ceil(2.5) × 10 = 30.
					mFreight = Math.ceil(totalNum * 1.0f/itemMax) * freightP;
				}
				mOrderData.setmShippingId(shippingInfo.getShippingId());
				mShippingId = shippingInfo.getShippingId();
				// This overwrites the "0" set in the free-shipping branch, showing the same value
				// as mFreight.
				mTvShippingPrice.setText(""+mFreight);
				String freightStr = String.format(getResources().getString(R.string.str_has_freight_value), mFreight+"");
				mTvFreight.setText(freightStr);
				calculateTotalPrice();
				Common.dismissWheelDialog();
				break;
			case UPLOAD_ORDER_SUCCESS:
				Common.dismissWheelDialog();
				// A successful upload returns a map holding "order_id" and "order_number"; a null
				// or empty map counts as failure.
				final Map<String, Object> billNum = (Map<String, Object>)msg.obj;
				
			    if(billNum == null || billNum.size() <=0 ){
			        ToastUtil.showToast(CreateOrderAct.this, R.string.str_order_submit_fail_value);
			    }else{
				    // Ordered items are removed from the local cart once the upload returns an
				    // order.
				    for(int i =0; i < mShoppingCartList.size(); i++){
				        deleteModel(mShoppingCartList.get(i).getService_creation_id());
				    }
					// From here the screen is locked: no resubmission, no bonus change and
					// checkout disabled.
					mIsUploaded = true;
					mBtnCheckout.setBackgroundResource(R.drawable.act_general_btn_gray);
					mBtnCheckout.setText(R.string.str_order_submit_ok_value);
					if(mTvVoucherDetail.getVisibility() == View.VISIBLE){
						mTvVoucherDetail.setClickable(false);
						mIvVoucherDetailIcon.setClickable(false);
					}
					mBtnCheckout.setClickable(false);
					
					// A total of zero or less needs no payment, so the screen just closes.
					if(mTotalPrice <= 0){
					    ToastUtil.showToast(CreateOrderAct.this, "订单提交成功！");
					    finish();
					}else{
						DialogUtil.showDefaultDialog(CreateOrderAct.this, R.drawable.ico_success_dialog, 
			        			R.string.str_order_submit_ok_value, R.string.str_remember_to_pay_value, R.string.str_to_pay_value, 
			        			new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										Bundle bdl = new Bundle();
					                    // The payment screen gets the order id, order number and
					                    // mTotalPrice as computed by the last calculateTotalPrice.
					                    bdl.putInt("billId", (Integer)billNum.get("order_id"));
					                    bdl.putString("orderNumber", (String)billNum.get("order_number"));
					                    bdl.putDouble("totalPrice", mTotalPrice);
					                    Utils.LOGD(TAG, "billNum = " + billNum.get("order_id") +", totalPrice=" +
					                    		mTotalPrice +", mOrderNumber=" + billNum.get("order_number"));
					                    Common.JumpActivity(CreateOrderAct.this, PaymentAct.class, bdl, true);
									}
								});
					}
			    }
			    break;
			case MODEL_PREVIEW:
			    // The adapter sends the tapped row's position, which indexes mShoppingCartList in
			    // the same order as the list rows.
			    int position = (Integer)msg.obj;
			    Utils.LOGD(TAG, "position = " + position);
			    if(mShoppingCartList == null || mShoppingCartList.size() < position){
			        Utils.LOGE(TAG, "显示图片失败");
			    }
			    if(mShoppingCartList.get(position) == null){
                    Utils.LOGE(TAG, "显示图片失败");
                }
			    ShoppingCartEntity entity = mShoppingCartList.get(position);
                Bundle bdl = new Bundle();
                // The big-picture screen gets the item's screenshot URL with flags for a single
                // image and no buttons or background.
                bdl.putString("image_url", entity.getScreen_shot_url());
                bdl.putBoolean("hideButton", true);
                bdl.putBoolean("hideBg", true);
                bdl.putBoolean("onlyOnePic", true);
                Common.JumpActivity(CreateOrderAct.this, ModShowBigPicture.class, bdl, false);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 解析json字符串，得到模型高度和模型价格
	 */
	public static String[][] paserModelHeightAndPrice(String jsonPriceStr1) {
		// Returns one row per JSON element: [0] from "heigth", [1] from "coupon", [2] from
		// "price". Null input returns null. A JSON error returns null if parsing the array failed,
		// or else the array filled up to the failing element, with nulls after it.
		JSONArray jsonArrayPrice1 = null;
		String[][] modelHeiAndPrice = null;
		JSONObject jsonObjPrice1 = null;
		if (jsonPriceStr1 == null) {
			Utils.LOGE(TAG, "jsonPriceStr1  为空");
		} else {
			try {
				jsonArrayPrice1 = new JSONArray(jsonPriceStr1);
				modelHeiAndPrice = new String[jsonArrayPrice1.length()][3];
				for (int j = 0; j < jsonArrayPrice1.length(); j++) {
					// height 获取高度
					jsonObjPrice1 = (JSONObject) jsonArrayPrice1.get(j);
					modelHeiAndPrice[j][0] = jsonObjPrice1.getString("heigth");
					modelHeiAndPrice[j][2] = jsonObjPrice1.getString("price");
					// Column 1, the coupon value, is the one CHECK_PRICE_SUCCESS uses as the unit
					// price.
					modelHeiAndPrice[j][1] = jsonObjPrice1.getString("coupon");
					Utils.LOGD(TAG, "height:" + modelHeiAndPrice[j][0]
							+ " \n price:" + modelHeiAndPrice[j][1]
							+ " \n original:" + modelHeiAndPrice[j][2]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.LOGE(TAG, "jsonPriceStr1  解析出错!");
			}
		}
		return modelHeiAndPrice;
	}
	
	private void initListener(){
		mTvConsighneeDetail.setOnClickListener(mListener);
		mTvShippingDetail.setOnClickListener(mListener);
		mTvVoucherDetail.setOnClickListener(mListener);
		mIvConsighneeDetailIcon.setOnClickListener(mListener);
		mIvShippingDetailIcon.setOnClickListener(mListener);
		mIvVoucherDetailIcon.setOnClickListener(mListener);
		mRlConsighneeDetail.setOnClickListener(mListener);
		mRlBack.setOnClickListener(mListener);
		mBtnCheckout.setOnClickListener(mListener);
		mBtnBack.setOnClickListener(mListener);
		mTvFCodeDetail.setOnClickListener(mListener);
		mTvFCodeCheck.setOnClickListener(mListener);
		// The F code box has both a click listener, which shows the cursor, and a text watcher,
		// which colours the verify label.
		mEdFCode.setOnClickListener(mListener);
		mEdFCode.addTextChangedListener(mTextWatcher);
		mIvFCodeDetailIcon.setOnClickListener(mListener);
	}
	
	private void initView(){
		mTvAddress = (TextView)findViewById(R.id.tv_consighnee_address_id);
		mTvConsignee = (TextView)findViewById(R.id.tv_consighnee_name_id);
		mTvPhoneNumber = (TextView)findViewById(R.id.tv_consighnee_phone_id);
		mTvShippingName = (TextView)findViewById(R.id.tv_shipping_name_id);
		mTvShippingPrice = (TextView)findViewById(R.id.tv_shipping_num_id);
		mTvConsighneeDetail = (TextView)findViewById(R.id.tv_consighnee_details_id);
		mTvShippingDetail = (TextView)findViewById(R.id.tv_shipping_details_id);
		mTvCashBack = (TextView)findViewById(R.id.tv_cash_back_id);
		mTvFreight = (TextView)findViewById(R.id.tv_freight_id);
		mTvTotalPrice = (TextView)findViewById(R.id.tv_total_price_num_id);
		mIvConsighneeDetailIcon = (ImageView)findViewById(R.id.iv_consighnee_arrow_id);
		mIvShippingDetailIcon = (ImageView)findViewById(R.id.iv_shipping_arrow_id);
		mRlConsighneeDetail = (RelativeLayout)findViewById(R.id.rlayout_consighnee_details_id);
		mRlBack = (RelativeLayout)findViewById(R.id.rlayout_back_id);
		mModelList = (ListView)findViewById(R.id.list_order_list_id);
		mTvVoucherDetail = (TextView)findViewById(R.id.tv_vouchers_details_id);
		mIvVoucherDetailIcon = (ImageView)findViewById(R.id.iv_vouchers_arrow_id);
		mRlVoucherDetail = (RelativeLayout)findViewById(R.id.coupon_layout_id);
		mTvBonusStatus = (TextView)findViewById(R.id.tv_vouchers_num_id);
		mTvBonusName = (TextView)findViewById(R.id.tv_vouchers_name_id);
		mBtnCheckout = (Button)findViewById(R.id.btn_checkout_id);
		mBtnBack = (Button)findViewById(R.id.btn_back_id);
		mTvFCodeDetail = (TextView)findViewById(R.id.tv_f_code_details_id);
		mEdFCode = (EditText) findViewById(R.id.tv_f_code_input_id);
		mTvFCodeCheck = (TextView)findViewById(R.id.tv_f_code_check_id);
		mRlFCodeInfo = (RelativeLayout)findViewById(R.id.rlayout_f_code_info_id);
		mIvFCodeDetailIcon = (ImageView)findViewById(R.id.iv_f_code_arrow_id);
		// When sCurrentVersion is "2", the whole voucher section and its divider lines are hidden;
		// calculateTotalPrice keeps the count label hidden for it too.
		if(CommonVariable.sCurrentVersion.equals("2")){
			mRlVoucherDetail.setVisibility(View.GONE);
			findViewById(R.id.coupon_line_down).setVisibility(View.GONE);
			findViewById(R.id.coupon_line_up).setVisibility(View.GONE);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the bonus chooser updates the selection. An absent extra falls
        // back to -1, which calculateTotalPrice treats as no bonus chosen.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            mSelectBonusPosition = data.getIntExtra("mSelectBonusPosition", -1);
            Utils.LOGE(TAG, "mSelectBonusPosition = " + mSelectBonusPosition);
            calculateTotalPrice();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	private void calculateTotalPrice(){
	    // In F code mode the bonus logic is skipped, so bonusValue and bonusId keep what
	    // paserFCodeResult or the panel toggle set.
	    if(!isFCode){
	        if(sBonusEntityList != null && sBonusEntityList.size() > 0){
	            if(mSelectBonusPosition >= 0){
	                BonusEntity entity = sBonusEntityList.get(mSelectBonusPosition);
	                boolean isUse = false;
	                // Types 1 and 3 apply at once. Type 0 applies only if mModeTotal reaches its
	                // minimum. Any other type changes neither the discount nor the labels.
	                if(1 == entity.getBonus_type() || 3 == entity.getBonus_type()){
	                    bonusId = entity.getId();
	                    bonusValue = entity.getBonus_value();
                        isUse = true;
                    } else if (entity.getBonus_type() == 0) {
                        if(mModeTotal >= entity.getBonus_min_total()){
                           bonusValue = entity.getBonus_value();
                           bonusId = entity.getId();
                           isUse = true;
                        }else{
                           ToastUtil.showToast(CreateOrderAct.this, "您的消费不够，不能使用张红包哦~");
                        }
                    }
	                if(isUse){
	                    mTvBonusStatus.setVisibility(View.GONE);
	                    mTvBonusName.setText("选择了\""+ entity.getBonus_name() +"\"");
	                }
	            }else{
	                if(!CommonVariable.sCurrentVersion.equals("2")){
                        mTvBonusStatus.setVisibility(View.VISIBLE);   
                        String BonusStatus = String.format(getResources().getString(R.string.str_vouchers_num_value), sBonusEntityList.size());
                        mTvBonusStatus.setText(BonusStatus);
                        mTvBonusName.setText(R.string.str_vouchers_value);
                    }
	                bonusValue = 0;
                    bonusId = "";
	            }
	        }
	    }
	    Utils.LOGE(TAG, ">>>>bonusValue = "+bonusValue + "\n>>>>mSelectBonusPosition" + mSelectBonusPosition
                + "\n>>>>isFCode" + isFCode);
		// For example, an item sum of 50 with a bonus of 60 gives -10, clamped to 0; adding
		// freight 10 gives 10. The bonus never cuts into freight.
		mTotalPrice = mModeTotal - bonusValue;
		if(mTotalPrice <= 0){
		    mTotalPrice = 0;
		}
		mTotalPrice += mFreight;
		// Rounds to two decimals for display, for example 12.3456 to 12.35. Locale.US makes the
		// decimal mark a point, so parseDouble can read it back.
		double finalPrice = Double.parseDouble(String.format(Locale.US, "%.2f", mTotalPrice));
		mTvTotalPrice.setText(""+ finalPrice);

		// The cash-back and freight labels are rewritten on every call, so they always match the
		// fields used for the total.
		String cashBack = String.format(getResources().getString(R.string.str_cashBack_value), bonusValue+"");
		String freightStr = String.format(getResources().getString(R.string.str_has_freight_value), mFreight+"");
		mTvCashBack.setText(cashBack);
		mTvFreight.setText(freightStr);
	}
	
	private void initBonus() {
		// The old list is cleared first, so with no network the screen ends up showing no usable
		// bonuses.
		sBonusEntityList.clear();
		if(Common.isNetworkConnected(CreateOrderAct.this)) {
			TaskService.newTask(new GetBonusTask(CreateOrderAct.this, mHandler));
		}
	}
	private void initShipping() {
		Utils.LOGD(TAG, "获取缓存物流信息失败");
		getShippinglist();
	}
	private void restoreShippingInfo(String name, String freight, String shippingId) {
		// Saves the shipping name, freight and shipping id as strings in shared preferences under
		// three fixed keys.
		Common.setSPString(CreateOrderAct.this, "ShippinInfo", name);
		Common.setSPString(CreateOrderAct.this, "Freight", freight);
		Common.setSPString(CreateOrderAct.this, "shippingId", shippingId);
	}
	
	private void getShippinglist() {
		// The request is sent only with a network connection, and sCurrentVersion is passed as
		// "prod_id".
		if(Common.isNetworkConnected(CreateOrderAct.this)) {
			TaskService.newTask(new GetShippingList(CreateOrderAct.this, mHandler, 
					CommonVariable.AppServcice.listShippingInfo,new String[][]{ {"lang",CommonVariable.sCurrentCountry},
					{"prod_id",CommonVariable.sCurrentVersion} }) );
		}
	}
	private void initData(){
		// With no cart items, no price check runs, and mShoppingCartList, mModelListData and
		// mModelBodyId stay null.
		if(CommonVariable.sModelOrderList == null || CommonVariable.sModelOrderList.size() <= 0){
			Utils.LOGE(TAG, "没有获取到数据");
		}else{
			mShoppingCartList = CommonVariable.sModelOrderList;
			mModelListData = new ArrayList<Map<String, Object>>();
			mModelBodyId = new String[mShoppingCartList.size()];
			// Body ids are joined with a trailing comma, for example ids A and B give "A,B,", and
			// sent in a single price request.
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < mShoppingCartList.size(); i++){
			    mModelBodyId[i] = mShoppingCartList.get(i).getModel_body_id();
			    sb.append(mModelBodyId[i]);
			    sb.append(",");
			}
			String modelBodyIdList = sb.toString();
			TaskService.newTask(new CheckModelPirceTask(this, mHandler, modelBodyIdList), "CheckModelPirceTask");
		}
	}
	
	private boolean deleteModel(int modelId){
		FinalDb mFd = Common.getFinalDb(CreateOrderAct.this);
		try {
			// Removes every local cart row with this service creation id; an exception is caught
			// and reported as false.
			mFd.deleteByWhere(ShoppingCartEntity.class, "service_creation_id=" + modelId);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
    TextWatcher mTextWatcher = new TextWatcher() {
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        public void afterTextChanged(Editable s) {
            
            // The verify label turns highlighted only when the trimmed code is exactly 6
            // characters. Only its colour changes; it stays clickable either way.
            String str = mEdFCode.getText().toString().trim();

            if(ToolUtil.isEmpty(str) || (str.length() != 6)){
                mTvFCodeCheck.setTextColor(getResources().getColor(R.color.grey));
            }else{
                mTvFCodeCheck.setTextColor(getResources().getColor(R.color.redOrange));
            }
        }
    };
    
    private void paserFCodeResult(JSONObject jsonObject){
        try{
            // A missing "Output" object or field throws, which lands in the catch and tells the
            // user the code does not exist.
            JSONObject bonusJson = jsonObject.getJSONObject("Output");
            String bonusId = bonusJson.getString("id");
            int bonusValues = bonusJson.getInt("bonus_value");
            int bonusMinCost = bonusJson.getInt("bonus_min_total");
            String bonusRestrict = bonusJson.getString("bonus_restrict");
            Utils.LOGE(TAG, "id = " + bonusId + "\nbonus_value = " 
            		+ bonusValues + "\nbonus_min_total = " + bonusMinCost + "\nbonus_restrict = " + bonusRestrict);
            // Status 1, type 2 and an end time one second from now make the status and expiry
            // checks pass. A code can then pass only when its restriction is "-1", because the
            // restricted branch of checkEnable matches only types 0, 1 and 3.
            if(checkEnable(1, bonusRestrict, 2, "" + (System.currentTimeMillis() + 1000L), bonusMinCost)){
                bonusValue = bonusValues;
                // The field is written through this because the local bonusId hides it.
                this.bonusId = bonusId;
                mTvFCodeCheck.setText("已验证");
                mTvFCodeCheck.setTextColor(getResources().getColor(R.color.grey));
                // Once verified, the label is greyed and made unclickable; closing the F code
                // panel makes it clickable again.
                mTvFCodeCheck.setClickable(false);
                ToastUtil.showToast(CreateOrderAct.this,
                        "这个F码可以用哦~");
            }
        }catch(Exception e){
            e.printStackTrace();
            ToastUtil.showToast(CreateOrderAct.this,
                    "噢哦，此F码不存在！~");
        }
    }

    /**
     * Rules: status must be 1, and the end time, read as milliseconds, must not have passed.
     * Restriction "-1" means every model: types 0 and 1 need mModeTotal at least minCost, while
     * types 2 and 3 always pass.
     */
    private boolean checkEnable(int status, String restrict, int bonusType, String endTime, int minCost){
        if(status != 1){
            return false;
        }
        long end = Common.String2Long(endTime);
        long now = System.currentTimeMillis();
        if(now > end){
            return false;
        }
        if("-1".equals(restrict)){
            if(bonusType == 0 || bonusType == 1){
                return (mModeTotal >= minCost) ? true : false;
            }
            if(bonusType == 2 || bonusType == 3){
                return true;
            }
        }else{
            // Otherwise the restriction is a semicolon-separated list of body ids. The bonus
            // passes if any listed id is in mModelBodyId, under a type rule. Type 0 also needs the
            // minimum; types 1 and 3 need only the id. For example, "12;34" with ids ["34"] and
            // type 1 gives true.
            String supportString [] = restrict.split(";");
            if(supportString != null){
                for(int i = 0; i < supportString.length; i++){
                    Utils.LOGE(TAG, "supportString[j] = " + supportString[i]);
                    int j = 0;
                    for(; j < mModelBodyId.length; j++){
                        Utils.LOGE(TAG, "mModelBodyId[j2] = " + mModelBodyId[j]);
                        if(mModelBodyId[j].equals(supportString[i])){
                            if(bonusType == 0){
                                if(mModeTotal >= minCost){
                                    break;
                                }
                            }else if(bonusType == 1 || bonusType == 3){
                                break;
                            }
                        }
                    }
                    // The inner loop ends early only on an accepted match, so j short of the array
                    // length means this restriction id qualified.
                    if(j != mModelBodyId.length){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, so an address changed elsewhere
        // is reloaded and the total shown again.
        initConsignee();
        calculateTotalPrice();
    }
    
    private void initConsignee(){
        TaskService.newTask(new GetConsigneeTask(this, mHandler), "GetConsigneeTask");
    }
    
    private void setConsigneeInfo(Map<String, Object> map){
        String consignee = (String) map.get("consignee_name");
        String phone = (String) map.get("tel_number");
        String address = (String) map.get("address");
        String city = (String) map.get("city");
        // All four fields must be non-empty, or the placeholder is shown; the shown address is
        // city followed directly by address.
        if(ToolUtil.isEmpty(consignee) || ToolUtil.isEmpty(phone) 
                || ToolUtil.isEmpty(address) || ToolUtil.isEmpty(city)){
            mTvConsignee.setText(R.string.str_no_consignee_info_value);
            mTvAddress.setText("");
            mTvPhoneNumber.setText("");
            mTvAddress.setVisibility(View.GONE);
            mTvPhoneNumber.setVisibility(View.GONE);
        }else{
            mTvConsignee.setText(consignee);
            mTvPhoneNumber.setText(phone);
            mTvAddress.setText(city + address);
            mTvPhoneNumber.setVisibility(View.VISIBLE);
            mTvAddress.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity closes the soft keyboard opened for the F code box
        // before normal handling.
        KeyBoardUtils.closeKeybord(mEdFCode, this);
        return super.onTouchEvent(event);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
