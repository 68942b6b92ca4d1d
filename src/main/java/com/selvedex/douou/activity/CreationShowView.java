/*
 * Presents one saved creation inside the model engine screen. The constructor inflates the layout,
 * wires the buttons and layouts to onClick and loads the creation record from the database by ID.
 * When the engine reports boot, the courier is asked to render that creation; onModelLoaded then
 * closes the busy wheel and may show a one-time guide. Taps toggle favourite, delete, edit, share
 * or print, and most of them restart ModelEnginActivity with a VIEW_ID plus either the creation ID
 * or the show type. Printing fetches a price on a worker thread before opening material selection.
 */
package com.selvedex.douou.activity;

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
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.MaterialSelectPopWindow;
import com.lanlebex.dollprint.activity.TakePictureAct;
import com.lanlebex.dollprint.utils.AndroidCocosConnectUtil;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.ServerInterfaceDateUtils;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.selvedex.nativeclass.CocosCourier;
import com.selvedex.nativeclass.DbTabCreation;

import java.util.ArrayList;

public class CreationShowView implements  ModelEnginActivity.IModelView,View.OnClickListener
{
	private final String TAG = "CreationShowView";

	public static final int TYPE_SHOW_RECENT 	= 1;
	public static final int TYPE_SHOW_FAVORITE 	= 2;
	/**
	 * Defaults to recent and is sent back as SHOW_TYPE whenever this view restarts
	 * ModelEnginActivity with VIEW_ID 1002, which happens after a delete, or on back when
	 * isBackCreatLib is set.
	 */
	private int 		mShowType				= TYPE_SHOW_RECENT;
	
	private String 		mCreationID				= null;
	/**
	 * Stays null when the database lookup fails; the handlers that read it check for null first,
	 * while print reads the courier's current model instead.
	 */
	private DbTabCreation mCreation				= null;
	/**
	 * Picks the back target in onBackPressed: the home page when false, ModelEnginActivity with
	 * VIEW_ID 1002 when true.
	 */
	private boolean 	isBackCreatLib			= false;
	
	/**
	 * Set when print is tapped and cleared only by popMaterialSelectWindows once the login flag is
	 * seen; exposed through need2PopMaterialSelect.
	 */
	private boolean 	mNeed2PopMaterialSelect = false;
	
	private boolean 	isRecording				= false;
	
	
	private Context 	mContext 			= null;
	private View 		mParentView 		= null;
	private TextView 	mTvTitle			= null;
	private LinearLayout mLLayoutBack		= null;
	private ImageView 	mImageBack			= null;
	private LinearLayout mLLayoutFavor		= null;
	private ImageView 	mImageFavor			= null;
	private Button 		mBtnSetShare		= null;
	private Button 		mBtnDel				= null;
	private Button 		mBtnEdit			= null;
	private Button 		mBtnPrint			= null;
	
	/**
	 * Shared instance from getInstance, used to render the creation, to read the current model for
	 * pricing, and to switch video recording off.
	 */
	CocosCourier 	courier;
	public CreationShowView(Context 	context, String  creationID, int showType, boolean isBackCreatlib)
	{
		Utils.LOGD(getClass(), "CreationShowView");
		mShowType 		= showType;
		isBackCreatLib	= isBackCreatlib;
		mContext 		= context;
		mCreationID 	= creationID;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mParentView  	= inflater.inflate(R.layout.view_creation_show, null);
		initView(mParentView);
		
		courier = CocosCourier.getInstance(mContext, null);
		
		// Loaded after initView so the favourite icon and title views already exist when the
		// record is applied to them.
		mCreation = AppDBOperate.getDBCreation(mContext, mCreationID);
		if (mCreation == null)
		{
			ToastUtil.showToast(context,"哎哟，我的数据出错了，看不到自己了！");
		} 
		else
		{
			if (mCreation.isFavor())
			{
				mImageFavor.setSelected(true);
			}
			AppDBOperate.DBCreationDump(mCreation);
			mTvTitle.setText(mCreation.getCreationName());
		}
		
	}
	
	public boolean need2PopMaterialSelect()
	{
		return mNeed2PopMaterialSelect;
	}
	
