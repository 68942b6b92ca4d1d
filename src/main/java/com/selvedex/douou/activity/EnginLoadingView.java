/*
 * Shows a spinning progress image while the model engine boots. On boot success it stops the
 * spinner and restarts ModelEnginActivity with the parent's view ID, creation ID, head ID and show
 * type, so the screen is rebuilt for that view. Back goes to the take-picture screen, and most
 * other callbacks do nothing.
 */
package com.selvedex.douou.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.TakePictureAct;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.ModelDialogRoundProgressBar;

public class EnginLoadingView  implements ModelEnginActivity.IModelView{

	private final String 		TAG 				= "EnginLoadingView";
	
	private ModelEnginActivity 		mParentActivity 	= null;
	private View 				mParentView 		= null;
	
	private ModelDialogRoundProgressBar mProgress = null;
	
	public EnginLoadingView(ModelEnginActivity  mainActivity) 
	{
		mParentActivity = mainActivity;
		
		LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mParentView  = inflater.inflate(R.layout.view_engin_load, null);
		
		initView(mParentView);
	}

	@Override
	public void attachContentView(ViewGroup mainLayout)
	{
		mainLayout.addView(mParentView);
	}

	@Override
	public void onEnginBootSucess() 
	{
		Utils.LOGD(TAG, "onEnginBootSucess");
		if (mProgress != null)
		{
			mProgress.stopTurnArround();
			Utils.LOGD(TAG, "关闭转圈");
		}
		
		// Every extra is copied from the parent activity, so the new launch carries the same
		// values the parent holds.
		Intent i = new Intent(mParentActivity, ModelEnginActivity.class);
		i.putExtra("VIEW_ID", 		mParentActivity.getViewID());
		i.putExtra("CREATION_ID", 	mParentActivity.getCreationID());
		i.putExtra("HEAD_ID", mParentActivity.getHeadID());
		i.putExtra("SHOW_TYPE", mParentActivity.getShowType());
		mParentActivity.startActivity(i);
	}

 
	
	@Override
	public void enterSingleMode(int postion)
	{
		
	}

	private void initView(View view) 
	{
		// The spinner starts as soon as the view is built, with text progress hidden and icon_512
		// as its image, and keeps turning until onEnginBootSucess stops it.
		mProgress = (ModelDialogRoundProgressBar) view.findViewById(R.id.bar_roundProgressBar_id);
		mProgress.displayTextProgress(false);
		mProgress.setOrignalImage(R.drawable.icon_512); 
		mProgress.startTurnArround();
	}

	@Override
	public void onTakePic() 
	{
		
	}

	@Override
	public void onBackPressed()
	{
		Common.JumpActivity(mParentActivity, TakePictureAct.class, false);
	}

	@Override
	public void onModelLoaded() 
	{
		
	}

	@Override
	public void dateInsertSuccess() {
		// Dismisses the shared wheel dialog, which this view never shows itself.
		Common.dismissWheelDialog();
	}

	@Override
	public void onClicked() {
		
	}

	@Override
	public void onExitWindows()
	{
	}


}
