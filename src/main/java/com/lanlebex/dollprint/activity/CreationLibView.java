/*
 * Shows a user's saved doll creations inside ModelEnginActivity, either as an engine-rendered
 * recent or favorite list or as a two-column grid of every recent creation. The static ENGIN_MODE
 * and mDollsPosition are shared across instances: 0 is the multi-doll view and 1 is the
 * single-doll view, which enterSingleMode opens for one entry of mCreationList. The engine lists
 * are loaded only once onEnginBootSucess runs. Most navigation (back, delete, grid taps) restarts
 * ModelEnginActivity with a VIEW_ID extra rather than changing this view in place. The host reads
 * need2Update and need2PopMaterialSelect to decide what to do when it returns.
 */
package com.lanlebex.dollprint.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.weldaria.cocos2dx.nativeclass.CocosNativeCourier;
import com.weldaria.cocos2dx.nativeclass.DbTabCreation;
import com.lanlebex.dollprint.adapter.DollsGridViewAdapter;
import com.lanlebex.dollprint.utils.AndroidCocosConnectUtil;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.ServerInterfaceDateUtils;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;

import java.util.ArrayList;

public class CreationLibView implements ModelEnginActivity.IModelView, View.OnClickListener{
	private final String TAG = "CreationLibView";
	
	/**
	 * Static, so the host activity and later instances see the current mode; every constructor
	 * call resets it to 0.
	 */
	public static int ENGIN_MODE = 0;	//0:多人显示模式  1：单人显示模式
	/**
	 * Index into mCreationList of the selected doll, shared statically; it is passed to
	 * nativeSetAutoLocNum whenever a list is loaded, and a tab switch resets it to 0.
	 */
	public static int mDollsPosition = 0;
	public static final int TYPE_SHOW_RECENT = 1;   /*最近使用库和收藏库标志*/
	public static final int TYPE_SHOW_FAVORITE = 2;
	/**
	 * Only TYPE_SHOW_RECENT is tested explicitly; any other value takes the favorite branches.
	 */
	private int mShowType = TYPE_SHOW_RECENT;
	/**
	 * True while the grid overlay is open in multi mode; the list button toggles it and back
	 * clears it.
	 */
	private boolean isOpen_MUTI_LIST = false;
	/**
	 * Set when print is tapped; cleared only by popMaterialSelectWindows after a successful login
	 * click.
	 */
	private boolean mNeed2PopMaterialSelect = false;
	/**
	 * Reported through need2Update: set true on back and delete, false before taking a picture or
	 * sharing.
	 */
	private boolean mNeed2Update = true;
	
	private ImageView  mImageBack,mImageList;
	private TextView   mTvTitle;
	private LinearLayout mControlPannel;
	private LinearLayout mRecentFavorPannel;
	private LinearLayout mLLayoutBack,mLLayoutList;
	private Button mBtnFavor,mBtnRecent,mBtnSetFavor,mBtnDel,mBtnEdit,mBtnPrint;
	private GridView mGvListShow;
	private RelativeLayout mLayout_Gridview;
	private DollsGridViewAdapter dollsGridAdapter;
	private Context mContext;
	/**
	 * Full recent list shown in the grid; the item click listener indexes into whatever this field
	 * holds at tap time.
	 */
	ArrayList<DbTabCreation> mDbCreatAllList;
	/**
	 * List last handed to the engine; mDollsPosition and enterSingleMode positions index into it.
	 * It stays null until showRecentCreation or showFavorCreation runs.
	 */
	private ArrayList<DbTabCreation> mCreationList;
	private View mParentView;
	CocosNativeCourier cc;
	/**
	 * Holds whichever one-time guide dialog was shown last, so onClicked can cancel it.
	 */
	AlertDialog tipDialog;
	
