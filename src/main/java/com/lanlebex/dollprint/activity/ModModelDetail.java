/*
 * Shows the detail screen for the one model held in the static mModelList field: its title,
 * rating, thumbnail and description, a looping screenshot gallery with a row of dot indicators,
 * and either a download button or a preview button depending on the model's download flags.
 * onCreate fills the views in a fixed order (view sizing, model data, adapter, gallery data),
 * because the gallery data comes from the screenshot list that initModelDate splits out. A
 * download starts through TaskService with mHandler. Its progress, failure and success come back
 * as broadcasts, which change mModelList's flags and the buttons. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.lanlebex.dollprint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.ModDetailFocusAdapter;
import com.lanlebex.dollprint.thread.DownloadModelTask;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.CollapsibleTextView;
import com.lanlebex.dollprint.view.ProgressButton;
import com.lanlebex.dollprint.view.UGallery;
import com.quaranor.db.entity.DbTabModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class ModModelDetail extends BaseActivity implements View.OnClickListener {

	private FinalBitmap finalBitmap;
	FinalDb finalDb;
	
	/**
	 * Static, so it is set by whoever opens this screen and read in initModelDate, onClick and the
	 * receiver. initModelDate may replace it with the database record for the same server id.
	 */
	static public DbTabModel mModelList;
	public List<Map<String, Object>> list;
	/**
	 * Read from the launching intent's extras and only passed on to the preview screen.
	 */
	private boolean editViewEnter = false;
	
	public static int MOD_ALL_MODEL = 1; 
	public static int MOD_THEME_MODEL = 2;
	public static int JumpAct;	
	
	String model_NailsUrl, model_down_url, model_Desc;
	int mModel_Server_Id;
	
	List<DbTabModel> dbModelList;
	
	
	/** 装小圆点的布局*/
	@ViewInject(id = R.id.mBottomPointLayout)
	LinearLayout mBottomPointLayout;
	@ViewInject(click= "onClick" ,id = R.id.out_layout)
	private RelativeLayout outLayout;
	@ViewInject(click= "onClick" ,id = R.id.mImageItem)
	private ImageView mImageItem;
	@ViewInject(click= "onClick" ,id = R.id.galleryList)
	UGallery gallery;//自定义的一个循环滚动的gallery
	@ViewInject(click= "onClick" ,id = R.id.mTitleItem)
	private TextView mTitleItem;
	@ViewInject(click= "onClick" ,id = R.id.imageHot)
	private RatingBar mImageHot;
	
	@ViewInject(click= "onClick" ,id = R.id.focus_detail_introText)
	CollapsibleTextView focus_detail_introText;
	
	
	@ViewInject(click="onClick",id = R.id.mBack)
	ImageView mBack;
	
	
	@ViewInject(click= "onClick" ,id = R.id.mBtn_GetAll)
	private ProgressButton mBtn_GetAll;
	@ViewInject(click= "onClick" ,id = R.id.mBtn_Preview)
	private ProgressButton mBtn_Preview;
	
	LinearLayout mUp_layout, mHot_layout, mProgress_layout;
	private TextView mHot_name;
	/**
	 * One dot per screenshot, created in addPointView and indexed modulo its length by
	 * setShowPicPoint.
	 */
	private ImageView[] mPoint;
	/**
	 * Comma-split screenshot URLs. It stays null when mModelList is null, and then getAdapterData
	 * builds no gallery and no dots.
	 */
	private String[] mFocusArray;
	private ModDetailFocusAdapter adapter;
	Map<String, Object> map;
	
	/**
	 * The order matters here: initGallery creates the adapter and initModelDate fills mFocusArray,
	 * and getAdapterData needs both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mod_model_detail);
		
		finalBitmap = FinalBitmap.create(this);
		registerBoradcastReceiver();
		finalDb = Common.getFinalDb(this);
		dbModelList = finalDb.findAll(DbTabModel.class);
		mBtn_GetAll.setOnClickListener(this);
		
		initView();
		initModelDate();
		initGallery();
		getAdapterData();
		
		if(getIntent() != null && getIntent().getExtras() != null)
			editViewEnter = getIntent().getExtras().getBoolean("editViewEnter");
	}
	/**
	 * Static index compared with the "position" extra of download broadcasts and passed to
	 * DownloadModelTask, so the button only follows the download this screen started for this
	 * slot.
	 */
	public static int position;
	private void initView(){
		mUp_layout = (LinearLayout)findViewById(R.id.up_layout_id);
		mHot_layout = (LinearLayout)findViewById(R.id.hot_layout_id);
		mProgress_layout = (LinearLayout)findViewById(R.id.progress_layout_id);
		mHot_name = (TextView)findViewById(R.id.hot_name_id);
		
		Common.setViewLayouParams(mContext, mUp_layout, Common.MATCH_PARENT, 400, Common.BY_WIDTH);
		Common.setViewLayouParams(mContext, mImageItem, 332, 332, Common.BY_WIDTH);
		Common.setTextViewLayouParams(mContext, mTitleItem, Common.WRAP_CONTENT, Common.WRAP_CONTENT, 54, Common.NO_CHANGE, Common.NO_CHANGE, Common.NO_CHANGE, 40, Common.BY_WIDTH);
		Common.setTextViewLayouParams(mContext, mHot_name, Common.WRAP_CONTENT, Common.WRAP_CONTENT, 38, Common.BY_WIDTH);
		Common.setViewLayouParams(mContext, mProgress_layout, Common.MATCH_PARENT, Common.WRAP_CONTENT, Common.NO_CHANGE, 26, Common.NO_CHANGE, Common.NO_CHANGE, Common.BY_WIDTH);
		
		Common.setViewLayouParams(mContext, findViewById(R.id.iv_pic_model), 362, 400, Common.BY_WIDTH);
		
		//解决按钮适应不同分辨率
		mBtn_Preview.setParamsType(Common.BY_WIDTH);
		mBtn_GetAll.setParamsType(Common.BY_WIDTH);
		
		Common.setTextViewLayouParams(mContext, mBtn_GetAll, 394, 77, 38, Common.BY_WIDTH);
		Common.setTextViewLayouParams(mContext, mBtn_Preview, 394, 77, 38, Common.BY_WIDTH);
		
		android.view.ViewGroup.LayoutParams gallery_params = gallery.getLayoutParams();
		// Gallery height is 0.7 × 0.875 = 0.6125 of the screen height, for example 1920 px gives
		// 1176 px.
		gallery_params.height = (int) (Common.getScreenHeight(getApplicationContext()) * 0.7 * 0.875);
		gallery.setLayoutParams(gallery_params);
	}
	
	private void initGallery()
	{

		//计算得到定义outlayout(内容布局)的宽度和高度
		int mScreenwidth = Common.getScreenWidth(this);
		@SuppressWarnings("deprecation")
		android.view.ViewGroup.LayoutParams params = outLayout.getLayoutParams();
		params.width = mScreenwidth;
		// The content area is square-ish at 1.075 × screen width, for example 1080 px wide gives
		// 1161 px high.
		params.height = (int) (mScreenwidth * 1.075f);
		outLayout.setLayoutParams(params);
		
		//定义焦点图adapter
		adapter = new ModDetailFocusAdapter(this);
		gallery.destroy();
	}
	public void initModelDate()
	{
		
		// With no model set, every view keeps its layout defaults and mFocusArray stays null.
		if(mModelList != null){
			boolean model_Downed = mModelList.isModel_Downed();
			boolean model_Downing = mModelList.isModel_Downind();
			
			boolean model_need2down = mModelList.isNeed2Down();
			
			// The return value is discarded.
			mModelList.getModaction();
			String model_title = mModelList.getModel_name();
			model_NailsUrl = mModelList.getModel_Nails_url();
			model_down_url = mModelList.getModel_down_url();
			int model_Hot = mModelList.getModHotRank();
			model_Desc = mModelList.getModel_Desc();
			
			mImageHot.setRating(model_Hot);
			finalBitmap.display(mImageItem, model_NailsUrl);
			mTitleItem.setText(model_title);
			focus_detail_introText.setDesc(model_Desc, TextView.BufferType.NORMAL);
			
			mFocusArray = mModelList.getModel_Screenshot().split(",");
			// A downloaded model shows Preview unless it is flagged as needing a new download. A
			// model not downloaded shows Get in both the downloading and idle cases.
			if(model_Downed){
				mBtn_GetAll.setVisibility(View.GONE);
				mBtn_Preview.setVisibility(View.VISIBLE);
				// The flags above were read before this swap. From here on, clicks and broadcasts
				// act on the database record rather than the object passed in.
				mModelList = AppDBOperate.finaDbByModel_Server_ID(getApplicationContext(), mModelList.getModel_server_id());
				if(model_need2down){//本地已下载，但仍需下载

					mBtn_GetAll.setVisibility(View.VISIBLE);
					mBtn_Preview.setVisibility(View.GONE);
				}
			}else{
				if(model_Downing){
					mBtn_GetAll.setVisibility(View.VISIBLE);
					mBtn_Preview.setVisibility(View.GONE);
				}else{
					mBtn_GetAll.setVisibility(View.VISIBLE);
					mBtn_Preview.setVisibility(View.GONE);
				}
			}
		}
		
		
	}
	public void getAdapterData()
	{
		list = new ArrayList<Map<String, Object>>();
		// Each URL becomes a map under "focusImage", the key the adapter is given through
		// updateList.
		if(mFocusArray!=null && mFocusArray.length>0)
		{
			for (int i = 0; i < mFocusArray.length; i++) {
				map = new HashMap<String, Object>();
				map.put("focusImage", mFocusArray[i]);
				list.add(map);
			}
			
			// Each dot is 6 dp square with weight 1. The same params object is reused for the
			// spacers between dots.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.dip2px(this, 6), Utils.dip2px(this, 6), 1);
			
			addPointView(mFocusArray.length, param);
			setShowPicPoint(0);
			
			adapter.updateList(list);
			gallery.setAdapter(adapter);
			gallery.setChangePointHandler(mHandler);//添加对gallery的监听事件
			// Starts at a multiple of the screenshot count near the middle of the adapter's range,
			// so the first item shown maps to screenshot 0. For example, a count of 1000 with 3
			// images gives 1000/3=333, /2=166, ×3=498, and 498 % 3 = 0.
			gallery.setSelection((adapter.getCount() / mFocusArray.length / 2) * mFocusArray.length);
			gallery.setOnItemSelectedListener(gallery);
		}
	}
	
	private void addPointView(int length, LinearLayout.LayoutParams param){
		mPoint = new ImageView[length];
		for(int i=0; i<length; i++){
			mPoint[i] = new ImageView(this);
			mPoint[i].setLayoutParams(param);
			mBottomPointLayout.addView(mPoint[i]);
			
			// A spacer goes between dots but not after the last one, so 3 images add dot, space,
			// dot, space, dot: 5 children.
			if(i != (length - 1)){
				View spaceView = new View(this);
				spaceView.setLayoutParams(param);
				mBottomPointLayout.addView(spaceView);
			}
		}
	}
	
	private void setShowPicPoint(int position) {
		// The gallery reports its own item index, so the modulo folds it back onto a dot. For
		// example, 499 with 3 dots selects dot 1.
		position = position % mPoint.length;
		for(int i=0; i<mPoint.length; i++){
			if(i == position)
				mPoint[i].setBackgroundResource(R.drawable.pic_point_select);
			else
				mPoint[i].setBackgroundResource(R.drawable.pic_point_noselect);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBack:
			backClick();
			break;
		case R.id.mBtn_GetAll:
			// Nothing happens offline or without a model. The button stays unclickable until a
			// failure broadcast turns it back on.
			if(Common.isNetworkConnected(mContext) && mModelList != null){
				mBtn_GetAll.setClickable(false);
				mBtn_GetAll.setText("准备下载");
				//把更新UI的Handler传给下载任务
				TaskService.newTask(new DownloadModelTask(this,mHandler,mModelList.getModel_server_id(),position));
			}
			break;
		// Opens the big-picture screen with the screenshot URLs, the editViewEnter flag, model
		// type 0 and the server id.
		case R.id.mBtn_Preview:
			if(mModelList == null){
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putStringArray("image_url_list", mFocusArray);
			bundle.putBoolean("editViewEnter", editViewEnter);
			bundle.putInt("model_type", 0);
			bundle.putInt("server_id", mModelList.getModel_server_id());
			Common.JumpActivity(this, ModShowBigPicture.class, bundle);
			break;
		}
	}
	private TaskService.TaskHandler mHandler = new TaskService.TaskHandler(){
		@Override
		public void onTaskOk(Message msg) {
			switch (msg.arg1) {
			// Sent by the gallery through setChangePointHandler, with the new item index boxed as
			// an Integer in obj.
			case 4097:// 切换图片
				int position = (Integer) msg.obj;
				setShowPicPoint(position);
				//传递int型的变量，变换底部焦点图的选中状态
				break;

			default:
				break;
			}
		}
	};
	public TaskService.TaskHandler getmHandler() {
		return mHandler;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to backClick, which finishes directly. super is never called for any key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backClick();
		}
		return false;
	}
	public void backClick() {
	  finish();
	}

	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts are only handled while
	 * this activity exists.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("TMAX_UPDATE_DOWNLOAD_ROGRESS");
		myIntentFilter.addAction("TMAX_UPDATE_DOWNFail_ROGRESS");
		myIntentFilter.addAction("TMAX_UPDATE_DOWNSuccess_ROGRESS");

		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle mBundle = intent.getExtras();

			// Both values come from the broadcast extras. Only broadcasts whose modelID matches
			// this model's server id change anything.
			int listTag = mBundle.getInt("modelID");
			int selPosition = mBundle.getInt("position");

			if (listTag == mModelList.getModel_server_id()) {
				if (intent.getAction().equals("TMAX_UPDATE_DOWNLOAD_ROGRESS")) {
					// Each progress broadcast also marks the model as downloading and not
					// downloaded, so the flags follow the latest event.
					int currentSize = mBundle.getInt("progress");
					int TotalSize = mBundle.getInt("totalSize");
					mModelList.setModTotalSize(TotalSize);
					mModelList.setModel_Downind(true);
					mModelList.setModel_Downed(false);
					mModelList.setModel_Down_Progress(currentSize);
					Utils.LOGD(TAG, "  已经下载：" + mModelList.getModel_Down_Progress()
							+ " Bytes");
					Utils.LOGD(TAG, "  总大小：" + mModelList.getModTotalSize() + " Bytes");
					Utils.LOGD(TAG, "  selectID == position："
							+ (selPosition == position));
					// It stays 0 when the total size is 0, which avoids a division by zero before
					// the first size is known.
					int currentProgress = 0;
					if (mModelList.getModTotalSize() != 0) {
						// Multiplying before dividing keeps integer precision: 512 of 2048 bytes
						// gives 51200/2048 = 25. The product is computed as a long so large
						// downloads stay in range.
						currentProgress = (int) (((long) mModelList.getModel_Down_Progress()*100)/ mModelList.getModTotalSize());
						Utils.LOGD(TAG, "currentProgress：" + currentProgress);
					}
					// The button only changes when the broadcast's position equals the static
					// position, even though the model flags were already updated above.
					if (selPosition == position) {
						Utils.LOGD(TAG, "currentProgress：" + currentProgress);
						mBtn_GetAll.setText(currentProgress+"% ");
						mBtn_GetAll.setProgress(currentProgress);
					}

				} else if (intent.getAction().equals("TMAX_UPDATE_DOWNFail_ROGRESS")) {
					//下载失败提示
					ToastUtil.showToast(ModModelDetail.this, R.string.str_download_fail_value);
					// On failure both flags are cleared, and the matching button is reset to its
					// start text, 0 progress and clickable, so the user can try again.
					mModelList.setModel_Downind(false);
					mModelList.setModel_Downed(false);
					if (selPosition == position) {
						mBtn_GetAll.setText(getResString(R.string.str_NowGet_value));
						mBtn_GetAll.setProgress(0);
						mBtn_GetAll.setClickable(true);
					}
				}else if (intent.getAction().equals("TMAX_UPDATE_DOWNSuccess_ROGRESS")) {
					ToastUtil.showToast(ModModelDetail.this, R.string.str_downloaded_value);
					// On success Preview replaces Get for the matching position, the same state
					// initModelDate shows for a downloaded model.
					mModelList.setModel_Downed(true);
					mModelList.setModel_Downind(false);
					Utils.LOGD(TAG, "msg.arg1"+selPosition);
					if (selPosition == position) {
						mBtn_Preview.setVisibility(View.VISIBLE);
						mBtn_GetAll.setVisibility(View.GONE);
						}
					
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(mBroadcastReceiver);
	}
}
