/*
 * Shows one saved creation as a screen inside ModelEnginActivity, with buttons for back, share,
 * favorite, delete, edit and print. Nothing is loaded until onEnginBootSucess, which reads the
 * creation record from the app database, fills the title and favorite state, and asks the shared
 * CocosNativeCourier to display it. The wheel dialog opened there is closed in onModelLoaded,
 * which also shows a one-time guide dialog. Share, edit, delete and back each start
 * ModelEnginActivity again with a different VIEW_ID extra. Print fetches the model price on a
 * worker thread before opening MaterialSelectPopWindow.
 */
package com.lanlebex.dollprint.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.weldaria.cocos2dx.nativeclass.CocosNativeCourier;
import com.weldaria.cocos2dx.nativeclass.DbTabCreation;
import com.lanlebex.dollprint.utils.AndroidCocosConnectUtil;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.ServerInterfaceDateUtils;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;

import java.util.ArrayList;

public class CreationShowView implements ModelEnginActivity.IModelView, View.OnClickListener {

	/**
	 * Possible values of mShowType; the chosen value is sent back as the SHOW_TYPE extra whenever
	 * this view returns with VIEW_ID 1002.
	 */
	public static final int TYPE_SHOW_RECENT = 1;
	public static final int TYPE_SHOW_FAVORITE = 2;

	private final String TAG = "CreationShowView"; 
	private View mParentView;
	private Context mContext;
	private ImageView mImageBack;
	private ImageView mImageShare;
	private LinearLayout mLLayoutBack;
	private LinearLayout mLLayoutShare;
	private Button mBtnSetFavor;
	private Button mBtnDel;
	private Button mBtnEdit;
	private Button mBtnPrint;
	private String mCreationID;
	private TextView mTvTitle;
	private int	mShowType = TYPE_SHOW_RECENT;
	/**
	 * Chooses where backCheck goes: HomePageAct when false, ModelEnginActivity with VIEW_ID 1002
	 * when true.
	 */
	private boolean isBackCreatLib = false;
	/**
	 * Null until onEnginBootSucess loads it, and still null if the database lookup fails, so every
	 * click handler that uses it checks for null first.
	 */
	private DbTabCreation mCreation;
	/**
	 * Set by the print button and read through need2PopMaterialSelect; only
	 * popMaterialSelectWindows clears it.
	 */
	private boolean  mNeed2PopMaterialSelect = false;
	CocosNativeCourier cc ;
	// 提示
	AlertDialog  tipDialog;


	/**
	 * The layout is inflated with no parent, because attachContentView adds it to the activity's
	 * container later.
	 */
	public CreationShowView(Context context, String creationID, int showType, boolean isBackCreatlib) {
		Utils.LOGD(getClass(), "CreationShowView");
		mShowType = showType;
		isBackCreatLib = isBackCreatlib;
		mContext = context;
		mCreationID = creationID;
		LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mParentView = inf.inflate(R.layout.view_creation_show, null);
		initView(mParentView);
		cc = CocosNativeCourier.getInstance(mContext, null);
	}

	
	public boolean need2PopMaterialSelect(){
		return  mNeed2PopMaterialSelect;
	}
	
	/**
	 * Opens the material window only when MaterialSelectPopWindow's static login flag is set. Both
	 * flags are cleared before popping, so a repeated call does nothing until the flag is set
	 * again.
	 */
	public void popMaterialSelectWindows(){
		if(MaterialSelectPopWindow.is_click_login_success){
			mNeed2PopMaterialSelect = false;
			MaterialSelectPopWindow.is_click_login_success = false;
			popMaterialSelect();
		}
	}
	
