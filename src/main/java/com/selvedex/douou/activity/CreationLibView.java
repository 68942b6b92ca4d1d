/*
 * Builds the work-library screen from view_muti_doll and plugs it into ModelEnginActivity as its
 * model view, switching between a recent-use list and a favorites list. Each list is fetched
 * through AndroidCocosConnectUtil, kept in mCreationList, handed to the CocosCourier singleton and
 * drawn by showModeles. The recent and favorite buttons stay unclickable while a list loads, and
 * onModelLoaded makes them clickable again. A two-column GridView of all recent creations can be
 * toggled over the engine view, and tapping a cell relaunches ModelEnginActivity with that
 * creation's id. The static ENGIN_MODE and mDollsPosition are shared across instances and decide
 * where back navigation goes.
 */
package com.selvedex.douou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.MaterialSelectPopWindow;
import com.lanlebex.dollprint.activity.TakePictureAct;
import com.lanlebex.dollprint.adapter.DollsGridViewAdapter;
import com.lanlebex.dollprint.utils.AndroidCocosConnectUtil;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.ServerInterfaceDateUtils;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.selvedex.nativeclass.CocosCourier;
import com.selvedex.nativeclass.DbTabCreation;

import java.util.ArrayList;

/**
 * Receives the engine activity's callbacks through IModelView and serves as the single click
 * listener for every header control.
 */
public class CreationLibView implements ModelEnginActivity.IModelView, View.OnClickListener{
	private final String TAG = "CreationLibView";
	private Context mContext;
    private ArrayList<DbTabCreation> mCreationList;
    private RelativeLayout mLayout_Gridview;
    private DollsGridViewAdapter dollsGridAdapter;
    private GridView mGvListShow;
    
	/**
	 * Static so the mode outlives activity relaunches: the constructor resets it to 0,
	 * enterSingleMode sets it to 1, and the back paths return it to 0.
	 */
	public static int ENGIN_MODE = 0; //0:多人偶界面，1:单人偶界面
	private int mShowType = 1;//1:最近使用，2:我的收藏
	public static final int TYPE_SHOW_RECENT = 1; //最近使用列表
	public static final int TYPE_SHOW_FAVORITE = 2; //我的收藏列表
	private Button mBtnFavor;
	private Button mBtnRecent;
	private ImageView mImageBack;
	private ImageView mImageList;
	private LinearLayout mLLayoutBack;
	private LinearLayout mLLayoutList;
	private LinearLayout  mRecentFavorPannel;

