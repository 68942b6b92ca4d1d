/*
 * Shows a pop-up where the user picks one of three print sizes for the current model, sets a
 * quantity for that size, and then either adds the model to the shopping cart or buys it at once.
 * onCreate loads the current model and parses its per-size height/price table. Clicks go through
 * mDialogListener, which changes size and quantity and redraws them via selectType and
 * updatePrice. A cart or buy click checks login, fills upload_bdl, sets the static mType and calls
 * qiniuUploadZip to upload the screenshot. When that finishes, qiniuUpload passes the returned url
 * to uploadModel, which starts an UploadModelInfo task, and mHandler either opens CreateOrderAct
 * or saves to the database depending on mType.
 */
package com.lanlebex.dollprint.activity;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.UploadModelInfo;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.QiniuManager;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.ShoppingCartEntity;
import com.selvedex.nativeclass.CocosCourier;
import com.selvedex.nativeclass.DbTabCreation;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;

/**
 * @ClassName: MaterialSelectPopWindow.java
 * @Description:素材选择弹出框界面；
 */
public class MaterialSelectPopWindow extends BaseActivity {

	private String TAG = MaterialSelectPopWindow.class.getSimpleName();

	public static boolean is_click_login_success = false;

	private View linear;

	private RelativeLayout llayout_ten_id; // 10 模型对应的布局
	private RelativeLayout llayout_thirty_id; // 30模型对应的布局
	private RelativeLayout llayout_twenty_id; // 20模型对应的布局
	private ImageView add_modle_num; // 添加打印数量的按钮
	private ImageView reduce_modle_num; // 减少打印数量的按钮
	private Button poppage_add_to_shopping_car_btn; // 添加到购物车的按钮
	private Button poppage_buyit_btn; // 直接购买的按钮

	/**
	 * Each size keeps its own quantity, so switching size restores the count last chosen for that
	 * size. All three start at 1.
	 */
	private int modelNum1 = 1, modelNum2 = 1, modelNum3 = 1; // 模型打印的数量
	/**
	 * These arrays are indexed by modelType (0, 1, 2), which lets selectType loop over them to
	 * colour the chosen size.
	 */
	private TextView[] mTvHeight = new TextView[3];
	private TextView[] mTvHeightUnit = new TextView[3];
	private ImageView[] mIvHeight = new ImageView[3];
	private TextView tv_specifications;
	private TextView tv_modle_total_num; // 模型的打印的总个数
	private TextView tv_single_price; // 单个模型打印价格
	private TextView tv_original_price; // 显示原价的。
	private TextView tv_yuan;
	/**
	 * updatePrice sets this to the unit price of the selected size, with no quantity multiplied
	 * in. This value is what both purchase paths put into upload_bdl as "modelTotalPrice".
	 */
	private double modelTotalPrice = 0; // 模型打印的总价格
	/**
	 * Parsed from the model's height/price string; the row index is modelType. Column 0 is the
	 * height given to setCreation_size, column 1 the sale price and column 2 the original price.
	 * The whole table, or a single row, may be null for a size that cannot be printed.
	 */
	private String[][] modelHeiAndPrice;
	private int modelType = 0; // 模型的种类，0位10cm模型，1为20cm模型，2为30cm模型
	/**
	 * Filled in two steps: uploadModel sets the quantity and original price, then mHandler adds
	 * the server id, thumbnail, names, size and price.
	 */
	ShoppingCartEntity mShopCartEntity;

	private DbTabCreation mCreationData;
	private FinalDb mFd;

	private LinearLayout mLinBg;
	/**
	 * Set true whenever the guide activity is launched, so onPause keeps this pop-up alive instead
	 * of finishing it.
	 */
	private boolean show_guid = false;
	/**
	 * Carries modelType, modelNum and modelTotalPrice from the purchase click to uploadModel,
	 * across the asynchronous screenshot upload. The guide click also replaces it with a bundle
	 * holding only "guidType".
	 */
	Bundle upload_bdl = null;

