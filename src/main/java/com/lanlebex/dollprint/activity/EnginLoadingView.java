/*
 * Shows a spinning progress icon while the model engine starts. When the engine reports it has
 * booted, this view stops the spinner and starts ModelEnginActivity again, passing along the
 * parent's view ID, creation ID, head ID and show type, so the requested screen takes over. Back
 * switches the native state and opens TakePictureAct.
 */
package com.lanlebex.dollprint.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.dollprint.R;
import com.weldaria.cocos2dx.nativeclass.CocosNativeCourier;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.ModelDialogRoundProgressBar;

public class EnginLoadingView implements ModelEnginActivity.IModelView {
	
	private final String TAG = "EnginLoadingView";
	private ModelEnginActivity mParentActivity;
	private View mParentView;
	private ModelDialogRoundProgressBar mProgress = null;

	/**
	 * The parent activity serves both as the context for inflation and as the source of the extras
	 * forwarded on boot.
	 */
	public EnginLoadingView(ModelEnginActivity parent) {
		mParentActivity = parent;
		LayoutInflater inf = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mParentView = inf.inflate(R.layout.view_engin_load, null);
		initView(mParentView);
	}
	
	@Override
	public void attachContentView(ViewGroup mainLayout) {
		mainLayout.addView(mParentView);
	}

	@Override
	public void onEnginBootSucess() {
		Utils.LOGD(TAG, "onEnginBootSucess");
		if (mProgress != null) {
			mProgress.stopTurnArround();
			Utils.LOGD(TAG, "关闭转圈");
		}
		
		Intent i =  new Intent(mParentActivity, ModelEnginActivity.class);
		i.putExtra("VIEW_ID", mParentActivity.getViewID());
		i.putExtra("CREATION_ID", mParentActivity.getCreationID());
		i.putExtra("HEAD_ID", mParentActivity.getHeadID());
		i.putExtra("SHOW_TYPE", mParentActivity.getShowType());
		mParentActivity.startActivity(i);
	}

	private void initView(View view) {
		// The spinner starts at construction with its text hidden, and stops only when
		// onEnginBootSucess runs.
		mProgress = (ModelDialogRoundProgressBar) view.findViewById(R.id.bar_roundProgressBar_id);
		mProgress.displayTextProgress(false);
		mProgress.setOrignalImage(R.drawable.icon_512);
		mProgress.startTurnArround();
	}

	@Override
	public void enterSingleMode(int position) {
		
	}

	@Override
	public void onTakePic() {
	}

	@Override
	public void onBackPressed() {
		CocosNativeCourier.getInstance(mParentActivity, null).nativeChangeState(20);
		Common.JumpActivity(mParentActivity, TakePictureAct.class, false);
	}

	@Override
	public void onModelLoaded() {
		
	}

	@Override
	public void onExitWindows() {
		
	}

	@Override
	public void dateInsertSuccess() {
		Common.dismissWheelDialog();
	}

	@Override
	public void onClicked() {
		
	}
}