	/**
	 * Inflates and binds the views, then fills the grid at once; the engine lists wait for
	 * onEnginBootSucess.
	 */
	public CreationLibView(Context context,int showType) {
		Utils.LOGD(this.getClass(), "CreationLibView");
		mShowType = showType;
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mParentView = inflater.inflate(R.layout.view_muti_doll, null);
		initView(mParentView);
		cc = CocosNativeCourier.getInstance(mContext,null);
		initDollsGrid(mParentView);
		ENGIN_MODE = 0; //默认显示为多人显示界面
	}
	
	public boolean need2PopMaterialSelect()
	{
		return mNeed2PopMaterialSelect;
	}
	
	/**
	 * Consumes both flags before popping, so a second call after the same login does not open the
	 * window again.
	 */
	public void popMaterialSelectWindows()
	{
		//是否登录成功
		if (MaterialSelectPopWindow.is_click_login_success) {
			mNeed2PopMaterialSelect = false;
			MaterialSelectPopWindow.is_click_login_success = false;
			popMaterialSelect();
		}
	}
	
	/**
	 * Assumes a current model is already set on the CocosNativeCourier, as enterSingleMode does.
	 * The price is fetched on a background thread while the wheel dialog shows, and the dialog is
	 * dismissed whether or not the fetch succeeds.
	 */
	public void popMaterialSelect()
	{
		Common.showWheelDialog(mContext);
		//从网络获取模型价格和高度
		new Thread(new Runnable() {
			@Override
			public void run() {
				//从网络获取模型价格
				String model_height_price = ServerInterfaceDateUtils.
						getModelPrice(mContext, cc.getCurrentModle().getBody_model_id());
				
				// On an empty response the model is left unchanged and no material window opens.
				if (!ToolUtil.isEmpty(model_height_price)) {
					//设置model模型高度和价格
					cc.getCurrentModle().setModel_HeiAndPri(model_height_price);
					//确认材质弹出框
					Common.JumpActivity(mContext, MaterialSelectPopWindow.class, false);
				}
				Common.dismissWheelDialog();
			}
		}).start();
	}
	