	private TextView mTvTitle;
	private View mParentView;
	private boolean isOpen_MUTI_LIST = false;
	/**
	 * Static index into mCreationList of the creation shown alone; reset to 0 when the list type
	 * changes, and passed to setAutoLocNum before each showModeles.
	 */
	public static int mDollsPosition;  //当前作品的位置
    private boolean mNeed2PopMaterialSelect = false;
    /**
     * Cleared when leaving for TakePictureAct and set again on any back action; callers read it
     * through need2Update.
     */
    private boolean mNeed2Update = true;
	CocosCourier cc;
	/**
	 * 
	 * @param c context
	 * @param type 1:最近使用，2:我的收藏
	 */
	public CreationLibView(Context c, int type){
		// The list is not shown here; that waits for onEnginBootSucess, and cc must already be set
		// by then because the show methods use it.
		Utils.LOGD(getClass(), "CreationLibView");
		mShowType = type;
		mContext = c;
		mParentView = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_muti_doll,null);
		initView(mParentView);
		cc = CocosCourier.getInstance(mContext, null);
		initDollsGrid(mParentView);
		ENGIN_MODE = 0;
	}
	 public boolean need2PopMaterialSelect(){
	        return mNeed2PopMaterialSelect;
	    }
    /**
     * Acts only when MaterialSelectPopWindow has flagged a successful login, and clears that flag
     * first so the popup opens once per login.
     */
    public void  popMaterialSelectWindows(){
        if (MaterialSelectPopWindow.is_click_login_success) {
            mNeed2PopMaterialSelect = false;
            //when back to creat lib view.then judge whether the user login success,if true,pop actietry
            MaterialSelectPopWindow.is_click_login_success = false;
            popMaterialSelect();
        }
    }
    /**
     * Fetches the price on a worker thread for the current model's body id; only a non-empty
     * answer is stored on the model and opens MaterialSelectPopWindow, while the spinner is
     * dismissed either way.
     */
    public void popMaterialSelect(){
        Common.showWheelDialog(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String model_height_price = ServerInterfaceDateUtils.getModelPrice(mContext, cc.getCurrentModel().getBody_model_id());
                if(!ToolUtil.isEmpty(model_height_price)){
                    cc.getCurrentModel().setModel_HeiAndPri(model_height_price);
                    Common.JumpActivity(mContext, MaterialSelectPopWindow.class, false);
                }
                Common.dismissWheelDialog();
            }
        }).start();
    }
	private void initDollsGrid(View v){
		mLayout_Gridview=(RelativeLayout)v.findViewById(R.id.rlayout_gridview_id);
		mGvListShow = (GridView) v.findViewById(R.id.dolls_gridview_id);
		int columnW = 0;
		if(mContext != null && mContext instanceof Activity){
		    int dividWidth = ((Activity) mContext).getResources().
		            getDimensionPixelSize(R.dimen.dim_model_grid_item_width_values);
	        // Two columns leave three gaps (left, middle, right), so with a 1080 px screen and a
	        // 20 px gap each column is (1080 - 60) / 2 = 510 px. If the context is not an
	        // Activity, columnW stays 0 and the grid keeps its layout settings.
	        columnW = (int) ((Common.getScreenWidth((Activity) mContext) - 3 * dividWidth)/2f);
	        mGvListShow.setColumnWidth(columnW);
	        mGvListShow.setNumColumns(2); 
	        mGvListShow.setHorizontalSpacing(dividWidth); 
	        mGvListShow.setVerticalSpacing(dividWidth); 
		}

		dollsGridAdapter = new DollsGridViewAdapter(mContext,columnW); 
        mGvListShow.setAdapter(dollsGridAdapter); 
        // The grid uses getRecentAllUse, while the engine view's recent list comes from
        // getRecentUse.
        mDbCreatAllList=(ArrayList<DbTabCreation>) AndroidCocosConnectUtil.getRecentAllUse(mContext);
        dollsGridAdapter.updateList(mDbCreatAllList);
        mGvListShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index mDbCreatAllList, which initDoolsShowLayout replaces and pushes
				// to the adapter together, so a tapped cell matches its creation.
				enterGridSingleMode(mDbCreatAllList,position);
			}
		});
	}
	ArrayList<DbTabCreation> mDbCreatAllList;

	@Override
	public void attachContentView(ViewGroup container) {
		container.addView(mParentView);
		
	}

	@SuppressWarnings("unused")
	@Override
	public void onEnginBootSucess() {
		Utils.LOGD(TAG, "onEnginBootSucess");
		// Any type other than TYPE_SHOW_RECENT shows favorites. An empty list has already run
		// onModelLoaded inside the show method, so the spinner is raised only for a non-empty list
		// and is dismissed later by onModelLoaded.
		if(mShowType == TYPE_SHOW_RECENT){
			showRecentCreation();
		}else{
			showFavorCreation();
		}		
		if(mCreationList!=null&&mCreationList.size()>0){
			Common.showWheelDialog(mContext);
		}
	}

	@Override
	public void enterSingleMode(int postion) {
		Utils.LOGD(TAG, "enterSingleMode");
		// Makes the creation at postion current in the courier and relaunches the engine with
		// noNeedBoot; postion must be a valid index into mCreationList.
		ENGIN_MODE = 1;
		mDollsPosition = postion;
		
		CocosCourier cc = CocosCourier.getInstance(mContext,null);
		cc.setCurrentModel(mCreationList.get(mDollsPosition));
		
		Intent i = new Intent(mContext, ModelEnginActivity.class);
		i.putExtra("VIEW_ID", 1005);
		i.putExtra("CREATION_ID", String.valueOf(mCreationList.get(mDollsPosition).getId()));
		i.putExtra("SHOW_TYPE", mShowType);
		i.putExtra("isBackCreatlib", true);
		i.putExtra("noNeedBoot", true);
		mContext.startActivity(i);
	}
	/**
	 * Unlike enterSingleMode, this leaves ENGIN_MODE and the courier's current model unchanged and
	 * sends no noNeedBoot extra.
	 */
	public void enterGridSingleMode(ArrayList<DbTabCreation> mDbCreatAllList,int postion) {
		Utils.LOGD(TAG, "enterSingleMode");
		
		Intent i = new Intent(mContext, ModelEnginActivity.class);
		i.putExtra("VIEW_ID", 1005);
		i.putExtra("CREATION_ID", String.valueOf(mDbCreatAllList.get(postion).getId()));
		i.putExtra("SHOW_TYPE", mShowType);
		i.putExtra("isBackCreatlib", true);
		mContext.startActivity(i);
	}
	private void initView(View v){	
		mRecentFavorPannel = (LinearLayout) v.findViewById(R.id.llayout_dolls_control_panel2_id);
		mRecentFavorPannel.setVisibility(View.VISIBLE);
		mLLayoutBack = (LinearLayout) v.findViewById(R.id.llayout_dolls_back_id);
		mLLayoutBack.setOnClickListener(this);
		mLLayoutList = (LinearLayout) v.findViewById(R.id.llayout_dolls_list_id);
		mLLayoutList.setOnClickListener(this);
		mImageBack = (ImageView)v.findViewById(R.id.btn_dolls_back_id);
		mImageBack.setOnClickListener(this);
		mImageList = (ImageView)v.findViewById(R.id.btn_dolls_list_id);
		mImageList.setOnClickListener(this);
		mTvTitle = (TextView)v.findViewById(R.id.tv_dolls_title_id);
        
		mBtnFavor = (Button)v.findViewById(R.id.btn_favordolles_id);
		mBtnFavor.setOnClickListener(this);

		mBtnRecent = (Button)v.findViewById(R.id.btn_recentdolles_id);
		mBtnRecent.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnRecent){
			//最近使用
			Utils.LOGD(TAG, "点击最近使用");
			// Reloads only when the type actually changes, resetting the position so the engine
			// starts at the first creation.
			if(mShowType != TYPE_SHOW_RECENT){
				mShowType = TYPE_SHOW_RECENT;
				mDollsPosition=0;
				showRecentCreation();
				
			}
		}else if(v == mBtnFavor){
			//收藏
			Utils.LOGD(TAG, "点击我的收藏");
			if(mShowType != TYPE_SHOW_FAVORITE){
				mShowType = TYPE_SHOW_FAVORITE;
				mDollsPosition=0;
				showFavorCreation();
				
			}
		}else if(v == mLLayoutBack||v == mImageBack){
			//退出
			Utils.LOGD(TAG, "点击返回");
            mNeed2Update = true;
            // In single mode the multi view is relaunched with VIEW_ID 1002; in multi mode an open
            // grid is closed first, and only otherwise does the user go to the home page.
            if(ENGIN_MODE==1){
                Utils.LOGD(TAG, "返回多人偶界面");
                ENGIN_MODE = 0;
                Intent intent = new Intent(mContext, ModelEnginActivity.class);
                intent.putExtra("VIEW_ID", 1002);
                intent.putExtra("SHOW_TYPE", mShowType);
                mContext.startActivity(intent);
            }else if(ENGIN_MODE == 0){
                if(isOpen_MUTI_LIST){
                    isOpen_MUTI_LIST = false;
                    initDoolsShowLayout();
                }else{
                    Utils.LOGD(TAG, "返回主界面");
                    Intent mIntent = new Intent(mContext,
                                    HomePageAct.class);
                    mContext.startActivity(mIntent);
                }
            }
		}else if(v == mLLayoutList||v == mImageList){
			//列表
			Utils.LOGD(TAG, "点击列表");
			// The grid toggles only in multi mode; initDoolsShowLayout is still called but does
			// nothing in single mode.
			if(ENGIN_MODE == 0){
				if(isOpen_MUTI_LIST){
					isOpen_MUTI_LIST = false;
					
				}else{
					isOpen_MUTI_LIST = true;
					
				}
			}
			initDoolsShowLayout();
		}
		
	}

	public void initDoolsShowLayout(){
		if(ENGIN_MODE == 0){
			// Opening reloads the full recent list, shows its count in the title and swaps the
			// list icon; closing hides the grid and redraws the current list type in the engine.
			if(isOpen_MUTI_LIST){
				Utils.LOGD(TAG, "开启gridview显示");
				mImageList.setBackgroundResource(R.drawable.img2_02);
				ArrayList<DbTabCreation> mDbCreatList = new ArrayList<DbTabCreation>();
				mDbCreatList=(ArrayList<DbTabCreation>) AndroidCocosConnectUtil.getRecentAllUse(mContext);
				mDbCreatAllList = mDbCreatList;
				mTvTitle.setText(mContext.getResources().getString(R.string.str_worklib_all_creat_value) + "(" + mDbCreatList.size() + ")");
				dollsGridAdapter.updateList(mDbCreatList);
				mLayout_Gridview.setVisibility(View.VISIBLE);
			}else{
				Utils.LOGD(TAG, "关闭gridview显示");
				mImageList.setBackgroundResource(R.drawable.img_dolls_list);
				mLayout_Gridview.setVisibility(View.GONE);
				
				if(mShowType == TYPE_SHOW_RECENT){
					showRecentCreation();
				}else{
					showFavorCreation();
				}
			}
		}
	}
	
	private void showRecentCreation(){
		ArrayList<DbTabCreation> creationList = AndroidCocosConnectUtil.getRecentUse(mContext);
		mTvTitle.setText(mContext.getResources().getString(R.string.str_worklib_recentuse_value) + "(" + creationList.size() + ")");
		mBtnRecent.setSelected(true);
		mBtnFavor.setSelected(false);
		// Both buttons stay unclickable until onModelLoaded; for an empty list that happens at
		// once through the call below.
		mBtnRecent.setClickable(false);
		mBtnFavor.setClickable(false);
		if(creationList.size()>0){
			if(Utils.DEBUG){
				for(int i = 0; i < creationList.size(); i++){
					AppDBOperate.DBCreationDump(creationList.get(i));
				}
			}
			
			mCreationList = creationList;
		
		}else{
			ToastUtil.showToast(mContext, "最近使用中没有作品");
			mCreationList = creationList;
				onModelLoaded();
		}
		// The courier needs the list and the start position before showModeles; a false result
		// raises the damaged-model toast only when there were creations to show.
		cc.setRecentlyUsedModeles(creationList);
		Utils.LOGE(TAG, "mDollsPosition======"+ mDollsPosition);
		cc.setAutoLocNum(mDollsPosition);
		if(!cc.showModeles(creationList,52227)){
			if(creationList.size()>0){
				ToastUtil.showToast(mContext, "So sorry，模型文件损坏，无法看到美丽的自己哦！");
			}
		}
	}
	
	/**
	 * Mirrors showRecentCreation for favorites, except that an empty list raises no empty-list
	 * toast and a false showModeles result always raises the damaged-model toast.
	 */
	private void showFavorCreation(){
		ArrayList<DbTabCreation> creationList = AndroidCocosConnectUtil.getFavorite(mContext);
		mTvTitle.setText(mContext.getResources().getString(R.string.str_worklib_favor_value) + "(" + creationList.size() + ")");
		mBtnFavor.setSelected(true);
		mBtnRecent.setSelected(false);
		mBtnRecent.setClickable(false);
		mBtnFavor.setClickable(false);
		if(creationList.size()>0){
			if(Utils.DEBUG){
				for(int i = 0; i < creationList.size(); i++){
					AppDBOperate.DBCreationDump(creationList.get(i));
				}
			}
			mCreationList = creationList;
			Utils.LOGE(TAG, "mDollsPosition======"+ mDollsPosition);
		}else{
			mCreationList = creationList;
				onModelLoaded();
		}
		Utils.LOGE(TAG, "mDollsPosition======"+ mDollsPosition);
		cc.setFavorModeles(creationList);
		cc.setAutoLocNum(mDollsPosition);
		if(!cc.showModeles(creationList,52226)){
			ToastUtil.showToast(mContext, "So sorry，模型文件损坏，无法看到美丽的自己哦！");
		}
	}

	/**
	 * Returns -1 whenever the multi view is active, so callers can tell no single creation is
	 * selected.
	 */
	public int getCurrentSinglePosition(){
		if(ENGIN_MODE==1){
			return mDollsPosition;
		}else{
			return -1;
		}
	}

	@Override
	public void onTakePic() {
		Utils.LOGD(getClass(), "CreateLibView onTakePic");
        // The static creatLibEnter flag keeps a second call from opening TakePictureAct again
        // while one is already entered.
        if(!TakePictureAct.creatLibEnter){
            mNeed2Update = false;
            TakePictureAct.creatLibEnter = true;
            Common.JumpActivity(mContext, TakePictureAct.class, false);
        }
	}
	public int getShowType(){
		return this.mShowType;
	}
	public void setShowType(int type){
		
		// Same value means no reload, so repeated calls don't redraw the engine.
		if(type!=mShowType){
			mShowType = type;
			if(mShowType == TYPE_SHOW_RECENT){
				showRecentCreation();
			}else{
				showFavorCreation();
			}
		}
	}

	@Override
	public void onBackPressed() {
		mNeed2Update = true;
		// Checks the grid's visibility rather than isOpen_MUTI_LIST; in multi mode with no grid
		// showing it goes home through Common.JumpActivity.
		if(ENGIN_MODE==0 && mLayout_Gridview.getVisibility() == View.VISIBLE){
			isOpen_MUTI_LIST = false;
			initDoolsShowLayout();
		}else if(ENGIN_MODE==1){
			ENGIN_MODE = 0;
			Intent intent = new Intent(mContext, ModelEnginActivity.class);
			intent.putExtra("VIEW_ID", 1002);
			intent.putExtra("SHOW_TYPE", mShowType);
			mContext.startActivity(intent);
		}else{
			Common.JumpActivity(mContext, HomePageAct.class,false);
		}
	}
	public boolean need2Update(){
		return mNeed2Update;
	}

	AlertDialog tipDialog;
	@Override
	public void onModelLoaded() {
		// Dismisses the spinner raised by onEnginBootSucess or popMaterialSelect, then shows the
		// multi-model guide once per install, keyed by the shared preference isMulGuid.
		Common.dismissWheelDialog();
		if(!Common.getSPBoolean(mContext, "isMulGuid")){
			tipDialog= new AlertDialog.Builder(mContext).create();
	        tipDialog.show();
	        // The content is set after show(), and the dismiss area is looked up only after that,
	        // because the dialog's views come from this layout.
	        tipDialog.setContentView(R.layout.mul_model_guid);
	        // Saved right away, so the guide never reappears even if it is closed with back.
	        Common.setSPBoolean(mContext, "isMulGuid", true);
	        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK) {
			            dialog.cancel();
			        }
			        // Returning false leaves the key for default handling after the cancel.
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
		// Ends the loading lock set by showRecentCreation and showFavorCreation.
		mBtnRecent.setClickable(true);
		mBtnFavor.setClickable(true);
	}

	@SuppressWarnings("static-access")
	@Override
	public void dateInsertSuccess() {
		Common.dismissWheelDialog();
	}
	@Override
	public void onClicked() {
		// Lets a click elsewhere in the engine close the guide dialog if it is still up.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.cancel();
		}
	}

    @Override
    public void onExitWindows() {
        
    }
    
    public void takePicPre(){
    	// Locks all six header controls while a picture is prepared; enableClick restores the same
    	// six.
    	mBtnFavor.setClickable(false);
		mBtnRecent.setClickable(false);
		mLLayoutBack.setClickable(false);
		mImageBack.setClickable(false);
		mLLayoutList.setClickable(false);
		mImageList.setClickable(false);
    }
    public void enableClick(){

			mBtnFavor.setClickable(true);
			mBtnRecent.setClickable(true);
			mLLayoutBack.setClickable(true);
			mImageBack.setClickable(true);
			mLLayoutList.setClickable(true);
			mImageList.setClickable(true);
		
    	
    }
    /**
     * On any message, only the recent and favorite buttons become clickable again; the back and
     * list controls are left as they are.
     */
    private Handler mEnableClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			mBtnRecent.setClickable(true);
			mBtnFavor.setClickable(true);
        }
    }; 
}