	/**
	 * Reruns material selection only when MaterialSelectPopWindow's static login flag is set. Both
	 * that flag and mNeed2PopMaterialSelect are reset first, so a second call does nothing until
	 * the flag is set again.
	 */
	public void popMaterialSelectWindows()
	{
		//返回：判断是否正常登入 并且是需要弹出材料选择
		if (MaterialSelectPopWindow.is_click_login_success)
		{
			mNeed2PopMaterialSelect= false;
			MaterialSelectPopWindow.is_click_login_success = false;
			popMaterialSelect();
		} 
	}
	
	public void popMaterialSelect()
	{
		Common.showWheelDialog(mContext);
		// The price request runs off the UI thread. An empty result leaves the model unchanged and
		// opens no window, but the wheel is dismissed either way.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String model_height_price = ServerInterfaceDateUtils.getModelPrice(mContext,
						                                                 courier.getCurrentModel().getBody_model_id());
				if(!ToolUtil.isEmpty(model_height_price)){
					courier.getCurrentModel().setModel_HeiAndPri(model_height_price);
					Common.JumpActivity(mContext, MaterialSelectPopWindow.class, false);
				}
				Common.dismissWheelDialog();
			}
		}).start();
	}
	
	@Override
	public void attachContentView(ViewGroup view)
	{
		view.addView(mParentView);
	}

	
	public String getCreationID()
	{
		return mCreationID;
	}


	@Override
	public void onEnginBootSucess()
	{
		Utils.LOGD(TAG, "onEnginBootSucess");
		// The wheel shown here stays up until onModelLoaded or dateInsertSuccess dismisses it;
		// with no creation, only the toast is added.
		Common.showWheelDialog(mContext);
		if (mCreation == null)
		{
			ToastUtil.showToast(mContext,"哎哟，我的数据出错了，看不到自己了！");
		} 
		else
		{
			courier.showModle(mCreation,null);
		}
	}

	@Override
	public void enterSingleMode(int postion)
	{

		
	}

	public void enterGridSingleMode(ArrayList<DbTabCreation> mDbCreatAllList, int postion)
	{
		
	}
	
	private void initView(View  view)
	{
		mLLayoutBack = (LinearLayout) view.findViewById(R.id.llayout_dolls_back_id);
		mLLayoutBack.setOnClickListener(this);
		mLLayoutFavor = (LinearLayout) view.findViewById(R.id.llayout_dolls_favor_id);
		mLLayoutFavor.setOnClickListener(this);
		
		mImageBack = (ImageView) view.findViewById(R.id.btn_dolls_back_id);
		mImageBack.setOnClickListener(this);
		mImageFavor = (ImageView) view.findViewById(R.id.btn_dolls_favor_id);
		mImageFavor.setOnClickListener(this);
		
		mBtnSetShare = (Button) view.findViewById(R.id.btn_share_id);
		mBtnSetShare.setOnClickListener(this);
		
		mBtnDel =(Button) view.findViewById(R.id.btn_ChangeDelete_id);
		mBtnDel.setOnClickListener(this);
		
		mBtnEdit=(Button) view.findViewById(R.id.btn_ChangeEdit_id);
		mBtnEdit.setOnClickListener(this);
		
		mBtnPrint =(Button) view.findViewById(R.id.btn_ChangePrint_id);
		mBtnPrint.setOnClickListener(this);
		
		mTvTitle = (TextView) view.findViewById(R.id.tv_dolls_title_id);
	}

	@Override
	public void onClick(View v) 
	{
		// Back and favourite each respond to both the layout and its icon.
		if (v == mLLayoutBack || v == mImageBack)
		{
			onBackPressed();
		}
		else if (v == mLLayoutFavor || v == mImageFavor)
		{
			Utils.LOGD(TAG, "点击收藏");
			if (mCreation != null)
			{
				if (mCreation.isFavor())
				{
					// The favourite state is flipped in memory and on the icon first, and
					// setFavorite then receives the updated record.
					mCreation.setFavor(false);
					mImageFavor.setSelected(false);
					ToastUtil.showToast(mContext, "取消收藏");
				} 
				else
				{
					mCreation.setFavor(true);
					mImageFavor.setSelected(true);
					ToastUtil.showToast(mContext, "收藏成功");
				}
				AndroidCocosConnectUtil.setFavorite(mContext,mCreation);
			}
			
		}else if (v == mBtnDel)
		{
			Utils.LOGD(TAG, "点击删除");
			DialogUtil.showDeleteModelDialog(mContext,new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mCreation != null){
						AndroidCocosConnectUtil.deleteModel(mContext, mCreation, true);
						// A head ID of "-1" returns right after deleting, so the dialog stays open
						// and nothing navigates; getHeadID must not be null here.
						if(mCreation.getHeadID().equals("-1")){
							return;
						}
					}
					DialogUtil.closeDefaultDialog();
					// Without a creation, or after any other delete, the dialog closes and
					// ModelEnginActivity restarts with VIEW_ID 1002 and the current show type.
					Intent i = new Intent(mContext, ModelEnginActivity.class);
					i.putExtra("VIEW_ID", 1002);
					i.putExtra("SHOW_TYPE", mShowType);
					mContext.startActivity(i);
					
				}
			});
			
		}else if (v == mBtnEdit)
		{
			Utils.LOGD(TAG, "点击编辑");
			// Disabled so a repeated tap cannot start a second edit screen. It is never re-enabled
			// here, which relies on this view being replaced. Does nothing when mCreation is null.
			if (mCreation == null)
			{
				return;
			}
			mBtnEdit.setClickable(false);
			Intent i = new Intent(mContext, ModelEnginActivity.class);
			i.putExtra("VIEW_ID", 1003);
			i.putExtra("CREATION_ID", String.valueOf(mCreation.getId()));
			mContext.startActivity(i);
		} 
		else if (v == mBtnSetShare)
		{
			// Clears the static save flag before opening VIEW_ID 1006. Unlike edit, this passes
			// the constructor's creation ID string rather than the loaded record's getId, so it
			// does not depend on mCreation.
			ModelEnginActivity.isSaveCreation = false;
			Bundle bdl = new Bundle();
			bdl.putInt("VIEW_ID", 1006);
			bdl.putString("CREATION_ID", mCreationID);
			
			Common.JumpActivity(mContext, ModelEnginActivity.class, bdl);
		}
		else if (v == mBtnPrint)
		{
			Utils.LOGD(TAG, "点击打印");
			// Marks material selection as pending before the price request starts.
			mNeed2PopMaterialSelect = true;
			popMaterialSelect();
		}
	}
	
	
	@Override
	public void onTakePic()
	{
		Common.JumpActivity(mContext, TakePictureAct.class, false);
	}
	
	@Override
	public void onBackPressed()
	{
		Utils.LOGD(TAG,"点击返回");
		if (!isBackCreatLib)
		{		
			Common.JumpActivity(mContext, HomePageAct.class,false);
		}else
		{
			Intent i = new Intent(mContext, ModelEnginActivity.class);
			i.putExtra("VIEW_ID", 1002);
			i.putExtra("SHOW_TYPE", mShowType);
			mContext.startActivity(i);
		}
	}

	@Override
	public void onModelLoaded() {
		Common.dismissWheelDialog();
		// The guide appears only while the isSingleGuid preference is false. The flag is set right
		// after showing, so the guide appears at most once even if it is closed with the back key.
		if (!Common.getSPBoolean(mContext, "isSingleGuid")){
			tipDialog = new AlertDialog.Builder(mContext).create();
			// show() comes before setContentView so the custom layout replaces the AlertDialog's
			// built-in content and the findViewById below can find dismiss_Single_Area.
			tipDialog.show();
			tipDialog.setContentView(R.layout.single_model_guid);
			Common.setSPBoolean(mContext, "isSingleGuid", true);
			tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.cancel();
					}
					// Returning false leaves the key event unconsumed, even after the back key
					// cancels the dialog.
					return false;
				}
			});

			LinearLayout dismiss = (LinearLayout) tipDialog.findViewById(R.id.dismiss_Single_Area);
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

	/**
	 * Holds the guide dialog created in onModelLoaded; it stays null if the guide was already
	 * seen, which onClicked checks.
	 */
	AlertDialog tipDialog;

	@Override
	public void onClicked() {
		// Closes the guide only while it is showing; otherwise this does nothing.
		if (tipDialog!=null&&tipDialog.isShowing()){
			tipDialog.cancel();
		}
	}

	@Override
	public void onExitWindows()
	{
		
		// Passes false to recordVideo on the shared courier when the window exits.
		courier.recordVideo(false);
	}
}