	/**
	 * 10008 marks add-to-cart and 10009 marks buy-now. mHandler reads it when the task returns to
	 * choose the outcome. Because it is static, every instance of this activity shares it.
	 */
	private static int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.material_select_pop);

		// This may be null. The later upload paths stop with a toast when no current model
		// exists.
		mCreationData = (DbTabCreation) CocosCourier.getInstance(this, null)
				.getCurrentModel();

		initView();
		initLisener();

		// The pop-up always opens on the first size with quantity 1. If the table is missing,
		// selectType only shows a toast, but the size colours are still set.
		modelType = 0;
		if (mCreationData != null) {
			modelHeiAndPrice = CreateOrderAct
					.paserModelHeightAndPrice(mCreationData
							.getModel_HeiAndPri());
		} else {
			Utils.LOGE(TAG, "mCreationData 为空");
		}
		selectType(modelType, 1);

		// Created after the views are set up. The fields are only written once a purchase click
		// has started the upload chain.
		mShopCartEntity = new ShoppingCartEntity();
		mFd = Common.getFinalDb(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume so that only a fresh guide launch protects the pop-up from onPause
		// finishing it.
		show_guid = false;
		// First-run print guide. The flag is stored straight away so the guide opens only once.
		// show_guid is set first because opening the guide pauses this activity.
		if (!Common.getSPBoolean(this, "isPrintGuid")) {
			show_guid = true;
			Bundle bdl = new Bundle();
			bdl.putInt("guidType", 12818);
			Common.JumpActivity(this, UserGuidActivity.class, bdl);
			Common.setSPBoolean(this, "isPrintGuid", true);
		}
	}

	/**
	 * 选中模型规格，更新价格显示及各规格文字颜色。
	 */
	private void selectType(int modelType, int num) {

		// A null table or row leaves the price texts unchanged and only shows a toast. The else
		// branch is just the negation of this test.
		if ((modelHeiAndPrice == null) || (modelHeiAndPrice[modelType] == null)) {
			ToastUtil.showToast(this, "这个模型不能打印");
		} else if ((modelHeiAndPrice != null)
				&& (modelHeiAndPrice[modelType] != null)) {
			// Column 1 is passed as the sale price and column 2 as the original price. The
			// quantity is passed along only for display.
			updatePrice(num,
					Common.String2double(modelHeiAndPrice[modelType][1]),
					Common.String2double(modelHeiAndPrice[modelType][2]));
		}

		Resources res = getResources();
		// The chosen size is coloured redOrange and the other two gray, for both the number and
		// its unit label.
		for (int i = 0; i < mTvHeight.length; i++) {
			if (i == modelType) {
				mTvHeight[i].setTextColor(res.getColor(R.color.redOrange));
				mTvHeightUnit[i]
						.setTextColor(res.getColor(R.color.redOrange));
			} else {
				mTvHeight[i].setTextColor(res.getColor(R.color.gray));
				mTvHeightUnit[i].setTextColor(res.getColor(R.color.gray));
			}
		}
	}

	/**
	 * 初始化监听。
	 */
	private void initLisener() {
		linear.setOnClickListener(mDialogListener);
		llayout_ten_id.setOnClickListener(mDialogListener);
		llayout_twenty_id.setOnClickListener(mDialogListener);
		llayout_thirty_id.setOnClickListener(mDialogListener);
		add_modle_num.setOnClickListener(mDialogListener);
		reduce_modle_num.setOnClickListener(mDialogListener);
		poppage_add_to_shopping_car_btn.setOnClickListener(mDialogListener);
		poppage_buyit_btn.setOnClickListener(mDialogListener);
	}

	private void initView() {
		// Views are sized from the screen width in pixels. For example, on a 1080 px screen the
		// text sizes come from 1080*0.035 = 37.8 px converted to dip. The button bar height
		// becomes (int)(1080*0.135) = 145 px, and the size row (int)(1080*0.188) = 203 px.
		int screenWith = Common.getScreenWidth(this);

		tv_specifications = (TextView) findViewById(R.id.tv_specifications);
		tv_specifications
				.setTextSize(Utils.px2dip(MaterialSelectPopWindow.this,
						screenWith * 0.035f));
		TextView tv_total = (TextView) findViewById(R.id.tv_total);
		tv_total.setTextSize(Utils.px2dip(MaterialSelectPopWindow.this,
				screenWith * 0.035f));

		LinearLayout white_circle_lin = (LinearLayout) findViewById(R.id.choose_clothing_linearlayout);
		ViewGroup.LayoutParams params = white_circle_lin.getLayoutParams();
		params.height = (int) (screenWith * 0.188f);
		white_circle_lin.setLayoutParams(params);

		llayout_ten_id = (RelativeLayout) findViewById(R.id.llayout_ten_id);
		mTvHeight[0] = (TextView) findViewById(R.id.tv_ten_meter_id);
		mTvHeightUnit[0] = (TextView) findViewById(R.id.first_unit);
		mIvHeight[0] = (ImageView) findViewById(R.id.iv_one_bg_id);

		llayout_twenty_id = (RelativeLayout) findViewById(R.id.llayout_twenty_id);
		mTvHeight[1] = (TextView) findViewById(R.id.tv_twenty_id);
		mTvHeightUnit[1] = (TextView) findViewById(R.id.second_unit);
		mIvHeight[1] = (ImageView) findViewById(R.id.iv_one_bg_id);

		llayout_thirty_id = (RelativeLayout) findViewById(R.id.llayout_thirty_id);
		mTvHeight[2] = (TextView) findViewById(R.id.tv_thirty_id);
		mTvHeightUnit[2] = (TextView) findViewById(R.id.third_unit);
		mIvHeight[2] = (ImageView) findViewById(R.id.iv_one_bg_id);

		int whiteBarWidth = (int) (screenWith * 0.135f);
		LinearLayout add_and_reduce_bar = (LinearLayout) findViewById(R.id.add_and_reduce_bar);
		params = add_and_reduce_bar.getLayoutParams();
		params.height = whiteBarWidth;
		add_and_reduce_bar.setLayoutParams(params);

		add_modle_num = (ImageView) findViewById(R.id.add_modle_num);
		params = add_modle_num.getLayoutParams();
		params.height = whiteBarWidth;
		params.width = whiteBarWidth;
		add_modle_num.setLayoutParams(params);

		reduce_modle_num = (ImageView) findViewById(R.id.reduce_modle_num);
		params = reduce_modle_num.getLayoutParams();
		params.height = whiteBarWidth;
		params.width = whiteBarWidth;
		reduce_modle_num.setLayoutParams(params);

		poppage_add_to_shopping_car_btn = (Button) findViewById(R.id.poppage_add_to_shopping_car_btn);
		params = poppage_add_to_shopping_car_btn.getLayoutParams();
		params.height = whiteBarWidth;
		poppage_add_to_shopping_car_btn.setLayoutParams(params);
		poppage_add_to_shopping_car_btn.setTextSize(Utils.px2dip(
				MaterialSelectPopWindow.this, screenWith * 0.035f));

		poppage_buyit_btn = (Button) findViewById(R.id.poppage_buyit_btn);
		params = poppage_buyit_btn.getLayoutParams();
		params.height = whiteBarWidth;
		poppage_buyit_btn.setLayoutParams(params);
		poppage_buyit_btn.setTextSize(Utils.px2dip(MaterialSelectPopWindow.this,
				screenWith * 0.035f));
		tv_modle_total_num = (TextView) findViewById(R.id.tv_modle_total_num);
		tv_modle_total_num.setTextSize(Utils.px2dip(
				MaterialSelectPopWindow.this, screenWith * 0.052f));
		tv_single_price = (TextView) findViewById(R.id.tv_total_price_id);
		tv_single_price.setTextSize(Utils.px2dip(MaterialSelectPopWindow.this,
				screenWith * 0.071f));
		tv_original_price = (TextView) findViewById(R.id.tv_original_price_id);
		// setFlags replaces the paint's existing flags, leaving strike-through as the only one set
		// on the original-price text.
		tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_original_price.setTextSize(Utils.px2dip(MaterialSelectPopWindow.this,
				screenWith * 0.052f));
		tv_yuan = (TextView) findViewById(R.id.tv_yuan);

		ImageView print_guid = (ImageView) findViewById(R.id.print_guid);
		print_guid.setOnClickListener(mDialogListener);

		// A tap on this outer area closes the pop-up. initLisener must run after this assignment,
		// which is why onCreate calls initView first.
		linear = findViewById(R.id.view_dismiss_area_id);
	}

	/**
	 * 用户没有登录的时候弹出框
	 */
	private void showNoticesDialog() {

		// The positive button opens the login screen and closes the dialog. No listener is given
		// for the second button. Opening login pauses this activity, and onPause then finishes it.
		DialogUtil.showDefaultDialog(this, R.drawable.ico_tips_dialog,
				getString(R.string.str_print_notLoginHint),
				getString(R.string.str_goLogin),
				getString(R.string.str_noLogin), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Common.JumpActivity(MaterialSelectPopWindow.this,
								UserLoginActivity.class);

						DialogUtil.closeDefaultDialog();
					}
				}, null);

	}

	/**
	 * @MethodsName: updatePrice
	 * @Description:更信模型相关价格。
	 * @param num
	 * @param singlePrice
	 * @param originalPrice
	 */
	private void updatePrice(int num, double singlePrice, double originalPrice) {
		// Only the unit price is stored; num is shown as text but does not change the price.
		modelTotalPrice = singlePrice;

		tv_modle_total_num.setText(num + "");

		tv_single_price.setText(modelTotalPrice + "");
		// An exact double comparison. When the sale price equals the original price, both the
		// struck-through original price and its yuan label are hidden.
		if (singlePrice == originalPrice) {
			tv_original_price.setVisibility(View.GONE);
			tv_yuan.setVisibility(View.GONE);
		} else {
			tv_original_price.setVisibility(View.VISIBLE);
			tv_yuan.setVisibility(View.VISIBLE);
			tv_original_price.setText(originalPrice + "");
		}
	}

	// 弹出的poppage按钮的监听事件
	View.OnClickListener mDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_modle_num:

				// The increase has no upper bound; it bumps the counter of the current size and
				// redraws.
				switch (modelType) {
				case 0:
					modelNum1++;
					selectType(modelType, modelNum1);
					break;
				case 1:
					modelNum2++;
					selectType(modelType, modelNum2);
					break;
				case 2:
					modelNum3++;
					selectType(modelType, modelNum3);
					break;
				default:
					break;
				}
				break;
			case R.id.llayout_ten_id:
				modelType = 0;
				selectType(modelType, modelNum1);
				break;
			case R.id.llayout_thirty_id:
				modelType = 2;
				selectType(modelType, modelNum3);
				break;
			case R.id.llayout_twenty_id:
				modelType = 1;
				selectType(modelType, modelNum2);
				break;
			// Not logged in means only the dialog is shown. Otherwise the loading wheel is shown
			// here and later dismissed by qiniuUpload, mHandler or qiniuUploadZip.
			case R.id.poppage_add_to_shopping_car_btn:

				if (!UserInfoUtils.isUserAlreadyLogin(getApplicationContext())) {
					showNoticesDialog();
				} else {

					Common.showWheelDialog(MaterialSelectPopWindow.this);

					upload_bdl = new Bundle();
					upload_bdl.putInt("modelType", modelType);
					if (modelType == 0) {
						upload_bdl.putInt("modelNum", modelNum1);
					} else if (1 == modelType) {
						upload_bdl.putInt("modelNum", modelNum2);
					} else if (2 == modelType) {
						upload_bdl.putInt("modelNum", modelNum3);
					}
					upload_bdl.putDouble("modelTotalPrice", modelTotalPrice);
					// Set before the upload starts, because mHandler reads it only when the
					// model-info task returns.
					mType = 10008;
					qiniuUploadZip();

				}
				break;

			case R.id.poppage_buyit_btn:
				// 直接购买到下单界面.
				if (!UserInfoUtils.isUserAlreadyLogin(getApplicationContext())) {
					showNoticesDialog();
				} else {

					Common.showWheelDialog(MaterialSelectPopWindow.this);
					int number = 0;
					if (modelType == 0) {
						number = modelNum1;
					} else if (1 == modelType) {
						number = modelNum2;
					} else if (2 == modelType) {
						number = modelNum3;
					}
					upload_bdl = new Bundle();
					upload_bdl.putInt("modelNum", number);
					upload_bdl.putInt("modelType", modelType);
					upload_bdl.putDouble("modelTotalPrice", modelTotalPrice);
					mType = 10009;
					qiniuUploadZip();

				}
				break;
			case R.id.print_guid:
				// Set so the pause caused by opening the guide does not finish this pop-up.
				show_guid = true;
				upload_bdl = new Bundle();
				upload_bdl.putInt("guidType", 12818);
				Common.JumpActivity(MaterialSelectPopWindow.this,
						UserGuidActivity.class, upload_bdl);
				break;
			case R.id.reduce_modle_num:
				switch (modelType) {
				case 0:
					// The count never drops below 1, so the > 0 test always passes. Example: at 1,
					// decrementing gives 0, which is reset to 1, and the price is redrawn with
					// quantity 1.
					if (modelNum1 > 0) {
						modelNum1--;
						if (modelNum1 < 1) {
							modelNum1 = 1;
						}
						selectType(modelType, modelNum1);
					}
					break;
				case 1:
					if (modelNum2 > 0) {
						modelNum2--;
						if (modelNum2 < 1) {
							modelNum2 = 1;
						}
						selectType(modelType, modelNum2);
					}
					break;
				case 2:
					if (modelNum3 > 0) {
						modelNum3--;
						if (modelNum3 < 1) {
							modelNum3 = 1;
						}
						selectType(modelType, modelNum3);
					}
					break;
				default:
					break;
				}
				break;
			case R.id.view_dismiss_area_id:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 上传模型数据到服务器。 {@link UploadModelInfo}
	 */
	private void uploadModel(String qiniu_url) {

		// Still null if no purchase click has filled it in this instance.
		if (upload_bdl == null) {
			ToastUtil.showToast(this, "这个模型不能打印");
			return;
		}

		// The size is taken from the bundle saved at click time rather than from the field, so
		// changing the size during the upload has no effect on this order.
		int Type = upload_bdl.getInt("modelType");

		// Columns 1 and 2 are checked as well because both are parsed below. Column 0 is not
		// checked.
		if ((modelHeiAndPrice == null) || (modelHeiAndPrice[Type] == null)
				|| (modelHeiAndPrice[Type][1] == null)
				|| (modelHeiAndPrice[Type][2] == null)) {
			ToastUtil.showToast(this, "这个模型不能打印");
			return;
		}

		// 模型数量
		mShopCartEntity.setModel_Num(upload_bdl.getInt("modelNum"));
		mShopCartEntity.setModel_Original_Price(Common
				.String2double(modelHeiAndPrice[Type][2]));

		mCreationData.setCreation_size(Common.String2Int(modelHeiAndPrice[Type][0]));
		mCreationData.setSelect_model_price(Common
				.String2double(modelHeiAndPrice[Type][1]));
		// For head ids "-1" and "-2", the service creation id comes from creationType: 1 gives
		// "-1" and 2 gives "-2". Any other creationType leaves the id unchanged. Every other head
		// id clears it to an empty string.
		if (("-1".equals(mCreationData.getHeadID()))
				|| ("-2".equals(mCreationData.getHeadID()))) {
			if (mCreationData.getCreationType() == 1) {
				Utils.LOGE(TAG, "当前模型性别是-------------> 男");
				mCreationData.setService_creation_id("-1");
			} else if (mCreationData.getCreationType() == 2) {
				Utils.LOGE(TAG, "当前模型性别是-------------> 女");
				mCreationData.setService_creation_id("-2");
			}
		} else {
			mCreationData.setService_creation_id("");
		}

		// Without a network only the wheel is dismissed; no message is shown and no task starts.
		if (Common.isNetworkConnected(this)) {
			TaskService.newTask(new UploadModelInfo(this, mHandler,
					mCreationData,qiniu_url));
		} else {
			Common.dismissWheelDialog();
		}
	}

	/**
	 * Handles the result of the UploadModelInfo task started in uploadModel.
	 */
	private TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			switch (msg.arg1) {
			// On success (4097), the server's creation id and thumbnail url are copied into both
			// the creation data and the cart entity.
			case 4097:

				DbTabCreation creation = (DbTabCreation) msg.obj;
				mCreationData.setNet_thumb_nails_url(creation
						.getNet_thumb_nails_url());
				// 对应 model table's id。
				mCreationData.setService_creation_id(creation.getId() + "");
				mShopCartEntity
						.setNet_thumb_nails_url(creation
								.getNet_thumb_nails_url());
				// 对应 model table's id。
				mShopCartEntity.setService_creation_id(creation.getId());
				mShopCartEntity.setSelect(false);
				mShopCartEntity.setScreen_shot_url(mCreationData
						.getScreen_shot_url());
				mShopCartEntity.setModel_name(mCreationData.getCreationName());
				mShopCartEntity
						.setModel_Style(mCreationData.getModel_size());
				mShopCartEntity
						.setModel_size(mCreationData.getCreation_size());
				mShopCartEntity.setModel_Price(mCreationData
						.getSelect_model_price());
				mShopCartEntity.setModel_body_id(mCreationData
						.getBody_model_id());
				mShopCartEntity.setModel_Material_id(1);

				// Buy-now puts a one-item list into the shared order list that CreateOrderAct
				// reads, then opens that screen.
				if (mType == 10009){
					if (mShopCartEntity != null) {
						
						ArrayList<ShoppingCartEntity> cartList = new ArrayList<ShoppingCartEntity>();
						cartList.add(mShopCartEntity);
						CommonVariable.sModelOrderList = cartList;
						
						Common.JumpActivity(
								MaterialSelectPopWindow.this,
								CreateOrderAct.class,
								true);
					} else {
						ToastUtil.showToast(MaterialSelectPopWindow.this,
								"立即购买失败");
					}
				} else {	
					// Add-to-cart closes the pop-up only when saving succeeds. If saving fails,
					// the pop-up stays open without a message.
					if (AppDBOperate.saveDb(MaterialSelectPopWindow.this,
							mShopCartEntity)) {
						ToastUtil.showToast(MaterialSelectPopWindow.this,
								R.string.str_add_ShoppingCart_success_value);
						finish();
					}
				}
				// The wheel is dismissed after either outcome.
				Common.dismissWheelDialog();
				break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			switch (msg.arg1) {
			// On failure (4098), a server message is shown if one came back. Otherwise a generic
			// buy or cart failure message is chosen by mType.
			case 4098:
				Common.dismissWheelDialog();
				String errorStr = (String) msg.obj;
				if (errorStr != null) {
					ToastUtil.showToast(
							MaterialSelectPopWindow.this, errorStr);
					break;
				}

				if (mType == 10009) {
					ToastUtil.showToast(MaterialSelectPopWindow.this,
							"立即购买失败");
				} else {
					ToastUtil.showToast
					(MaterialSelectPopWindow.this,
							R.string.str_add_shoppingcart_failed_value);
				}

				break;
			}
		}
	};

	/**
	 * 七牛上传的进度及结果回调。
	 */
	QiniuManager.QiniuUploadProgress qiniuUploadProgress;
	private TaskService.TaskHandler qiniuUpload = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			switch (msg.arg1) {
			// 上传进度
			case 4660:
				qiniuUploadProgress = (QiniuManager.QiniuUploadProgress) msg.obj;
				Utils.LOGE(TAG, " ### 上传进度 = " + qiniuUploadProgress.getPercent());
				break;
			// On completion (4661) the wheel is dismissed before the model-info stage starts. A
			// JSON error or a missing url ends the flow silently.
			case 4661:
				Common.dismissWheelDialog();
				QiniuManager.QiniuUploadCommplete qiniuUploadCommplete = (QiniuManager.QiniuUploadCommplete) msg.obj;

				String url = null;
				try {
					url = qiniuUploadCommplete.getResponse().getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (url != null) {
					uploadModel(url);
				}
				break;
			// 10006 carries a text message that is shown as a toast.
			case 10006:
				ToastUtil.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			// Any failure dismisses the wheel and shows the message sent with it.
			Common.dismissWheelDialog();
			ToastUtil.showToast(getApplicationContext(), (String) msg.obj);
		}
	};

	/**
	 * Uploads the model's screenshot with the user's token and type code 2, and reports back
	 * through qiniuUpload. It does not show the wheel itself; callers show it first, and this
	 * method dismisses it when there is no model.
	 */
	public void qiniuUploadZip() {
		if (mCreationData == null) {
			Common.dismissWheelDialog();
			ToastUtil.showToast(this, "这个模型不能打印");
			return;
		}
		QiniuManager.getInstance().uploadCommon(getApplicationContext(),
				this.qiniuUpload,
				UserInfoUtils.getsUserToken(getApplicationContext()), 2,
				mCreationData.getScreen_shot_url());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A screenshot upload whose reported percent is below 1 is cancelled. Then any queued
			// or running model-info task is cancelled, and the wheel is closed.
			if (qiniuUploadProgress != null
					&& qiniuUploadProgress.getPercent() < 1) {
				Utils.LOGE(TAG, "qiniuUploadProgress.getPercent() ====== "
						+ qiniuUploadProgress.getPercent());
				QiniuManager.getInstance().setCancelled(true);
			}

			// Task id UploadModelInfoTASK is checked and cancelled here as the model-info upload task, so back
			// stops the second stage as well.
			if (TaskService.hasTask(Task.UploadModelInfoTASK)) {
				Utils.LOGD(TAG, "## 执行了关闭线程方法。  =  UploadModelInfoTASK");
				TaskService.cancelTask(Task.UploadModelInfoTASK);
			}
			Common.dismissWheelDialog();
		}
		// The back key still goes to the default handling, so the pop-up also closes.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The pop-up finishes whenever it leaves the foreground, including when the login screen
		// opens. The only exception is when the guide was just launched.
		if (!show_guid)
			this.finish();
	}
}