	private void initDollsGrid(View view)
	{
		mLayout_Gridview = (RelativeLayout)view.findViewById(R.id.rlayout_gridview_id);
		mGvListShow = (GridView)view.findViewById(R.id.dolls_gridview_id);

		// If the context is not an Activity, width stays 0, the grid keeps its layout defaults,
		// and the adapter receives 0.
		int width = 0;
		if (mContext != null && mContext instanceof Activity) {
			int dividWidth = ((Activity)mContext).getResources().
					getDimensionPixelSize(R.dimen.dim_model_grid_item_width_values);
			// Three divider widths are subtracted before splitting into two columns, e.g. a 1080
			// px screen with a 20 px divider gives (1080 - 60) / 2 = 510 px per column.
			width = (int)((Common.getScreenWidth((Activity)mContext) - dividWidth * 3.0F)/2.0F);
			mGvListShow.setColumnWidth(width);
			mGvListShow.setNumColumns(2);
			mGvListShow.setHorizontalSpacing(dividWidth);
			mGvListShow.setVerticalSpacing(dividWidth);
		}
		dollsGridAdapter = new DollsGridViewAdapter(mContext, width);
		mGvListShow.setAdapter(dollsGridAdapter);
		
		mDbCreatAllList = (ArrayList<DbTabCreation>)AndroidCocosConnectUtil.getRecentAllUse(mContext);
		dollsGridAdapter.updateList(mDbCreatAllList);
		
		mGvListShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Clicks resolve against the list most recently loaded into the adapter;
				// initDoolsShowLayout replaces this field when it reloads the grid.
				enterGridSingleMode(mDbCreatAllList,position);
			}
		});
	}
	
	/*
	 //嵌入主界面的view需要调用
	 */
	@Override
	public void attachContentView(ViewGroup view) {
		// The inflated layout has no parent until the host calls this.
		view.addView(mParentView);
	}
	
	@Override
	public void onModelLoaded() {
		Common.dismissWheelDialog();
		// The guide shows once; the flag is saved right after showing so later loads skip it.
		if (!Common.getSPBoolean(mContext, "isMulGuid")) {
			tipDialog = new AlertDialog.Builder(mContext).create();
			tipDialog.show();
			// Content is set after show() because an AlertDialog installs its own content when
			// first shown, which would replace an earlier layout.
			tipDialog.setContentView(R.layout.mul_model_guid);
			Common.setSPBoolean(mContext, "isMulGuid", true);
			tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){  
					if(keyCode == event.KEYCODE_BACK){  
						dialog.cancel();  
					}  
					// Returning false lets the dialog's default key handling run as well.
					return false;  
				}
			});
			LinearLayout dismiss = (LinearLayout)tipDialog.findViewById(R.id.dismiss_Mul_Area);
			dismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.cancel();
				}
			});
		}
	}
	
	@Override
	public void onEnginBootSucess() 
	{
		Utils.LOGD("CreationLibView", "onEnginBootSucess");
		// Puts the engine in state 0, the same state the back paths request before reopening the
		// multi-doll view.
		cc.nativeChangeState(0);
		if(mShowType==TYPE_SHOW_RECENT) {
			showRecentCreation();
		}
		else {
			showFavorCreation();
		}
		// The wheel is shown only when there are models to load; onModelLoaded or
		// dateInsertSuccess dismisses it.
		if (mCreationList != null && mCreationList.size() > 0) {
			Common.showWheelDialog(mContext);			
		}
	}
	
	@Override
	public void onExitWindows() {}
	
	@Override
	public void enterSingleMode(int postion) 
	{
		Utils.LOGD("CreationLibView", "enterSingleMode");
		// postion must be a valid index into mCreationList; it is not bounds-checked here.
		ENGIN_MODE = 1;
		mDollsPosition = postion;
		//当前建模，需定位
		CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext, null);
		cc.setCurrentModle(mCreationList.get(mDollsPosition));
		mRecentFavorPannel.setVisibility(View.GONE);
		mControlPannel.setVisibility(View.VISIBLE);
		mTvTitle.setText(mCreationList.get(mDollsPosition).getCreationName());
		mImageList.setBackgroundResource(R.drawable.pic_share);
		//如果当前作品在收藏夹中，显示已收藏
		if(mCreationList.get(mDollsPosition).isFavor())
			mBtnSetFavor.setSelected(true);
		else
			mBtnSetFavor.setSelected(false);
		
		// Same one-time pattern as the multi-doll guide, under its own flag.
		if (!Common.getSPBoolean(mContext, "isSingleGuid")) {
			tipDialog = new AlertDialog.Builder(mContext).create();
			tipDialog.show();
			tipDialog.setContentView(R.layout.single_model_guid);
			Common.setSPBoolean(mContext, "isSingleGuid", true);
			tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){  
					if(keyCode == event.KEYCODE_BACK){  
						dialog.cancel();  
					}  
					return false;  
				}
			});
			LinearLayout dismiss = (LinearLayout)tipDialog.findViewById(R.id.dismiss_Single_Area);
			dismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.cancel();
				}
			});
		}
	}
	
	/**
	 * Leaves this view untouched and starts a new ModelEnginActivity for the tapped entry; the
	 * parameter shadows the field of the same name.
	 */
	public void enterGridSingleMode(ArrayList<DbTabCreation> mDbCreatAllList,int postion) 
	{
		Utils.LOGD("CreationLibView", "enterSingleMode");
		//唤醒creation设置，界面跳转到creation
		Intent i = new Intent(mContext,ModelEnginActivity.class);
		i.putExtra("VIEW_ID", 1005);
		i.putExtra("CREATION_ID", String.valueOf(mDbCreatAllList.get(postion).getId()));
		i.putExtra("SHOW_TYPE", mShowType);
		i.putExtra("isBackCreatlib", true);
		mContext.startActivity(i);
	}
	
	private void initView(View view)
	{
		mRecentFavorPannel = (LinearLayout)view.findViewById(R.id.llayout_dolls_control_panel2_id);
		mRecentFavorPannel.setVisibility(View.VISIBLE);
		mControlPannel = (LinearLayout)view.findViewById(R.id.llayout_dolls_control_panel1_id);
		mLLayoutBack = (LinearLayout)view.findViewById(R.id.llayout_dolls_back_id);
		mLLayoutBack.setOnClickListener(this);
		mLLayoutList = (LinearLayout)view.findViewById(R.id.llayout_dolls_list_id);
		mLLayoutList.setOnClickListener(this);
		mImageBack = (ImageView)view.findViewById(R.id.btn_dolls_back_id);
		mImageBack.setOnClickListener(this);
		mImageList = (ImageView)view.findViewById(R.id.btn_dolls_list_id);
		mImageList.setOnClickListener(this);
		mTvTitle = (TextView)view.findViewById(R.id.tv_dolls_title_id);
		mBtnFavor = (Button)view.findViewById(R.id.btn_favordolles_id);
		mBtnFavor.setOnClickListener(this);
		mBtnRecent = (Button)view.findViewById(R.id.btn_recentdolles_id);
		mBtnRecent.setOnClickListener(this);
		mBtnSetFavor = (Button)view.findViewById(R.id.btn_ChangeFavor_id);
		mBtnSetFavor.setOnClickListener(this);
		mBtnDel = (Button)view.findViewById(R.id.btn_ChangeDelete_id);
		mBtnDel.setOnClickListener(this);
		mBtnEdit = (Button)view.findViewById(R.id.btn_ChangeEdit_id);
		mBtnEdit.setOnClickListener(this);
		mBtnPrint = (Button)view.findViewById(R.id.btn_ChangePrint_id);
		mBtnPrint.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnDel) {
			Utils.LOGD(TAG, "点击删除");
			DialogUtil.showDeleteModelDialog(mContext, new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// The delete runs only when the position is in range; otherwise the handler
					// goes straight on to reopen the list.
					if (mCreationList != null && mDollsPosition < mCreationList.size()) {
						ArrayList<DbTabCreation> list = (ArrayList<DbTabCreation>)mCreationList;
						AndroidCocosConnectUtil.deleteModel(mContext, list,mDollsPosition);
						if(mCreationList.get(mDollsPosition).getHeadID().equals("-1"))
						{
							return;
						}
					}
					DialogUtil.closeDefaultDialog();
					// After a delete the view returns to multi mode and restarts the activity with
					// the current show type, so the list is reloaded.
					ENGIN_MODE = 0; //资产库中look模式
					mNeed2Update = true;
					Intent intent = new Intent(mContext, ModelEnginActivity.class);
					CocosNativeCourier cc = CocosNativeCourier.getInstance(mContext,null);
					cc.nativeChangeState(0);
					intent.putExtra("VIEW_ID", 1002);
					intent.putExtra("SHOW_TYPE",mShowType);
					mContext.startActivity(intent);
				}
			});
		} else if(v == mBtnEdit) {
			//跳转至设计界面
			Utils.LOGD(TAG, "点击编辑");
			// Blocks repeated taps while the activity starts; this class never makes the edit
			// button clickable again.
			mBtnEdit.setClickable(false);
			Intent i = new Intent(mContext,ModelEnginActivity.class);
			i.putExtra("VIEW_ID", 1003);
			i.putExtra("CREATION_ID", String.valueOf(mCreationList.get(mDollsPosition).getId()));
			mContext.startActivity(i);
		} else if(v == mBtnFavor) {
			//显示我的收藏    1代表最近使用库 2代表收藏库
			Utils.LOGD(TAG, "点击我的收藏");
			// Tapping the tab that is already active does nothing; a switch resets the position so
			// the engine locates the first doll of the new list.
			if(mShowType!=TYPE_SHOW_FAVORITE)
			{
				mShowType = TYPE_SHOW_FAVORITE;
				mDollsPosition = 0;
				showFavorCreation();
			}	
		} else if(v == mBtnPrint) {
			Utils.LOGD(TAG, "点击打印");
			mNeed2PopMaterialSelect = true;
			//确认材质弹出框
			popMaterialSelect();
		} else if(v == mBtnRecent) {
			//显示最近使用
			Utils.LOGD(TAG, "点击最近使用");
			if(mShowType!=TYPE_SHOW_RECENT)
			{
				mShowType = TYPE_SHOW_RECENT;
				mDollsPosition = 0;
				showRecentCreation();
			}	
		} else if(v == mBtnSetFavor) {
			//将作品加入收藏夹
			Utils.LOGD(TAG, "点击收藏");
			
			// Flips the flag on the in-memory entry and on the button, then persists it through
			// setFavorite with the same list and index.
			if (mCreationList != null && mDollsPosition < mCreationList.size()) {
				if(mCreationList.get(mDollsPosition).isFavor()) {
					//已经被收藏，则取消收藏
					mCreationList.get(mDollsPosition).setFavor(false);
					mBtnSetFavor.setSelected(false);
				} else {
					//还没被收藏
					 mCreationList.get(mDollsPosition).setFavor(true);
					 mBtnSetFavor.setSelected(true);
				}
				ArrayList<DbTabCreation> list = (ArrayList<DbTabCreation>)mCreationList;
				AndroidCocosConnectUtil.setFavorite(mContext,list,mDollsPosition);
			}
		} else if(v == mLLayoutBack || v == mImageBack) {
			Utils.LOGD(TAG, "点击返回");
			mNeed2Update = true;

			// In single mode back restarts the multi-doll view. In multi mode it first closes an
			// open grid, and otherwise goes home after engine state 20.
			if(ENGIN_MODE == 1) {
				Utils.LOGD(TAG, "返回多人偶界面");
				ENGIN_MODE = 0;
				Intent intent = new Intent(mContext, ModelEnginActivity.class);
				CocosNativeCourier.getInstance(mContext, null).nativeChangeState(0);
				intent.putExtra("VIEW_ID", 1002);
				intent.putExtra("SHOW_TYPE", mShowType);
				mContext.startActivity(intent);
			} else if (ENGIN_MODE == 0) {
				//多人偶时按下返回
				if (isOpen_MUTI_LIST)
				{
					isOpen_MUTI_LIST = false;
					initDoolsShowLayout();
				} else {
					CocosNativeCourier.getInstance(mContext, null).nativeChangeState(20);
					Utils.LOGD(TAG, "返回主界面");
					Intent intent = new Intent(mContext, HomePageAct.class);
					mContext.startActivity(intent);
				}
			}
		} else if (v == mLLayoutList || v == mImageList) {
			Utils.LOGD(TAG, "点击列表");
			// The grid toggles only in multi mode; in single mode initDoolsShowLayout takes the
			// share path instead.
			if (ENGIN_MODE == 0)
			{
				if (!isOpen_MUTI_LIST)
				{
					isOpen_MUTI_LIST = true;
				} else {
					isOpen_MUTI_LIST = false;
				}	
			}
			
			initDoolsShowLayout();
		}
	}
	
	/**
	 * Dispatches on ENGIN_MODE and isOpen_MUTI_LIST: an open grid reloads all recent creations, a
	 * closed grid re-runs the current engine list, and single mode opens sharing with VIEW_ID
	 * 1006.
	 */
	public void initDoolsShowLayout() {
		if (ENGIN_MODE == 0) 
		{
			if (isOpen_MUTI_LIST) 
			{
				//显示gridview
				Utils.LOGD(TAG, "开启gridview显示");
				mImageList.setBackgroundResource(R.drawable.img2_02);
				ArrayList<DbTabCreation> creationList = new ArrayList<DbTabCreation>();
				// Reloaded on every open so the grid and its click listener see the same, current
				// list.
				mDbCreatAllList = (ArrayList<DbTabCreation>)AndroidCocosConnectUtil.getRecentAllUse(mContext);
				mTvTitle.setText(mContext.getResources().getString(R.string.str_worklib_all_creat_value)
						+ "(" + mDbCreatAllList.size() + ")");
				dollsGridAdapter.updateList(mDbCreatAllList);
				mLayout_Gridview.setVisibility(View.VISIBLE);
			} else {
				//关闭gridview显示
				Utils.LOGD(TAG, "关闭gridview显示");
				mImageList.setBackgroundResource(R.drawable.img_dolls_list);
				mLayout_Gridview.setVisibility(View.GONE);
				if (mShowType == TYPE_SHOW_RECENT) {
					showRecentCreation();
				} else {
					showFavorCreation();
				}
			}
		} else if (ENGIN_MODE == 1){
			//单人偶模式下跳转到分享页面
			Utils.LOGD(TAG, "分享按钮点击事件");
			mNeed2Update = false;
			ModelEnginActivity.isSaveCreation = false;
			
			Bundle bdl = new Bundle();
			bdl.putInt("VIEW_ID", 1006);
			bdl.putString("CREATION_ID", ""+ mCreationList.get(mDollsPosition).getId());
			Common.JumpActivity(mContext, ModelEnginActivity.class, bdl);
		}
	}
	
	/**
	 * The title gets the count, e.g. three entries give "(3)" after the label. Both tabs stay
	 * unclickable until sleepButton restores them.
	 */
	private void showRecentCreation()
	{
		ArrayList<DbTabCreation> creationList = AndroidCocosConnectUtil.getRecentUse(mContext);
		mTvTitle.setText(mContext.getResources().getString(R.string.str_worklib_recentuse_value) 
				+ "(" + creationList.size() + ")");
		mBtnRecent.setSelected(true);
		mBtnFavor.setSelected(false);
		mBtnRecent.setClickable(false);
		mBtnFavor.setClickable(false);
		if(creationList.size()>0) {
			if(Utils.DEBUG) {
				for(int i=0;i<creationList.size();i++) {
					AppDBOperate.DBCreationDump(creationList.get(i));
				}
			}
			mCreationList = creationList;
			cc.setRecentlyUsedModeles(creationList);
			Utils.LOGE("CreationLibView", "mDollsPosition======"+mDollsPosition);
			cc.nativeSetAutoLocNum(mDollsPosition);
			// A false return only triggers a toast; the list is still kept as mCreationList.
			if(!cc.showModels(creationList, 52226)) {
				ToastUtil.showToast(mContext, "So sorry，模型文件损坏，无法看到美丽的自己哦！");
			}
		} else {
			// An empty list is still passed to the engine, with the same code, so the engine is
			// given zero models.
			ToastUtil.showToast(mContext, "最近使用中没有作品");
			mCreationList = creationList;
			cc.setRecentlyUsedModeles(mCreationList);
			cc.nativeSetAutoLocNum(mDollsPosition);
			cc.showModels(mCreationList, 52226);
		}
		sleepButton();
	}
	
	/**
	 * Mirrors showRecentCreation for favorites, passing 52225 to showModels instead of 52226.
	 */
	private void showFavorCreation()
	{
		ArrayList<DbTabCreation> creationList = AndroidCocosConnectUtil.getFavorite(mContext);
		mTvTitle.setText(mContext.getResources().getString(R.string.str_worklib_favor_value) 
				+ "(" + creationList.size() + ")");
		mBtnFavor.setSelected(true);
		mBtnRecent.setSelected(false);
		mBtnRecent.setClickable(false);
		mBtnFavor.setClickable(false);
		if(creationList.size()>0) {
			for(int i=0;i<creationList.size();i++)
			{
				mCreationList =creationList;
			}
			Utils.LOGE("CreationLibView", "mDollsPosition======"+mDollsPosition);
			cc.setFavorModeles(creationList);
			cc.nativeSetAutoLocNum(mDollsPosition);
			if(!cc.showModels(creationList, 52225)) {
				ToastUtil.showToast(mContext, "So sorry，模型文件损坏，无法看到美丽的自己哦！");
			}
		} else {
			cc.setFavorModeles(creationList);
			cc.nativeSetAutoLocNum(mDollsPosition);
			cc.showModels(creationList, 52225);
			ToastUtil.showToast(mContext, "最近收藏中没有作品");
		}
		sleepButton();
	}
	
	/**
	 * Returns -1 when not in single mode, so callers can tell there is no selected doll.
	 */
	public int getCurrentSinglePosition(){
		if(ENGIN_MODE==1){
			return mDollsPosition;
		}
		return -1;
	}

	@Override
	public void onTakePic() {
		Utils.LOGD(this.getClass(), "CreateLibView onTakePic");
		// 拍照只允许存在一个
		if (!TakePictureAct.creatLibEnter) {
			//标记当前不需要更新，因为还未生成模型
			mNeed2Update = false;
			TakePictureAct.creatLibEnter = true;
			//引擎冻结住
			CocosNativeCourier.getInstance(mContext, null).nativeChangeState(20);
			Common.JumpActivity(mContext, TakePictureAct.class, false);
		}
	}
	
	public int getShowType() {
		return mShowType;
	}
	
	/**
	 * A no-op for the type already shown; unlike the tab buttons, it does not reset
	 * mDollsPosition.
	 */
	public void setShowType(int showType) {
		if (showType != mShowType) {
			mShowType = showType;
			if(mShowType == TYPE_SHOW_RECENT) {
				showRecentCreation();
			}
			else {
				showFavorCreation();
			}
		}
	}

	@Override
	public void onBackPressed() {
		mNeed2Update = true;

		// Priority order: an open grid closes first, single mode returns to multi, and anything
		// else goes home.
		if (ENGIN_MODE == 0 && mLayout_Gridview.getVisibility() == View.VISIBLE) {
			//多人偶列表展开，收起
			isOpen_MUTI_LIST = false;
			initDoolsShowLayout();
		} else if (ENGIN_MODE == 1) {
			//单人偶界面返回多人偶界面
			ENGIN_MODE = 0;
			Intent intent = new Intent(mContext, ModelEnginActivity.class);
			CocosNativeCourier.getInstance(mContext, null).nativeChangeState(0);
			intent.putExtra("VIEW_ID", 1002);
			intent.putExtra("SHOW_TYPE", mShowType);
			mContext.startActivity(intent);
		} else {
			//返回主界面
			CocosNativeCourier.getInstance(mContext, null).nativeChangeState(20);
			Common.JumpActivity(mContext, HomePageAct.class, false);
		}
	}
	
	public boolean need2Update()
	{
		return mNeed2Update;
	}
	
	//防止连续点击Button导致native调用崩溃对Button的点击状态进行控制
	public void sleepButton()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					mBtnRecent.setClickable(true);
				    mBtnFavor.setClickable(true);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}		
			}
		}).start();
	}

	@Override
	public void dateInsertSuccess() {
		Common.dismissWheelDialog();
	}

	/**
	 * Disables both tabs plus back and list (both layout and image) while a capture is pending;
	 * enableClick restores the same six views.
	 */
	public void takePicPre() {
		mBtnFavor.setClickable(false);
		mBtnRecent.setClickable(false);
		mLLayoutBack.setClickable(false);
		mImageBack.setClickable(false);
		mLLayoutList.setClickable(false);
		mImageList.setClickable(false);
	}

	public void enableClick() {
		mBtnFavor.setClickable(true);
		mBtnRecent.setClickable(true);
		mLLayoutBack.setClickable(true);
		mImageBack.setClickable(true);
		mLLayoutList.setClickable(true);
		mImageList.setClickable(true);
	}

	@Override
	public void onClicked() {
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.cancel();
		}
	}
	
}
