/*
 * Shows a two-entry horizontal selector (hair and glasses) above a list of decoration items
 * fetched from the server. The user can switch entries by tapping, swiping, pulling or letting the
 * bar stop scrolling. Every switch goes through setSelecedPosition, which centers the entry,
 * records it in currentClass and calls updateData. updateData loads that entry's list from its
 * cached field or through a ConnectServerTask whose handler parses the JSON into the cache; both
 * lists share one DecorationAdapter whose contents are swapped. Row downloads report back through
 * mHandler, which updates the matching cached row and, in onTaskOk, opens ModShowBigPicture for a
 * row index.
 */
package com.lanlebex.dollprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.DecorationAdapter;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.SelectItemHorizontalView;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.pullrefresh.PullToRefreshBase;
import com.quaranor.pullrefresh.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SeletedShowType extends BaseSlideActivity {

	private ImageView mBtnBack;
	private TextView mTitleText;

	/**
	 * 当前选中的大项：0 发型 1眼镜
	 */
	private int currentClass = -1;

	private ListView mModelDetailList;
	
	/**
	 * One adapter serves both lists: whichever list loads first creates it, and after that the
	 * other list is only passed in through updateList.
	 */
	private DecorationAdapter listViewAdapter;

	/**
	 * 网络发型列表
	 */
	private ArrayList<DbTabDeco> serverHairList;

	/**
	 * 网络眼镜列表
	 */
	private ArrayList<DbTabDeco> serverGlassList;

	private String TAG = "ModLibraryAllModel";
	/**
	 * Maps a selector position to the server attr_id of its list: index 0 gives 1 (hair) and index
	 * 1 gives 2 (glasses). updateData switches on these values, so their order must match
	 * itemName.
	 */
	private int[] mDecoArray;
	
	/**
	 * Labels shown in the selector, one TextView per entry; its length bounds every wrap-around
	 * position computation.
	 */
	private String[] itemName;
	
	private int[] mTagID;
	private int[] mTagModelNum;
	private String[] mTagName;
	private TextView[] mItemArray;//滚动条上 item项
	private LinearLayout mLlSelectItem;
	private SelectItemHorizontalView mScrollBar;//水平滚动条
	/**
	 * Also the scroll step: setSelecedPosition scrolls to mSelectedBgWidth times the position.
	 */
	private int mSelectedBgWidth;//item宽度
	private int mSelectedBgHeight;//item高度
	private int mScreenCentreX;//屏幕中点坐标
	/**
	 * Width of the spacer views placed before the first entry and after the last one, so that
	 * either end entry can be scrolled to the screen center.
	 */
	private int mDistanceX;//item与屏幕中点坐标 差距
	private PullToRefreshScrollView mPullRefreshScrollView;//触发刷新的root
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDecoArray = new int[]{1,2};
		itemName = new String[]{getString(R.string.str_hair),getString(R.string.str_glasses_value)};
		setContentView(R.layout.act_allmod);
		
		// initView runs after setContentView because it looks up views by id; the selector entries
		// themselves are built later, in onResume.
		initView();
	}


	/**
	 * 初始化界面
	 */
	public void initView() {

		mTitleText=(TextView)findViewById(R.id.title_text);
		mTitleText.setText(R.string.str_decoration_value);
		mBtnBack=(ImageView)findViewById(R.id.iv_back_id);

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A currentClass of -1 marks that no entry is active, which the pull-down refresh
				// listener checks before reloading.
				currentClass = -1;
				finish();
			}
		});
		
		initListView(null);
		initPullRefresh();
		initScrollView();
	
	}
	
	/**
	 * 初始化列表框
	 * @param view
	 */

	private void initListView(View view) {

		// 查找组件
		mModelDetailList = (ListView) findViewById(R.id.mModelDetail);
		mModelDetailList.setOnItemClickListener(onItemClick);
		
	}

	/**
	 * 加载网络发型
	 */
	private void loadServerHair() {

		// The list is fetched only while its cache is null. Once a response has been parsed, later
		// selections and pull-down refreshes reuse the cached list and only end the refresh
		// indicator.
		if (serverHairList == null) {
			Utils.LOGD(getClass(), "开始加载全部网络发型");
			// The request asks for attr_id 1 with mod_status 1 in the current language. The result
			// arrives in mLoadServerHairHandler, which also dismisses the wheel dialog shown
			// below.
			TaskService
					.newTask(
							new ConnectServerTask(
									this,
									mLoadServerHairHandler,
									CommonVariable.AppServcice.listDecoAttr,
									new String[][] {
											{ "lang",
													CommonVariable.sCurrentCountry },
											{ "attr_id", "1" },
											{ "mod_status", "1" }

									}));
			
			Common.showWheelDialog(this);
		} else {

			Utils.LOGD(getClass(), "已经加载过了服务器端头发数据");
			completeRefresh();
			if (listViewAdapter == null) {
				listViewAdapter = new DecorationAdapter(this, serverHairList);

				mModelDetailList.setAdapter(listViewAdapter);
				
				listViewAdapter.setmHandler(mHandler);
			} else {
				listViewAdapter.updateList(serverHairList);
			}
			CommonUtils.setListViewHeightBasedOnChildren(mModelDetailList);
		}

	}

	/**
	 * 加载网络 眼镜
	 */
	private void loadServerGlass() {

		// Same flow as loadServerHair, but with attr_id 2, and the result is reported to
		// mLoadServerGlassHandler.
		if (serverGlassList == null) {
			Utils.LOGD(getClass(), "开始加载全部网络眼镜");
			TaskService
					.newTask(
							new ConnectServerTask(
									this,
									mLoadServerGlassHandler,
									CommonVariable.AppServcice.listDecoAttr,
									new String[][] {
											{ "lang",
													CommonVariable.sCurrentCountry },
											{ "attr_id", "2" },
											{ "mod_status", "1" }

									}));
			
			Common.showWheelDialog(this);

		} else {

			Utils.LOGD(getClass(), "已经加载过了服务器端眼镜数据");
			completeRefresh();

			if (listViewAdapter == null) {
				listViewAdapter = new DecorationAdapter(this, serverGlassList);

				mModelDetailList.setAdapter(listViewAdapter);
				listViewAdapter.setmHandler(mHandler);
				
				listViewAdapter.updateList(serverGlassList);
			} else {
				listViewAdapter.updateList(serverGlassList);
			}
			CommonUtils.setListViewHeightBasedOnChildren(mModelDetailList);//layout高度不固定，须重新计算高度。
		}

	}

	
	private void completeRefresh() {
		// Posted to the view's queue so the indicator is ended on the UI thread; it is only ended
		// when a refresh is actually running.
		mPullRefreshScrollView.post(new Runnable() {
			@Override
			public void run() {
				if (mPullRefreshScrollView.isRefreshing()) {
					mPullRefreshScrollView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * 滚动条的加载
	 */
	private void initScrollView() {
		
		mScrollBar = (SelectItemHorizontalView) findViewById(R.id.scroll_select_bar);
		mLlSelectItem = (LinearLayout) findViewById(R.id.lin_select_item);

		mScreenCentreX = Common.getScreenWidth(this) / 2;

		mSelectedBgWidth = getResources().getDimensionPixelSize(R.dimen.dim_selected_bg_width_value);
		mSelectedBgHeight = getResources().getDimensionPixelSize(R.dimen.dim_selected_bg_height_value);

		ViewGroup.LayoutParams params = mScrollBar.getLayoutParams();
		// The bar is 88% of the selected-background height, the same factor initSelectItem uses
		// for entries and spacers.
		params.height = (int) (0.88f * mSelectedBgHeight);
		Utils.LOGD(TAG, "params.height = " + params.height);
		mScrollBar.setLayoutParams(params);
		
		/*滚动条滚动停止时的监听事件,会回调 ScrollType.IDLE*/
		mScrollBar
				.setOnScrollStateChangedListener(new SelectItemHorizontalView.ScrollViewListener() {
					@Override
					public void onScrollChanged(SelectItemHorizontalView.ScrollType scrollType) {

						// When scrolling stops, -1 asks setSelectItemShow to snap to whichever
						// entry is nearest the screen center.
						if (SelectItemHorizontalView.ScrollType.IDLE == scrollType) {
							setSelectItemShow(-1);
						}
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		int curItemIndex=currentClass;
		if(null != mItemArray && 0<mItemArray.length){
			//说明，已经加载过数据了，那么就直接直接跳转到最近一次选中的项，不需要重新获取一遍
			setSelecedPosition(curItemIndex);
		}else{
			//首次进入，那么默认选择 第0项
			curItemIndex=0;
			Intent seletedIntent = getIntent();

			// Without extras the default of 0 stays; getInt also returns 0 when the "position" key
			// is absent.
			if(null!=seletedIntent && null!=seletedIntent.getExtras()){
				curItemIndex = seletedIntent.getExtras()
						.getInt("position");
			}
			initSelectItem(curItemIndex);
		}
	}
	
	/**
	 * 根据滚动条位置，显示当前 大项的界面
	 * 
	 * @param idx >=0：切换到指定大项界面
	 * 							<0：根据 滚动条的当前位置，显示指定界面
	 */
	private void setSelectItemShow(int idx) {
		Utils.LOGD(TAG, "执行了切换项 的方法");
		if (null == mItemArray || 0 > mItemArray.length) {
			return;
		}
		
		Utils.LOGD(TAG, "开始获取item数据");

		int[] locations = new int[2];
		int position = 0;
		// Starting at half the screen width means an entry wins only if its distance is smaller
		// than that; if none is, position stays 0.
		int oldDistance = mScreenCentreX;
		for (int i = 0; i < mItemArray.length; i++) {
			if (null == mItemArray[i]) {
				Utils.LOGD(TAG, "null == mItemArray[i],i=" + i);
				continue;
			}

			mItemArray[i].getLocationOnScreen(locations);
			// Adds the first entry's half width to each entry's left screen x and compares the
			// result with the center. Example: center 540, entry x 440, width 200 gives |440 − 540
			// + 100| = 0.
			int distance = Math.abs(locations[0]
					- mScreenCentreX
					+ mItemArray[0].getWidth()/2);
			if (distance < oldDistance) {
				oldDistance = distance;
				position = i;
			}
		}
		
		// The nearest-entry search runs in both cases, but its result is used only when idx is
		// negative.
		if(idx>=0){
			
			setSelecedPosition(idx);
		}else{
			setSelecedPosition(position);
		}
	}
	
	private void setSelecedPosition(int position) {
		Utils.LOGD(TAG, "position=" + position);
		if (null == mItemArray
				|| null == mItemArray[position]) {

			Utils.LOGD(TAG, "null == mItemArray[posotion]");
			return;
		}
		
		//延时定位大项的位置
		mScrollBar.post(new Runnable() {
			@Override
			public void run() {
				mScrollBar.smoothScrollTo(mSelectedBgWidth
						* position, 0);
			}
		});
		
		//记录当前项
		currentClass=position;
		
		//更新当前项的数据
		updateData(position);
		
		
		//设置各个item的字体颜色
		for (int i = 0; i < mItemArray.length; i++) {
			// The selected entry is drawn white and all others black, so the one white label
			// matches currentClass.
			if (i == position) {
				mItemArray[i].setTextColor(getResources().getColor(
						R.color.white));
			} else {
				mItemArray[i].setTextColor(getResources().getColor(
						R.color.black));
			}
		}
	}
	
	private void updateData(int position) {

		// position indexes mDecoArray, and the value found there picks the list; any other value
		// loads nothing.
		switch (mDecoArray[position]) {
		case 1:
			loadServerHair();
			break;
		case 2:
			loadServerGlass();
			break;
		default:
			break;
		}
		// Resetting the gesture state here means that after any completed switch, even one started
		// by a swipe, the next list tap starts a download.
		flingStatus=FLING_CLICK;
	}

	/**
	 * 初始化下拉刷新
	 */
	private void initPullRefresh() {
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				//更新指定view 的数据
				if(currentClass>=0){
					// Reloads the current entry. With a cached list this only ends the refresh,
					// since the load methods fetch only while their cache is null.
					updateData(currentClass);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pulling up advances to the next entry, wrapping from the last entry back to 0.
				int position=currentClass+1;
				if(position>=itemName.length){
					position=0;
				}
				setSelecedPosition(position);
			}
		});
		final ScrollView mMainLayout = mPullRefreshScrollView.getRefreshableView();
		
		mMainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch on the inner ScrollView goes to gestureDetector, and its return value
				// decides whether the touch is consumed.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * 初始化滚动选项
	 * @param position 初始选中的项
	 */
	private void initSelectItem(int position) {
		// Spacer width is half the screen minus half an entry; for example, a 1080 screen with
		// 200-wide entries gives 440.
		mDistanceX = Common.getScreenWidth(this)/2 - mSelectedBgWidth/2;
		// A matching spacer follows the last entry, so both ends can reach the center.
		mLlSelectItem.addView(new View(this), mDistanceX, (int) (0.88 * mSelectedBgHeight));

		// Entries are built in itemName order, so index i here is the same index used by
		// mDecoArray and currentClass.
		mItemArray = new TextView[itemName.length];
		for (int i = 0; i < itemName.length; i++) {
			/**设置点击事件，点击时将Item滑动到中间*/
			final int idx=i;
			android.widget.LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			mItemArray[i] = new TextView(this);
			mItemArray[i].setHeight((int) (0.88 * mSelectedBgHeight));
			mItemArray[i].setWidth(mSelectedBgWidth);
			mItemArray[i].setText(itemName[i]);
			mItemArray[i].setTextColor(getResources().getColor(R.color.black));
			mItemArray[i].setGravity(Gravity.CENTER);
			
			mItemArray[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelecedPosition(idx);
				}
			});
			mLlSelectItem.addView(mItemArray[i],mParams);
		}
		mLlSelectItem.addView(new View(this), mDistanceX, (int) (0.88 * mSelectedBgHeight));
		
		// Applies the initial selection, which also triggers the first list load.
		setSelectItemShow(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a wheel dialog still shown for a request in flight together with the activity.
		Common.dismissWheelDialog();
	}

	/**
	 * 网络发型列表拉取后的 处理方法
	 */
	private TaskService.TaskHandler mLoadServerHairHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message message) {
			JSONObject response = (JSONObject) message.obj;
			String resString=response.toString();
			
			// getJson2AttrDecoEntity turns the response into rows of attr type 1, which become the
			// cache that loadServerHair reuses.
			if (null != message.obj) {
				//将response解析成DbTabDeco列表
				AppDBOperate operate = new AppDBOperate(SeletedShowType.this);
				serverHairList = operate.getJson2AttrDecoEntity((JSONObject) message.obj, 1);
			}

			// If parsing left the cache null, the list is left as it was and the next selection
			// fetches again.
			if (null != serverHairList) {
				if (listViewAdapter == null) {
					listViewAdapter = new DecorationAdapter(
							SeletedShowType.this, serverHairList);
					mModelDetailList.setAdapter(listViewAdapter);
					
					listViewAdapter.setmHandler(mHandler);
				} else {
					listViewAdapter.updateList(serverHairList);
				}
				CommonUtils.setListViewHeightBasedOnChildren(mModelDetailList);
			}
			// Whether the load came from a pull or a selection, both the refresh indicator and the
			// wheel dialog are closed here.
			if(mPullRefreshScrollView.isRefreshing()){
				mPullRefreshScrollView.onRefreshComplete();
			}
			
			Common.dismissWheelDialog();
		}

		@Override
		public void onTaskFailed(Message message) {
			// The cache stays null after a failure, so selecting or refreshing this entry sends
			// the request again.
			ToastUtil.showToast(SeletedShowType.this,"读取网络发型失败！");
			if(mPullRefreshScrollView.isRefreshing()){
				mPullRefreshScrollView.onRefreshComplete();
			}
			
			Common.dismissWheelDialog();
		}

	};

	/**
	 * 网络 眼镜 列表拉取后的 handler
	 */
	private TaskService.TaskHandler mLoadServerGlassHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message message) {

			JSONObject response = (JSONObject) message.obj;
			String resString=response.toString();
			if (null != message.obj) {
				//将response解析成DbTabDeco列表
				AppDBOperate operate = new AppDBOperate(SeletedShowType.this);
				// Parsed as attr type 2 into the glasses cache.
				serverGlassList = operate.getJson2AttrDecoEntity((JSONObject) message.obj, 2);
			}
			if (null != serverGlassList) {
				if (listViewAdapter == null) {
					listViewAdapter = new DecorationAdapter(
							SeletedShowType.this, serverGlassList);
					mModelDetailList.setAdapter(listViewAdapter);
					listViewAdapter.setmHandler(mHandler);
					
					listViewAdapter.updateList(serverGlassList);
				} else {
	
					listViewAdapter.updateList(serverGlassList);
				}
				CommonUtils.setListViewHeightBasedOnChildren(mModelDetailList);
			}
			
			if(mPullRefreshScrollView.isRefreshing()){
				mPullRefreshScrollView.onRefreshComplete();
			}
			
			Common.dismissWheelDialog();
		}

		@Override
		public void onTaskFailed(Message message) {
			ToastUtil.showToast(SeletedShowType.this,"读取网络眼镜失败！");
			
			if(mPullRefreshScrollView.isRefreshing()){
				mPullRefreshScrollView.onRefreshComplete();
			}
			Common.dismissWheelDialog();
		}

	};
	
	/**
	 * 图片 下载的 
	 * handler
	 */
	private TaskService.TaskHandler mHandler = new TaskService.TaskHandler(){

		@Override
		public void onTaskObject(Message message) {
			super.onTaskObject(message);
			Bundle bdl=(Bundle)message.obj;
			// The bundle carries the row index (selectID), the download progress and the row's
			// deco_type.
			int progress=bdl.getInt("progress");
			int selectID=bdl.getInt("selectID");
			// The row's list: deco_type 1 (hair) or 2 (glasses) is currentClass 0 or 1. A download of
			// the list not shown updates no row; that list is loaded again when it is shown.
			int decoClass = bdl.getInt("deco_type") - 1 == currentClass ? currentClass : -1;
			// arg1 selects the event. Value 3 reports progress: the row is marked as downloading
			// with the new percentage.
			if(3==message.arg1){
				switch (decoClass) {
				case 0:
					// An index past the end of the list is ignored rather than updated.
					if(null!=serverHairList && selectID<serverHairList.size()){
						serverHairList.get(selectID).setDeco_down_progress(progress);
						serverHairList.get(selectID).setDeco_downind(true);
						listViewAdapter.updateList(serverHairList);
					}
					
					break;
				case 1:
					if(null!=serverGlassList && selectID<serverGlassList.size()){
						serverGlassList.get(
								selectID).setDeco_down_progress(progress);
						serverGlassList.get(selectID).setDeco_downind(true);
						listViewAdapter.updateList(serverGlassList);
					}
					
					break;
				default:
					break;
				}

			}else if (4 == message.arg1) {
				//下载失败
				ToastUtil.showToast(getApplicationContext(),R.string.str_download_fail_value);
				
				switch (decoClass) {
				case 0:
					if(null!=serverHairList && selectID<serverHairList.size()){
						// A failed row only loses its downloading flag; its progress value is left
						// as it was.
						serverHairList.get(selectID).setDeco_downind(false);
						listViewAdapter.updateList(serverHairList);
					}
					
					break;
				case 1:
					if(null!=serverGlassList && selectID<serverGlassList.size()){
						serverGlassList.get(
								selectID).setDeco_downind(false);
						listViewAdapter.updateList(serverGlassList);
					}
					
					break;

				default:
					break;
				}
			} else if (5 == message.arg1) {
				//下载已完成
				ToastUtil.showToast(getApplicationContext(),R.string.str_downloaded_value);
				
				switch (decoClass) {
				case 0:
					if(null!=serverHairList && selectID<serverHairList.size()){
						// A finished row is set to 100%, marked downloaded and no longer
						// downloading, and then a TASK_OK object message carrying selectID is sent
						// through this handler.
						serverHairList.get(selectID).setDeco_down_progress(100);
						serverHairList.get(selectID).setDeco_downed(true);
						serverHairList.get(selectID).setDeco_downind(false);
						listViewAdapter.updateList(serverHairList);
						
						//更新一条数据的状态
						this.sendObjectMessage(Task.TASK_OK, selectID, 1);
					}
					
					break;
				case 1:
					if(null!=serverGlassList && selectID<serverGlassList.size()){
						serverGlassList.get(
								selectID).setDeco_down_progress(100);
						serverGlassList.get(selectID).setDeco_downed(true);
						serverGlassList.get(selectID).setDeco_downind(false);
						listViewAdapter.updateList(serverGlassList);
						
						//更新一条数据的状态
						this.sendObjectMessage(Task.TASK_OK, selectID, 1);
					}
					
					break;
				
				default:
					break;
				}
			}
			
		}
		
		@Override
		public void onTaskOk(Message message) {
			String Picurl = null;
			
			Bundle bdl = new Bundle();
			
			// message.obj must be an Integer row index within the current list; it is also kept in
			// selectPosition.
			selectPosition = (Integer)message.obj;
			
			// currentClass picks the list and the model_type passed on (1 hair, 2 glasses).
			// Outside 0 and 1, only a null image_url and the two flags are sent.
			switch (currentClass) {
			case 0:
				Picurl = serverHairList.get(selectPosition).getDeco_nails_url();
				bdl.putInt("model_type", 1);
				bdl.putInt("server_id", serverHairList.get(selectPosition).getDeco_server_id());

				break;
			case 1:
				Picurl = serverGlassList.get(selectPosition)
						.getDeco_nails_url();
				bdl.putInt("model_type", 2);
				bdl.putInt("server_id", serverGlassList.get(selectPosition).getDeco_server_id());
				break;
			default:
				break;
			}
			bdl.putString("image_url", Picurl);

			bdl.putBoolean("editViewEnter", true);
			bdl.putBoolean("hideArrow", true);
			// 打开查看详情
			Common.JumpActivity(SeletedShowType.this,
					ModShowBigPicture.class, bdl);
		}
		
	};
	
	private int selectPosition=0;
	/**
	 * 列表的 点击事件
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int pos,
				long id) {
			// A plain tap starts the row's download through the adapter. A tap that arrives while
			// a swipe state is still set switches entries instead and clears that state.
			switch (flingStatus) {
			case FLING_CLICK:
				listViewAdapter.startDownload(pos);
				break;
			case FLING_LEFT:
				flingStatus=FLING_CLICK;
				// Adding itemName.length keeps the sum non-negative before the modulo; with two
				// entries and currentClass 1, (1+2+1)%2 = 0.
				setSelecedPosition((currentClass + itemName.length + 1)
						% itemName.length);
				break;
			case FLING_RIGHT:
				flingStatus=FLING_CLICK;
				// Going back from entry 0 gives (0+2−1)%2 = 1, wrapping to the last entry.
				setSelecedPosition((currentClass + itemName.length - 1)
						% itemName.length);
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back resets the selection before the key is passed on, as the back button does.
			currentClass = -1;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Gesture states stored in flingStatus; updateData sets it back to FLING_CLICK.
	 */
	private final char FLING_CLICK=0;
	private final char FLING_LEFT=1;
	private final char FLING_RIGHT=2;
	/**
	 * 当前手势的状态。
	 */
	private char flingStatus=FLING_CLICK;
	
	/**
	 * 往右手势，切换到上一项
	 */
	@Override
	public void rightSlide(MotionEvent e) {
		// The state is set before switching, so it stays set only if setSelecedPosition returns
		// before reaching updateData.
		flingStatus=FLING_RIGHT;
		setSelecedPosition((currentClass + itemName.length - 1)
				% itemName.length);
	}


	/**
	 * 往左手势，切换到下一项
	 */
	@Override
	public void leftSlide(MotionEvent e) {
		flingStatus=FLING_LEFT;
		setSelecedPosition((currentClass + itemName.length + 1)
				% itemName.length);
	}
	
	/**
	 * Hands the event to the pull-to-refresh container so it can track pulls on touches routed
	 * here.
	 */
	@Override
	public void scrollViewOnTouchEvent(MotionEvent e2) {
		//分发到ScrollView中触发
		mPullRefreshScrollView.onTouchEvent(e2);
	}
	
}
