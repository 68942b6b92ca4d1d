/*
 * Shows a model library as a row of category tabs above a list of the models in the selected
 * category. Startup asks the server for the tag list, or reads cached tags from FinalDb if that
 * request fails, then builds one OrderSelectBlock per tag and selects the tab matching
 * currentClassID. Selecting a tab requests that category's models, falling back to cached
 * DbTabClassModel rows on failure. A tap, a swipe, a pull-up or ModTopLeftDialog can change the
 * tab, and each of these goes through setSelecedPosition. Download broadcasts update the shared
 * mModelClassList in place, and mHandler carries messages from the adapter, the cache tasks and
 * the tag dialog back into the UI.
 */
package com.lanlebex.dollprint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.ModLibModelListviewAdapter;
import com.lanlebex.dollprint.thread.BSCacheTask;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.utils.ActivitiesManager;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.OrderSelectBlock;
import com.lanlebex.dollprint.view.SelectItemHorizontalView;
import com.quaranor.db.entity.DbTabClassModel;
import com.quaranor.db.entity.DbTabModel;
import com.quaranor.db.entity.ModelClassEntity;
import com.quaranor.pullrefresh.PullToRefreshBase;
import com.quaranor.pullrefresh.PullToRefreshScrollView;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category  模型管理界面所有模型界面
 */
public class ModLibraryAllModel extends BaseSlideActivity {

    /**向左滑动*/
    public static final int TOLEFT = 0x1110;
    /**向右滑动*/
    public static final int TORIGHT = 0x1231;

    /**
     * Models of the selected tab, replaced on every category load. It is static and is also read
     * by the download receiver and by the item-click handler, which indexes it by list position.
     */
    public static ArrayList<DbTabModel> mModelClassList;
    private ModLibModelListviewAdapter listViewAdapter;
    private PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * One tab view per entry of mClassList, in the same order. It stays null until initSelectItem
     * runs, and setSelecedPosition does nothing while it is null.
     */
    private OrderSelectBlock[] mItemArray;
    private LinearLayout mLlSelectItem;
    private SelectItemHorizontalView mScrollBar;
    private ListView mModelDetailList;
    /**
     * Index of the selected tab in mClassList. It stays -1 until the tag list matches
     * currentClassID or a tab is selected, and pull-down refresh checks for that -1.
     */
    public int currentPosition = -1;
    private String TAG = "ModLibraryAllModel";
    /** 要显示的第一项在服务器上的ID*/
    public static int currentClassID;
    /** 中心位置X坐标*/
    private int mScreenCentreX;
    /** 当前被选中的背景的宽度，也是移动的距离 */
    private int mDistanceX;
    /** 被选择条目背景的宽度,也是移动单位距离*/
    private int mSelectedBgWidth;
    /** 被选择条目背景的高度*/
    private int mSelectedBgHeight;
    /**本地存储的模型数据库对像*/
    private FinalDb db;
    /**是否是编辑模式*/
    private boolean editViewEnter;

    @ViewInject(id = R.id.iv_back_id, click = "onClick")
    private ImageView mBtn_back;

