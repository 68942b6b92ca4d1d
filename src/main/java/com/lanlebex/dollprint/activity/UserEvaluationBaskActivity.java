/*
 * Shows a review screen: a text box with a live character counter, three image slots, two submit
 * buttons and an order list filled with sample model rows. onCreate sets the layout, attaches the
 * counter watcher to the review box and then builds the list. The injected fields are used only
 * after setContentView. Button clicks open confirmation dialogs. Row actions from the adapter come
 * back through mHandler as messages keyed by arg1. A touch that no child view takes hides the
 * keyboard.
 */
package com.lanlebex.dollprint.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.ModelOrderAdapter;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 *用户评价晒图界面
 *
 */
public class UserEvaluationBaskActivity extends BaseActivity {
	private String TAG = "UserEvaluationBaskActivity";
	@ViewInject(id=R.id.mBask_editNum)
	TextView  mBask_editNum;
	@ViewInject(id=R.id.mBask_edit)
	EditText  mBask_edit;
	/**
	 * Refreshes the counter after every edit. Text that is blank after trimming shows a grey
	 * "0/200". Otherwise the untrimmed length is shown in red, so "ab " shows "3/200".
	 */
	private TextWatcher watcher =new TextWatcher() {
		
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
			if (!mBask_edit.getText().toString().trim().equals("")) {
				mBask_editNum.setTextColor(getResources().getColor(R.color.redBtn));
				mBask_editNum.setText(mBask_edit.getText().toString().length()+"/200");
			} else {
				mBask_editNum.setTextColor(getResources().getColor(R.color.gray));
				mBask_editNum.setText("0/200");
			}
		}
	};
	// 晒图
	@ViewInject(id = R.id.mAddImg1, click = "onClick")
	ImageView mAddImg1;
	@ViewInject(id = R.id.mAddImg2, click = "onClick")
	ImageView mAddImg2;
	@ViewInject(id = R.id.mAddImg3, click = "onClick")
	ImageView mAddImg3;
	
	@ViewInject(id = R.id.mSubmitted, click = "onClick")
	Button mSubmitted;// 提交
	
	@ViewInject(id = R.id.mSubmitted_bask, click = "onClick")
	Button mSubmitted_bask;// 提交与晒单
	
	@ViewInject(id = R.id.lin_back, click = "onClick")
	LinearLayout lin_back;

	// 订单,
	private ListViewForScrollView mylinearlayout;
	
	
	private ModelOrderAdapter mModelOrderAdapter;
	private List<Map<String, Object>> mModelListData;// 模型数据
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_evaluation_bask);  
		mBask_edit.addTextChangedListener(watcher);
		mylinearlayout = (ListViewForScrollView) findViewById(R.id.list_order_list_id);
		initData();
	}

	/**
	 * Builds four sample rows, one per drawable, whose name suffix, quantity and price follow the
	 * index. Row 0 gets quantity 1 and price 170.0, and row 3 gets quantity 4 and price 173.0. The
	 * adapter is given mHandler so its row actions reach this screen.
	 */
	private void initData() {
		mModelListData = new ArrayList<Map<String, Object>>();
		Resources res = this.getResources();
		Drawable[] modelPicList = new Drawable[] {
				res.getDrawable(R.drawable.male),
				res.getDrawable(R.drawable.female),
				res.getDrawable(R.drawable.female),
				res.getDrawable(R.drawable.female) };
		for (int i = 0; i < modelPicList.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("modelimage", modelPicList[i]);
			map.put("modelName", "冰雪人偶" + i);
			map.put("specification", "中");
			map.put("material", "陶瓷");
			map.put("modelNum", i + 1);
			map.put("modelPrice", 170.0 + i);
			mModelListData.add(map);
		}
		mModelOrderAdapter = new ModelOrderAdapter(this,
				mModelListData, mHandler);
		mylinearlayout.setAdapter(mModelOrderAdapter);
	}

	/**
	 * Handles every view whose injection names onClick. The three image slots fall to the default
	 * branch and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back:
			finish();
			break;
		case R.id.mSubmitted:// 提交
			// This dialog gets a null listener for its button. The submit-and-share dialog below
			// passes a listener that only shows a toast.
			DialogUtil.showDefaultDialog(UserEvaluationBaskActivity.this, R.drawable.icon_144, "恭喜你提交成功", "我知道了", null);
			break;
		case R.id.mSubmitted_bask://提交与晒单
			DialogUtil.showDefaultDialog(this, R.drawable.icon_144, "提交成功", "查看晒单", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtil.showToast(getApplicationContext(), "点击了与晒单");
				}
			});
			break;
		default:
			break;
		}
	}

	
	/**
	 * Receives row actions from ModelOrderAdapter, with arg1 choosing the action. For 4 and 5, obj
	 * is a Bundle whose modelNum, modelTotalPrice and modelType are shown in a toast. Other codes
	 * are ignored.
	 */
	TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskObject(Message msg) {
			switch (msg.arg1) {
			case 4:// 添加到购物车，
				Bundle bdlShopAdd = (Bundle) msg.obj;
				ToastUtil.showToast(UserEvaluationBaskActivity.this, "添加到购物车，数量为："+bdlShopAdd.getInt("modelNum")+",总价为："+bdlShopAdd.getDouble("modelTotalPrice")+",类型是："+bdlShopAdd.getInt("modelType"));
				break;
			case 5:// 立即下单
				Bundle bdlPay = (Bundle) msg.obj;
				ToastUtil.showToast(UserEvaluationBaskActivity.this, "立即下单，数量为："+bdlPay.getInt("modelNum")+",总价为："+bdlPay.getDouble("modelTotalPrice")+",类型是："+bdlPay.getInt("modelType"));
				break;
			case 6:// 模型图片的点击
				ToastUtil.showToast(UserEvaluationBaskActivity.this, "点击了模型图片");
				break;
			default:
				break;
			}
		}

	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard, then keeps the default handling.
		KeyBoardUtils.closeKeybord(mBask_edit,getApplicationContext());
		return super.onTouchEvent(event);
	}
}
