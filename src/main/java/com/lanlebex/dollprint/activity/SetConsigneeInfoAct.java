/*
 * Edits a single consignee (name, phone, region, street address) for either a new entry or a
 * change to an existing one, and uploads it in the background. Values passed in the launching
 * Intent prefill the inputs and set the operation mode, and a wheel-style city picker in a popup
 * fills the region field. Saving runs checkInfo, builds mUploadMap, shows a wait dialog and queues
 * a ConsigneeOperationTask that reports back to mHandler. On success, mHandler patches the shared
 * ConsigneeManagerAct.sConsigneeList in place using the same map and closes the screen.
 */
package com.lanlebex.dollprint.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.cityutil.CityPicker;
import com.lanlebex.dollprint.thread.ConsigneeOperationTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetConsigneeInfoAct extends BaseActivity {
	
	/**
	 * Values compared against msg.arg1 in mHandler to tell the upload result apart.
	 */
	public static final int UPLOAD_INFO_SUCCESS = 0X11;
	public static final int UPLOAD_INFO_FAILED = 0X22;
	
	private EditText mConsignee;
	private EditText mCity;
	private EditText mAddress;
	private EditText mPhone;
	private RelativeLayout mRlSelectPop;
	private RelativeLayout mRlBack;
	
	private Button mBtnBack; //返回
	private View mTouchArea; //触摸关闭弹出框
	private TextView mTvSave; //保存
	private TextView mTvCancel; 
	private TextView mTvOk;
	private TextView mTvChangeCity;
	private boolean needExit;
	private CityPicker cityPicker; //地址选择器
	/**
	 * Built in save() and reused by mHandler, which inserts this exact map into the shared
	 * consignee list.
	 */
	private Map<String, Object> mUploadMap;
	private int op = 0;  //0 新增 1 修改
	private int isDefault = 0; //是否是默认地址,0否1是
	private int selectPosotion = -1; //需要修改的收货人信息在列表中的位置
	private String ConsigneeId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_consignee_page);
		initView();
		initLisener();
		initData();
	}

	/**
	 * Name, phone and address are shown only when all three are non-empty, and city only on top of
	 * that. Missing int extras give op 0 and is_default 0, and selectPosotion falls back to -1,
	 * which blocks the replace path in mHandler.
	 */
	private void initData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bdl = getIntent().getExtras();
			needExit = bdl.getBoolean("needExit");
			String consignee = bdl.getString("consignee_name");
			String phone = bdl.getString("tel_number");
			String address = bdl.getString("address");
			String city = bdl.getString("city");
			
			op = bdl.getInt("op");
			
			ConsigneeId = bdl.getString("consigneeId", "");
			
			isDefault = bdl.getInt("is_default");
			selectPosotion = bdl.getInt("selectPosotion", -1);
			
			if(!ToolUtil.isEmpty(consignee)
					&& !ToolUtil.isEmpty(phone)
					&& !ToolUtil.isEmpty(address)){
				mConsignee.setText(consignee);
				mPhone.setText(phone);
				mAddress.setText(address);
				if (!ToolUtil.isEmpty(city)) {
					mCity.setText(city);
				}
			}
		}
	}
	
	// 设置监听函数
 	private void initLisener() {
 		 
 		mTouchArea.setOnClickListener(mListener);
 		mTvSave.setOnClickListener(mListener);
 		mTvCancel.setOnClickListener(mListener);
 		mTvOk.setOnClickListener(mListener);
 		mRlBack.setOnClickListener(mListener);
 		mBtnBack.setOnClickListener(mListener);
 		mTvChangeCity.setOnClickListener(mListener);
 		
 		mCity.setOnClickListener(mListener);
 		mConsignee.setOnClickListener(mListener);
 		mPhone.setOnClickListener(mListener);
 		mAddress.setOnClickListener(mListener);
 		
 		//防止弹出键盘,设置EditText输入法为空
 		mCity.setInputType(InputType.TYPE_NULL);
 		// mTouch opens the city popup on the first touch-down, since with TYPE_NULL this field
 		// never takes typed input.
 		mCity.setOnTouchListener(mTouch);
 		
 		//输入框变化后校验是否输入数据，并改变保存按钮的文字颜色
 		mConsignee.addTextChangedListener(mTextWatcher);
 		mCity.addTextChangedListener(mTextWatcher);
 		mPhone.addTextChangedListener(mTextWatcher);
 		mAddress.addTextChangedListener(mTextWatcher);
 		
 		// Each picker selection writes the picked city into mCity straight away, so the field
 		// follows the wheel even before OK is pressed.
 		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
 			
 			public void selected(boolean selected) {
 				mCity.setText(cityPicker.getCity_string());
 				Utils.LOGD(TAG, cityPicker.getCity_string());
 			}
 		});
 		cityPicker.setVisibility(View.VISIBLE);
 		// The picker itself is visible, but its popup container stays hidden until
 		// showSelectCity() runs.
 		mRlSelectPop.setVisibility(View.INVISIBLE);
 	}
 	
 	private void closeKeybord() {
 		KeyBoardUtils.closeKeybord(mCity, this);
 		KeyBoardUtils.closeKeybord(mConsignee, this);
 		KeyBoardUtils.closeKeybord(mAddress, this);
 		KeyBoardUtils.closeKeybord(mPhone, this);
	}

	private void initView() { 
 		mConsignee = (EditText) findViewById(R.id.edit_consignee_id);
 		mCity = (EditText) findViewById(R.id.edit_area_id);
 		mAddress = (EditText) findViewById(R.id.edit_address_id);
 		mPhone = (EditText) findViewById(R.id.edit_phone_id);
 		mRlSelectPop = (RelativeLayout) findViewById(R.id.rlayout_select_pop_id);
 		mRlBack = (RelativeLayout) findViewById(R.id.rlayout_back_id);
 		
 		mTouchArea = (View) findViewById(R.id.view_touch_area_id);
 		mTvSave = (TextView) findViewById(R.id.tv_save_id);
 		mTvCancel = (TextView) findViewById(R.id.tv_cancel_id);
 		mTvOk = (TextView) findViewById(R.id.tv_ok_id);
 		mTvChangeCity = (TextView) findViewById(R.id.tv_change_area_id);
 		mBtnBack = (Button) findViewById(R.id.btn_back_id);
 		
 		cityPicker = (CityPicker) findViewById(R.id.citypicker);
 		
 		TextView tv_consignee_id = (TextView) findViewById(R.id.tv_consignee_id);
 		TextView tv_phone_id = (TextView) findViewById(R.id.tv_phone_id);
 		TextView tv_area_id = (TextView) findViewById(R.id.tv_area_id);
 		TextView tv_address_id = (TextView) findViewById(R.id.tv_address_id);
 		
 		// One LayoutParams object is shared by all four labels, giving them the same width of
 		// 22.5% of the screen, e.g. 1080 px wide gives (int) 243.0 = 243 px.
 		ViewGroup.LayoutParams params = tv_consignee_id.getLayoutParams();
 		params.width = (int) (Common.getScreenWidth(mActivity) * 0.225);
 		tv_consignee_id.setLayoutParams(params);
 		tv_phone_id.setLayoutParams(params);
 		tv_area_id.setLayoutParams(params);
 		tv_address_id.setLayoutParams(params);
 		
 	}
 	
 	 
 	View.OnTouchListener mTouch = new View.OnTouchListener() {

 		@Override
 		public boolean onTouch(View v, MotionEvent event) {
 			if(event.getAction() == MotionEvent.ACTION_DOWN) {
 	 			showSelectCity();
 	 		}
 	 		// Returning false lets the EditText go on handling the touch normally after the popup
 	 		// is shown.
 	 		return false;
 		}
 	};
 	
 	
 	/**
 	 * Only touches that no child view consumes reach here; they hide the city popup and every
 	 * keyboard.
 	 */
 	@Override
 	public boolean onTouchEvent(MotionEvent event) {
 		mRlSelectPop.setVisibility(View.INVISIBLE);
 		closeKeybord();
 		
 		return true;
 	}
 	
 	View.OnClickListener mListener = new View.OnClickListener() {
 		
 		public void onClick(View view) {
 			switch (view.getId()) {
 			case R.id.btn_back_id :
 			case R.id.rlayout_back_id :
 				back();
 				break;
 				
 			case R.id.edit_address_id :
 				mAddress.setCursorVisible(true);
 				break;
 				
 			case R.id.edit_consignee_id :
 				mConsignee.setCursorVisible(true);
 				break;
 				
 			case R.id.edit_phone_id :
 				mPhone.setCursorVisible(true);
 				break;
 				
 			// Tapping outside the picker behaves like OK, keeping the current wheel value.
 			case R.id.view_touch_area_id :
 			case R.id.tv_ok_id :
 				mCity.setText(cityPicker.getCity_string());
 				mRlSelectPop.setVisibility(View.INVISIBLE);
 				break;
 				
 			case R.id.tv_cancel_id :
 				// Cancel clears the region rather than restoring the previous value, which turns
 				// the save button back to the dimmed colour.
 				mCity.setText("");
 				mRlSelectPop.setVisibility(View.INVISIBLE);
 				break;
 				
 			case R.id.tv_save_id :
 				save();
 				break;
 				
 			case R.id.tv_change_area_id : 
 				showSelectCity();
 				break;
 				
 			default:
 				break;
 			}
 		} 
 	};
 	
 	private void showSelectCity() {
 		closeKeybord();
 		mRlSelectPop.setVisibility(View.VISIBLE);
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The save label is full white only when all four trimmed fields are non-empty.
			// Otherwise it uses alpha 0x99 (about 60% opacity). Tapping it still calls save(),
			// which reports the first missing field.
			if (!ToolUtil.isEmpty(mConsignee.getText().toString().trim()) && !ToolUtil.isEmpty(mCity.getText().toString().trim()) 
					&& !ToolUtil.isEmpty(mPhone.getText().toString().trim()) && !ToolUtil.isEmpty(mAddress.getText().toString().trim())) {
				mTvSave.setTextColor(Color.parseColor("#ffffff"));
			} else {
				mTvSave.setTextColor(Color.parseColor("#99ffffff"));
			}
		}
	};
	
 	//检查收货人信息
	private boolean checkInfo(String consignee, String phone, String city, String address) {
		boolean b = false;
		// Accepts exactly 11 digits starting with 13x, 15x with x any digit but 4, or 18x. For
		// example 13812345678 passes, while 15412345678 and 1381234567 fail.
		String phone_rule = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";//手机号码正则
		Pattern pattern = Pattern.compile(phone_rule);//编译正则
		Matcher match = pattern.matcher(phone);//输入要验证的字符串
		// The checks run in a fixed order and stop at the first failure, showing one toast. The
		// name limit counts chars after trimming, so 17 characters fails.
		if (ToolUtil.isEmpty(consignee)) {
			ToastUtil.showToast(this, R.string.str_no_consignee_info_value);
		} else if (consignee.length() > 16) {
			ToastUtil.showToast(this, R.string.str_consignee_too_long_value);
		} else if (ToolUtil.isEmpty(phone)) {
			ToastUtil.showToast(this, R.string.str_no_phone_info_value);
		} else if (ToolUtil.isEmpty(city)) {
			ToastUtil.showToast(this, R.string.str_no_city_info_value);
		} else if (ToolUtil.isEmpty(address)) {
			ToastUtil.showToast(this, R.string.str_no_address_info_value);
		} else {
			// The no-space and phone format checks only apply when sCurrentVersion is "1";
			// otherwise any non-empty phone passes.
			if (CommonVariable.sCurrentVersion.equals("1")) { 
				if (consignee.contains(" ")) {
					ToastUtil.showToast(this, R.string.str_consignee_no_space_value);
					return b;
				}
				if (!match.matches()) {
					ToastUtil.showToast(this, R.string.str_phonenum_format_error_value);
					return b;
				}
			}
			Utils.LOGD(TAG, "信息验证成功");
			b = true;
		}
		return b;
	}
	
	private void back() {
		finish();
	}
	
	private void save() {
		String consignee = mConsignee.getText().toString().trim();
		String phone = mPhone.getText().toString().trim();
		String address = mAddress.getText().toString().trim();
		String city = "";
		// When sCurrentVersion is not "1", the region field is ignored and "*" is sent, so the
		// empty-city check always passes.
		if (CommonVariable.sCurrentVersion.equals("1")) {
			city = mCity.getText().toString().trim();
		} else {
			city = "*";
		}
		if (checkInfo(consignee, phone, city, address)) {
			Utils.LOGD(TAG, "consignee:" + consignee + "\n phone:" + phone + "\n address" + city + address);
			mUploadMap = new HashMap<String, Object>();
			mUploadMap.put("consignee_name", consignee);
			mUploadMap.put("tel_number", phone);
			mUploadMap.put("city", city);
			mUploadMap.put("address", address);
			mUploadMap.put("is_default", isDefault);
			// For a new entry this id is whatever the Intent supplied, "" by default. mHandler
			// overwrites it with the server id once the add succeeds.
			mUploadMap.put("id", ConsigneeId);
			mUploadMap.put("op", op);
			
			// The wait dialog is dismissed in both mHandler callbacks; on success the screen also
			// finishes.
			Common.showWheelDialog(this);
			TaskService.newTask(new ConsigneeOperationTask(this, mHandler, mUploadMap));
		}
	}
		
	
	TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
		
		@Override
		public void onTaskOk(Message msg) {
			// Only UPLOAD_INFO_SUCCESS is handled; any other arg1 leaves the dialog up and the
			// screen open.
			switch(msg.arg1){
			case UPLOAD_INFO_SUCCESS:
				String consigneeId = (String)msg.obj;
				if (ConsigneeManagerAct.sConsigneeList != null) {
					// Replacement inserts the new map at selectPosotion, pushing the old entry to
					// the next index, then removes the old entry. The list ends the same length
					// with the edited consignee in its former slot.
					if (op == 1 && selectPosotion >= 0) {
						Map<String, Object> deleteMap = ConsigneeManagerAct.sConsigneeList.get(selectPosotion);
						ConsigneeManagerAct.sConsigneeList.add(selectPosotion, mUploadMap);
						ConsigneeManagerAct.sConsigneeList.remove(deleteMap);
						ToastUtil.showToast(SetConsigneeInfoAct.this, 
								getString(R.string.str_modify_receiver_success), 
								2000);
					} else if (op == 0) {
						mUploadMap.put("id", consigneeId);
						// A new consignee goes to the front of the list, with msg.obj as its id.
						ConsigneeManagerAct.sConsigneeList.add(0, mUploadMap);
						ToastUtil.showToast(SetConsigneeInfoAct.this, 
								R.string.str_consignee_info_save_success_value);
					}
				}
				// These run whether or not the shared list exists, so the screen closes after any
				// successful upload.
				Common.dismissWheelDialog();
				finish();
				break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			Common.dismissWheelDialog();
			switch(msg.arg1){
			case UPLOAD_INFO_FAILED:
				if (op == 1 && selectPosotion >= 0) {
					ToastUtil.showToast(SetConsigneeInfoAct.this, "修改收货人信息出错");
				} else if (op == 0) {
					ToastUtil.showToast(SetConsigneeInfoAct.this, "收货人信息保存出错");
				}
				
				break;
			}
		}
	};
 	
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Back closes the screen without saving. Other keys are not consumed and pass through.
 		if(keyCode == KeyEvent.KEYCODE_BACK) {
 			back();
 		}
 		return false;
 	}
}