	/**
	 * 获取当前模型的价格后打开材质选择界面
	 */
	public void popMaterialSelect() {
		Common.showWheelDialog(mContext);
		// If the price comes back empty, the material window is not opened, but the wheel dialog
		// is still dismissed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String model_height_price = ServerInterfaceDateUtils.getModelPrice(mContext,cc.getCurrentModle().getBody_model_id());//获取数据
				if (!ToolUtil.isEmpty(model_height_price)) {	
					// The price is stored on the courier's current model before the jump to
					// MaterialSelectPopWindow.
					cc.getCurrentModle().setModel_HeiAndPri(model_height_price);
					Common.JumpActivity(mContext, MaterialSelectPopWindow.class, false);
				}
				Common.dismissWheelDialog();
			}
		}).start();
	}
 


	@Override
	public void attachContentView(ViewGroup view) {
		view.addView(mParentView);
	}

	public String getCreationID() {
		return mCreationID;
	}

	@Override
	public void onEnginBootSucess() {
		Utils.LOGD(TAG, "onEnginBootSucess");
		// Stays visible until onModelLoaded or dateInsertSuccess dismisses it.
		Common.showWheelDialog(mContext);
		cc.nativeChangeState(7);
		mCreation = AppDBOperate.getDBCreation(mContext, mCreationID);
		if (mCreation == null) {
			ToastUtil.showToast(mContext, "哎哟，我的数据出错了，看不到自己了！");
		} else {
			// The button is only ever set to selected here, so an unfavored creation keeps the
			// button's default state.
			if (mCreation.isFavor()) {
				mBtnSetFavor.setSelected(true);
			}
			mTvTitle.setText(mCreation.getCreationName());
			cc.showModel(mCreation, 60943);
		}
	}

	@Override
	public void enterSingleMode(int postion) {
		
	}
	
	public void enterGridSingleMode(ArrayList<DbTabCreation> mDbCreatAllList,int postion) {

	}
	
	private void initView(View view) {
		mLLayoutBack = (LinearLayout) view
				.findViewById(R.id.llayout_dolls_back_id);
		mLLayoutBack.setOnClickListener(this);
		mLLayoutShare = (LinearLayout) view
				.findViewById(R.id.llayout_dolls_share_id);
		mLLayoutShare.setOnClickListener(this);
		mImageBack = (ImageView) view.findViewById(R.id.btn_dolls_back_id);
		mImageBack.setOnClickListener(this);
		mImageShare = (ImageView) view.findViewById(R.id.btn_dolls_share_id);
		mImageShare.setOnClickListener(this);
		mBtnSetFavor = (Button) view
				.findViewById(R.id.btn_ChangeFavor_id);
		mBtnSetFavor.setOnClickListener(this);
		mBtnDel = (Button) view
				.findViewById(R.id.btn_ChangeDelete_id);
		mBtnDel.setOnClickListener(this);
		mBtnEdit = (Button) view
				.findViewById(R.id.btn_ChangeEdit_id);
		mBtnEdit.setOnClickListener(this);
		mBtnPrint = (Button) view
				.findViewById(R.id.btn_ChangePrint_id);
		mBtnPrint.setOnClickListener(this);
		mTvTitle = (TextView) view.findViewById(R.id.tv_dolls_title_id);
	}

	@Override
	public void onClick(View v) {
		if (v == mLLayoutBack || v == mImageBack) {
			backCheck();
		} else if (v == mLLayoutShare || v == mImageShare) {
			// Shares by the ID passed to the constructor, while edit uses the database ID of the
			// loaded record.
			Bundle bdl = new Bundle();
			bdl.putInt("VIEW_ID", 1006);
			bdl.putString("CREATION_ID", mCreationID);
			Common.JumpActivity(mContext, ModelEnginActivity.class, bdl);
		} else if (v == mBtnDel) {
			Utils.LOGD(TAG, "点击删除");
			// After deleting, a creation whose head ID is "-1" returns early, leaving the dialog
			// open and not navigating. In every other case, including when mCreation is null, the
			// dialog closes and the list is reopened with VIEW_ID 1002.
			DialogUtil.showDeleteModelDialog(mContext,  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCreation != null) {
						AndroidCocosConnectUtil.deleteModel(mContext,
								mCreation, true);
						if (mCreation.getHeadID().equals("-1")) {
							return;
						}
					}

					DialogUtil.closeDefaultDialog();
					Intent i = new Intent(mContext,ModelEnginActivity.class);
					i.putExtra("VIEW_ID", 1002);
					i.putExtra("SHOW_TYPE", mShowType);
					mContext.startActivity(i);
				}
			});
		} else if (v == mBtnEdit) {
			Utils.LOGD(TAG, "点击编辑");
			if (mCreation == null) {
				return;
			}
			// Blocks repeated taps from starting the edit screen more than once.
			mBtnEdit.setClickable(false);
			Intent i = new Intent(mContext, ModelEnginActivity.class);
			i.putExtra("VIEW_ID", 1003);
			// mCreation is known to be loaded at this point.
			i.putExtra("CREATION_ID",
					String.valueOf(mCreation.getId()));
			mContext.startActivity(i);
		} else if (v == mBtnSetFavor) {
			Utils.LOGD(TAG, "点击收藏");
			if (mCreation != null) {
				// Flips the record and the button together, then stores the new state through
				// AndroidCocosConnectUtil.
				if (mCreation.isFavor()) {
					mCreation.setFavor(false);
					mBtnSetFavor.setSelected(false);
				} else {
					mCreation.setFavor(true);
					mBtnSetFavor.setSelected(true);
				}
				AndroidCocosConnectUtil.setFavorite(mContext, mCreation);
			}
		} else if (v == mBtnPrint) {
			Utils.LOGD(TAG, "点击打印");
			// The flag stays set after popMaterialSelect runs.
			mNeed2PopMaterialSelect = true;
			popMaterialSelect();
		}
	}

	@Override
	public void onTakePic() {
		CocosNativeCourier.getInstance(mContext, null).nativeChangeState(20);
		Common.JumpActivity(mContext, TakePictureAct.class, false);
	}

	@Override
	public void onBackPressed() {
		backCheck();
	}

	public void backCheck() {
		Utils.LOGD(TAG, "点击返回");
		if (!isBackCreatLib) {
			Common.JumpActivity(mContext, HomePageAct.class, false);
		} else {
			Intent i = new Intent(mContext, ModelEnginActivity.class);
			i.putExtra("VIEW_ID", 1002);
			i.putExtra("SHOW_TYPE", mShowType);
			mContext.startActivity(i);
		}
	}


	@Override
	public void onExitWindows() {
		
	}

	/**
	 * Ends the wait started in onEnginBootSucess. The guide is shown only while the isSingleGuid
	 * preference is false, and that preference is written as true at once, so later loads skip the
	 * guide.
	 */
	@Override
	public void onModelLoaded() {
		Common.dismissWheelDialog();
		if (!Common.getSPBoolean(mContext,"isSingleGuid")) {
		tipDialog = new AlertDialog.Builder(mContext).create();
		tipDialog.show();
		
		// Called after show() because AlertDialog installs its own layout when first shown, which
		// would replace a content view set earlier.
		tipDialog.setContentView(R.layout.single_model_guid);
		Common.setSPBoolean(mContext,"isSingleGuid",true);
		tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
				}
				// Returning false lets the back key go on to the dialog's default handling after
				// the cancel.
				return false;
			}
		});

		LinearLayout  dismiss = (LinearLayout) tipDialog.findViewById(R.id.dismiss_Single_Area);
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.cancel();
			}
		});
		}
	}

	@Override
	public void dateInsertSuccess() {
		Common.dismissWheelDialog();
	}

	@Override
	public void onClicked() {
		// Any click reported by the activity closes the guide if it is open.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.cancel();
		}
	}
}