    /**
     * Set once the first tab has been selected. Before that, onResume must not reselect, because
     * tabs and mClassList may still be empty while the tag request is in flight.
     */
    private boolean minit;
    private final char FLING_CLICK = 0;// 点击
    private final char FLING_LEFT = 1;// 向左
    private final char FLING_RIGHT = 2;// 向右
    /**
     * The swipe handlers set this before the list sees the touch. The next item click then only
     * resets it to FLING_CLICK instead of opening a model, and updateAdapterDate also resets it
     * after each load.
     */
    private char flingState = FLING_CLICK; // 默认为点击模式
    /** 标签所有名字 */
    private String[] mTagName;
    /** 标签ID */
    private int[] mTagID;
    /** 标签下总共多少个 */
    private int[] mTagModelNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_allmod);
        // The local database opened here backs both offline fallbacks, so it must exist before
        // initView starts the first request.
        db = Common.getFinalDb(this);
        initView();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerBoradcastReceiver();
    }

    /**
     *@category 初始化UI
     */
    public void initView() {
        if (null != getIntent() && null != getIntent().getExtras()) {
            // Read once and passed on to every detail or picture screen opened from here.
            editViewEnter = getIntent().getExtras().getBoolean("editViewEnter");
        }
        initListView(null);
        initPullRefresh();
        initScrollView();
    }

    /**
     *@category 初始化样式列表中滑动部分
     */
    private void initListView(View mModelListEmpty) {
        mModelDetailList = (ListView) findViewById(R.id.mModelDetail);
        listViewAdapter = new ModLibModelListviewAdapter(this, true);
        mModelDetailList.setAdapter(listViewAdapter);
        listViewAdapter.setmHandler(mHandler);
        // Asynchronous tag request. Its result arrives in mTaskHandlerClassDate, which builds the
        // tabs and, through them, starts the first model load.
        TaskService.newTask(new ConnectServerTask(ModLibraryAllModel.this,
                mTaskHandlerClassDate, CommonVariable.AppServcice.listClass,
                new String[][] { { "lang", CommonVariable.sCurrentCountry } }));
        mModelDetailList.setOnItemClickListener(onItemClick);
    }

    /**
     *@category 初始化scrollView
     */
    private void initScrollView() {
        mScrollBar = (SelectItemHorizontalView) findViewById(R.id.scroll_select_bar);
        mLlSelectItem = (LinearLayout) findViewById(R.id.lin_select_item);
        mScreenCentreX = Common.getScreenWidth(this) / 2;
        // 获取背景宽图高度
        mSelectedBgHeight = getResources().getDimensionPixelSize(
                R.dimen.dim_selected_bg_height_value);

        // The scroll bar is made exactly as tall as one tab background, so the tabs built later in
        // initSelectItem fill it.
        ViewGroup.LayoutParams params = mScrollBar.getLayoutParams();
        params.height = mSelectedBgHeight;
        Utils.LOGD(TAG, "params.height = " + params.height);
        mScrollBar.setLayoutParams(params);

    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            int size = mClassList.size();
            switch (flingState) {
            // A plain tap opens ModModelDetail. The model and its index are passed through static
            // fields of that class, and only editViewEnter goes in the Bundle.
            case FLING_CLICK:
                /** 点击事件 */
                Utils.LOGD(ModLibraryAllModel.this.TAG, "点击了item" + position + 1);
                // position is the ListView row, which matches the index in mModelClassList because
                // the adapter was filled from that list.
                ModModelDetail.mModelList = mModelClassList.get(position);
                ModModelDetail.position = position;
                ModModelDetail.JumpAct = ModModelDetail.MOD_ALL_MODEL;
                Bundle bdl = new Bundle();
                bdl.putBoolean("editViewEnter", editViewEnter);
                Common.JumpActivity(ModLibraryAllModel.this,
                        ModModelDetail.class, bdl);
                break;
            case FLING_LEFT:
                /** 左滑事件 */
                Utils.LOGD(ModLibraryAllModel.this.TAG, "处理左滑事件" + position + 1);
                // Resetting here means that only the one click which follows a swipe is swallowed.
                flingState = FLING_CLICK;
                if (size > 0) {
                    mModelDetailList.onTouchModeChanged(false);
                    // leftSlide has already moved one tab forward, so only the swipe state is
                    // reset here.
                }
                break;
            case FLING_RIGHT:
                /** 右滑事件 */
                Utils.LOGD(ModLibraryAllModel.this.TAG, "处理右滑事件" + position + 1);
                flingState = FLING_CLICK;
                // rightSlide has already moved one tab back, so only the swipe state is reset
                // here.
                break;
            }
        }
    };

    /**
     *@category 定位条目位置
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (minit) {
            // Reselecting reloads the current tab's models from the server, so returning from a
            // detail screen shows fresh data.
            setSelecedPosition(currentPosition);
        }
    }

    /**
     *@category 更新条目位置
     * @param position
     */
    private void setSelecedPosition(int position) {
        Utils.LOGD(TAG, "position=" + position);
        // position must lie within mItemArray. Callers pass an index that comes from mClassList,
        // which has the same length as mItemArray once the tabs exist.
        if (null != mItemArray && null != mItemArray[position]) {
            // All tabs share one width, so the bar scrolls to tab width times index. For example,
            // 270 px tabs and position 3 give x = 810.
            mScrollBar.smoothScrollTo(mItemArray[0].getWidth() * position, 0);
            currentPosition = position;
            // Each selection starts a new network load for the tag, even when the same tab is
            // chosen again.
            getClassList(mClassList.get(position).getTagId());
            for (int i = 0; i < mItemArray.length; i++) {
                if (i == position) {
                    mItemArray[i].setIsSelected(true);
                } else {
                    mItemArray[i].setIsSelected(false);
                }
            }
        } else {
            Utils.LOGD(TAG, "null == mItemArray[posotion]");
        }
    }

    /**
     * @category 获取每个标签下所有的列表
     */
    private void getClassList(int tagId) {
        Utils.LOGD(TAG, "标签ID ：" + tagId);
        // Stored before the request because mTaskHandlerClass and BSCacheTask use currentClassID
        // to filter or label the results.
        currentClassID = tagId;
        // The wheel dialog shown here is dismissed by both outcomes of mTaskHandlerClass.
        Common.showWheelDialog(this);
        // The two requests differ only in mod_status, which is "0" in debug builds and "1"
        // otherwise.
        if (Utils.OP_DEBUG) {
            TaskService
                    .newTask(new ConnectServerTask(
                            ModLibraryAllModel.this,tagId,
                            mTaskHandlerClass,
                            CommonVariable.AppServcice.listRoleByClass,
                            new String[][] {
                                    { "lang", CommonVariable.sCurrentCountry },
                                    { "class_id", "" + tagId },
                                    { "mod_status", "0" } }));

        } else {
            TaskService
                    .newTask(new ConnectServerTask(
                            ModLibraryAllModel.this,tagId,
                            mTaskHandlerClass,
                            CommonVariable.AppServcice.listRoleByClass,
                            new String[][] {
                                    { "lang", CommonVariable.sCurrentCountry },
                                    { "class_id", "" + tagId },
                                    { "mod_status", "1" } }));
        }
    }

    /**
     * TaskHandler 进行UI操作
     * */
    TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
        @Override
        public void onTaskObject(Message msg) {
            super.onTaskObject(msg);
            switch (msg.arg1) {
            // arg1 selects the action. This case opens ModModelDetail with a Bundle prepared by
            // the sender, using the four-argument JumpActivity with false.
            case 1:
                Bundle bdl = (Bundle) msg.obj;
                Common.JumpActivity(ModLibraryAllModel.this,
                        ModModelDetail.class, bdl,false);
                break;
            case 10002:// 打开远程模型显示

                // Only the server id is taken from the incoming model; the row is then reloaded
                // from the local database so that its stored screenshot field is used.
                modelEntity = (DbTabModel) msg.obj;
                Bundle bundle = new Bundle();
                modelEntity = AppDBOperate.finaDbByModel_Server_ID(
                        getApplicationContext(),
                        modelEntity.getModel_server_id());

                Utils.LOGE(TAG,
                        "getModel_Screenshot" + modelEntity.getModel_Screenshot());

                // The screenshot field holds a comma-separated list, and each piece becomes one
                // entry of image_url_list.
                String[] screenShotArray = modelEntity.getModel_Screenshot()
                        .split(",");

                if (screenShotArray != null && screenShotArray.length > 0) {
                    bundle.putStringArray("image_url_list", screenShotArray);
                }
                bundle.putBoolean("editViewEnter", editViewEnter);

                // 加載云端模型圖片
                bundle.putInt("model_type", 0);
                bundle.putInt("server_id", modelEntity.getModel_server_id());
                Common.JumpActivity(ModLibraryAllModel.this,
                        ModShowBigPicture.class, bundle);
                break;
            // Sent by ModTopLeftDialog, which receives mHandler in mModelCate_Btn; the chosen
            // index arrives under "position".
            case 10001:// 标签选择框选中的标签
                setSelecedPosition(((Bundle) msg.obj).getInt("position"));
                break;

            // Posted with this code to refresh rows whose data changed without replacing the list.
            case 4660:
                listViewAdapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Scratch slot reused for each tag parsed in mTaskHandlerClassDate.
     */
    ModelClassEntity modelClassEntity = null;
    /**
     * Tags in server order, or the cached tags when the request fails. Tab indexes, mItemArray and
     * the dialog arrays all use this order.
     */
    ArrayList<ModelClassEntity> mClassList = new ArrayList<ModelClassEntity>();
    /**
     * 获取标签 的TaskHandler 用于标签显示
     * */
    private TaskService.TaskHandler mTaskHandlerClassDate = new TaskService.TaskHandler() {
        @Override
        public void onTaskOk(Message msg) {
            super.onTaskOk(msg);
            JSONArray jsonArray;
            try {
                // The response must hold Output.ModelClassList. A missing key throws
                // JSONException, which is only printed, so no tabs are built.
                jsonArray = ((JSONObject) msg.obj).getJSONObject("Output")
                        .getJSONArray("ModelClassList");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                    modelClassEntity = new ModelClassEntity();
                    modelClassEntity.setTagId(Common.String2Int(jsonObject2
                            .getString("id")));
                    // 国家配置
                    if (CommonVariable.sCurrentVersion.equals("2")) {
                        modelClassEntity.setTagName(jsonObject2
                                .getString("nameEn"));
                    } else {
                        modelClassEntity.setTagName(jsonObject2.getString("name"));
                    }

                    modelClassEntity.setModelNum(Common.getJsonInt(jsonObject2,
                            "modelNum"));
                    // Each parsed tag is appended to mClassList as it stands.
                    mClassList.add(modelClassEntity);
                }
                /** 设置默认的标签显示 */
                for (int i = 0; i < mClassList.size(); i++) {
                    if (currentClassID == mClassList.get(i).getTagId()) {
                        currentPosition = i;
                        break;
                    }
                }
                initSelectItem(mClassList);
                //缓存数据库中模型相关数据
                TaskService.newTask(new BSCacheTask(ModLibraryAllModel.this,
                        mHandler, mClassList, null, null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskFailed(Message msg) {
            // Offline fallback: cached tags replace mClassList completely and build the tabs the
            // same way. Without cached tags, the failure text in msg.obj is shown.
            ArrayList<ModelClassEntity> mDbClassList = (ArrayList<ModelClassEntity>) db
                    .findAll(ModelClassEntity.class);
            Utils.LOGD(TAG, "mDbClassList" + mDbClassList.size());
            if (null != mDbClassList && mDbClassList.size() > 0) {
                mClassList = mDbClassList;
                initSelectItem(mClassList);
            } else {
                ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
            }
        };
    };
    DbTabModel modelEntity = null;
    /**
     *  获取标签数据的处理
     */
    private TaskService.TaskHandler mTaskHandlerClass = new TaskService.TaskHandler() {
        @Override
        public void onTaskOk(Message msg) {
            super.onTaskOk(msg);
            // A null result skips the list update, but the refresh spinner and the wheel dialog
            // are still closed below.
            if (null != msg.obj) {
                AppDBOperate dbOperate = new AppDBOperate(
                        getApplicationContext());
                /**
                 * 分类数据
                 * */
                mModelClassList = dbOperate
                        .getJson2CLASSModelEntity((JSONObject) msg.obj);
                /**
                 * 分类数据
                 * */
                updateAdapterDate(mModelClassList);
                // Height is recomputed after the adapter changes so the list shows every row
                // inside the pull-to-refresh scroll view.
                CommonUtils.setListViewHeightBasedOnChildren(mModelDetailList);
                // Caches this category's models, labelled with currentClassID, through the same
                // mHandler.
                TaskService.newTask(new BSCacheTask(ModLibraryAllModel.this,
                        mHandler, mModelClassList,
                        2, currentClassID));
            }
            // Closes the pull-down indicator only when this load was started by a refresh.
            if (mPullRefreshScrollView.isRefreshing()) {
                mPullRefreshScrollView.onRefreshComplete();
            }
            Common.dismissWheelDialog();
        }

        @Override
        public void onTaskFailed(Message msg) {
            if (Common.isNetworkConnected(ModLibraryAllModel.this)) {

            }
            // Offline fallback: cached model rows from all categories are read, and only those
            // whose class id equals currentClassID are copied into new DbTabModel objects.
            ArrayList<DbTabClassModel> mDbClassModList = (ArrayList<DbTabClassModel>) db
                    .findAll(DbTabClassModel.class);

            // A fresh list is built so that models of the previous tab never stay visible.
            mModelClassList = new ArrayList<DbTabModel>();
            Utils.LOGD(TAG, "mDbClassModList" + mDbClassModList.size());
            if (null != mDbClassModList && mDbClassModList.size() > 0) {

                for (int i = 0; i < mDbClassModList.size(); i++) {
                    if (currentClassID == mDbClassModList.get(i).getClassID()) {
                        DbTabModel mTabModel = new DbTabModel();
                        mTabModel.setModaction(mDbClassModList.get(i)
                                .getModaction());
                        mTabModel.setModel_Desc(mDbClassModList.get(i)
                                .getModel_Desc());
                        mTabModel.setModel_Nails_url(mDbClassModList.get(i)
                                .getModel_Nails_url());
                        mTabModel.setModHotDown(mDbClassModList.get(i)
                                .getModHotDown());
                        mTabModel.setModHotOrder(mDbClassModList.get(i)
                                .getModHotOrder());
                        mTabModel.setModHotShare(mDbClassModList.get(i)
                                .getModHotShare());
                        mTabModel.setModel_server_id(mDbClassModList.get(i)
                                .getModel_server_id());
                        mTabModel.setModel_Screenshot(mDbClassModList.get(i)
                                .getModel_Screenshot());
                        mTabModel.setModel_name(mDbClassModList.get(i)
                                .getModel_name());
                        mModelClassList.add(mTabModel);
                    }
                    updateAdapterDate(mModelClassList);
                    CommonUtils.setListViewHeightBasedOnChildren(mModelDetailList);
                }

            } else {

                // With no cached rows at all, the failure text from the task is shown.
                ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
            }
            if (mPullRefreshScrollView.isRefreshing()) {
                mPullRefreshScrollView.onRefreshComplete();
            }
            Common.dismissWheelDialog();
        }
    };

    public void mModelCate_Btn(View v) {
        // The dialog reports the chosen tag back through this static handler as message 10001.
        ModTopLeftDialog.mHandler = mHandler;
        Utils.LOGD(TAG, "标签下所有集合数量为 ：" + mClassList.size());
        int size = mClassList.size();
        if (size > 0) {
            // Three parallel arrays are built from mClassList, so index i in each one describes
            // tab i.
            mTagName = new String[size];
            mTagID = new int[size];
            mTagModelNum = new int[size];
            for (int i = 0; i < size; i++) {
                mTagName[i] = mClassList.get(i).getTagName();
                mTagID[i] = mClassList.get(i).getTagId();
                mTagModelNum[i] = mClassList.get(i).getModelNum();
            }
            Bundle bundle = new Bundle();
            bundle.putStringArray("tagName", mTagName);
            bundle.putIntArray("tagId", mTagID);
            bundle.putIntArray("tagModelNum", mTagModelNum);

            Common.JumpActivity(ModLibraryAllModel.this, ModTopLeftDialog.class,
                    bundle);
        } else {
            ToastUtil.showToast(getApplicationContext(),
                    R.string.str_network_error_value);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back_id:
            // Wired to the back icon by the ViewInject click attribute on mBtn_back.
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 初始化下拉加载
     */
    private void initPullRefresh() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Pull-down reloads the current tab once a tab is selected; before that
                        // the refresh is simply closed.
                        if (currentPosition >= 0) {
                            getClassList(mClassList.get(currentPosition)
                                    .getTagId());
                        } else {
                            // Before any tab is selected there is nothing to reload, so the
                            // indicator is closed at once.
                            mPullRefreshScrollView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Pull-up moves to the next tab and wraps around. With 5 tabs,
                        // currentPosition 4 gives 5, which is reset to 0.
                        int position = currentPosition + 1;
                        if (position >= mClassList.size()) {
                            position = 0;
                        }
                        setSelecedPosition(position);
                    }
                });
        ScrollView refreshableView = mPullRefreshScrollView.getRefreshableView();
        refreshableView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Touches on the scroll content go to the gestureDetector inherited from
                // BaseSlideActivity; its result decides whether the touch is consumed.
                return gestureDetector.onTouchEvent(ev);
            }
        });
    }

    /**
     * 初始化标签
     */
    private void initSelectItem(ArrayList<ModelClassEntity> mClassList) {
        /**
         * 获取标签 1、检测标签的数量 2、设置标签的分类位径 3、设置对应的标签的背景
         * */
        if (null != mClassList && mClassList.size() > 0) {
            // At most four tabs fit across the screen. On a 1080 px screen, 6 tags give 270 px
            // tabs and 3 tags give 360 px tabs.
            if (mClassList.size() > 4) {
                mSelectedBgWidth = Common.getScreenWidth(this) / 4;
            } else {
                mSelectedBgWidth = Common.getScreenWidth(this)
                        / mClassList.size();
            }
            mItemArray = new OrderSelectBlock[mClassList.size()];// 创建对应标签的数组大小
            for (int i = 0; i < mClassList.size(); i++) {
                // A final copy of i lets each click listener select its own tab.
                final int position = i;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        mSelectedBgWidth, mSelectedBgHeight);
                mItemArray[i] = new OrderSelectBlock(this);
                mItemArray[i].setText(mClassList.get(i).getTagName());
                // The first color is for the selected state and the second for the unselected
                // state, as switched by setIsSelected.
                mItemArray[i].setTextColor(
                        getResources().getColor(R.color.redOrange), getResources()
                                .getColor(R.color.black));
                mItemArray[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setSelecedPosition(position);
                    }
                });
                mLlSelectItem.addView(mItemArray[i], params);
            }
            // Selecting the tab of currentClassID (the first tab when none matches) also loads its
            // models, so minit is set only after the first load has started.
            setSelecedPosition(Math.max(currentPosition, 0));
            minit = true;

        } else {
            // Reached when neither the server nor the cache produced any tag.
            ToastUtil.showToast(ModLibraryAllModel.this,
                    getString(R.string.str_fail_to_get_model));
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish is called, and the key is still passed to the superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新显示的数据
     *
     * @param mModelClassList
     */
    public void updateAdapterDate(ArrayList<DbTabModel> mModelClassList) {
        // Locks on the list passed in, which for all callers here is mModelClassList, so that list
        // is not replaced halfway through an update.
        synchronized (mModelClassList) {
            listViewAdapter.updateList(mModelClassList);
            // After new data is shown, any pending swipe state is cleared so that the next tap
            // opens a model.
            flingState = FLING_CLICK;
        }
    }

    /**
     * 下载广播接收者
     * */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            // Broadcasts are ignored until a category has loaded, since there is no list to
            // update.
            if (null == extras || null == intent.getAction()
                    || null == mModelClassList) {
                return;
            }
            // getInt returns 0 for a missing key, so a broadcast without "position" targets row 0.
            int modelID = extras.getInt("modelID");
            int selectID = extras.getInt("position");

            // The index must be in range and its row must still carry the same server id. This
            // drops broadcasts for a model that is no longer at that row after a tab change.
            if (selectID >= 0 && (mModelClassList.size() > selectID)
                    && (modelID == mModelClassList.get(selectID)
                            .getModel_server_id())) {
                Utils.LOGE(TAG, "modelID" + modelID + "\ngetModel_server_id"
                        + mModelClassList.get(selectID).getModel_server_id());
                ///更新下载进度
                if (intent.getAction().equals(
                        "TMAX_UPDATE_DOWNLOAD_ROGRESS")) {

                    // The progress value is in bytes, and totalSize is stored so the adapter can
                    // show the share done.
                    int progress = intent.getExtras().getInt("progress");
                    int totalSize = intent.getExtras().getInt("totalSize");
                    mModelClassList.get(selectID).setModTotalSize(totalSize);
                    mModelClassList.get(selectID).setModel_Downind(true);
                    mModelClassList.get(selectID).setModel_Downed(false);

                    Utils.LOGD(TAG, "  已经下载：" + progress + " Bytes");
                    mModelClassList.get(selectID).setModel_Down_Progress(
                            progress);

                    updateAdapterDate(mModelClassList);

                    //下载失败
                } else if (intent.getAction().equals(
                        "TMAX_UPDATE_DOWNFail_ROGRESS")) {
                    ToastUtil.showToast(ModLibraryAllModel.this,
                            R.string.str_download_fail_value);
                    // After a failure, both flags are cleared, so the row goes back to its
                    // not-downloaded state.
                    mModelClassList.get(selectID).setModel_Downind(false);
                    mModelClassList.get(selectID).setModel_Downed(false);
                    updateAdapterDate(mModelClassList);
                    //下载成功回调
                } else if (intent.getAction().equals(
                        "TMAX_UPDATE_DOWNSuccess_ROGRESS")) {
                    ToastUtil.showToast(ModLibraryAllModel.this,
                            R.string.str_downloaded_value);
                    mModelClassList.get(selectID).setModel_Downed(true);
                    mModelClassList.get(selectID).setModel_Downind(false);
                    updateAdapterDate(mModelClassList);
                    Utils.LOGD(TAG, "msg.arg1" + selectID);
                    // The big-picture screen opens by itself only while this activity is on top;
                    // otherwise only the row is marked as downloaded.
                    if (ActivitiesManager.getInstance().getTopActivity()
                            .equals(ModLibraryAllModel.this)) {
                        // Routed through mHandler case 10002, which reloads the model from the
                        // database and opens ModShowBigPicture.
                        mHandler.sendObjectMessage(
                                Task.CUSTOM,
                                mModelClassList.get(selectID),10002);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any wheel dialog still open from a load that has not finished.
        Common.dismissWheelDialog();
        unregisterReceiver(mBroadcastReceiver);
        Utils.LOGE(TAG, "取消了注册广播");
    }

    /**
     * 注册广播接收者
     * */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // These three action strings must match the ones compared in mBroadcastReceiver.onReceive.
        myIntentFilter.addAction("TMAX_UPDATE_DOWNLOAD_ROGRESS");
        myIntentFilter.addAction("TMAX_UPDATE_DOWNFail_ROGRESS");
        myIntentFilter
                .addAction("TMAX_UPDATE_DOWNSuccess_ROGRESS");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * @category 向右滑动事件
     *
     * @param e 右滑
     */
    @Override
    public void rightSlide(MotionEvent e) {
        // The dialog stays up until the model load started by setSelecedPosition finishes.
        Common.showWheelDialog(ModLibraryAllModel.this);
        Utils.LOGE("MY_TAG", "Fling Right");
        // Set before changing tab so that the item click caused by the same gesture is swallowed.
        flingState = FLING_RIGHT;
        if (mClassList.size() > 0) {
            // Moves one tab back with wrap-around; adding size keeps the value non-negative. With
            // 5 tabs, position 0 gives 4.
            int position = (currentPosition + mClassList.size() - 1)
                    % mClassList.size();
            setSelecedPosition(position);
        }

    }

    /**
     * @category 向左滑动事件
     *
     * @param e  动向
     */
    @Override
    public void leftSlide(MotionEvent e) {
        Common.showWheelDialog(ModLibraryAllModel.this);
        Utils.LOGE("MY_TAG", "Fling Left");
        // Set first for the same reason as in rightSlide.
        flingState = FLING_LEFT;
        if (mClassList.size() > 0) {
            // Moves one tab forward with wrap-around. With 5 tabs, position 4 gives 0, and a
            // currentPosition of -1 gives 0.
            int position = (currentPosition + mClassList.size() + 1)
                    % mClassList.size();
            setSelecedPosition(position);
        }
    }

    @Override
    public void scrollViewOnTouchEvent(MotionEvent e2) {
        // Passes the gesture's touch event to the pull-to-refresh view so pull handling still
        // works alongside swipe detection.
        mPullRefreshScrollView.onTouchEvent(e2);
    }
}
