/*
 * Shows the models of one theme. The title, description and background come from the launching
 * Intent's extras. The theme ID drives a server request whose reply is parsed into the shared
 * static mModelThList, shown through the animated list adapter, and then passed to a BSCacheTask.
 * If the request fails, matching rows from the local DbTabThemeModel table are copied into the
 * list instead. A broadcast receiver follows download progress, failure and success for one row,
 * identified by position plus server ID. On success it posts a 10002 message to mHandler, which
 * opens the big-picture screen.
 */
package com.lanlebex.dollprint.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.galdarix.dollprint.listview.animation.SwingLeftInAnimationAdapter;
import com.lanlebex.dollprint.adapter.ModLibModelListviewAdapter;
import com.lanlebex.dollprint.thread.BSCacheTask;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.GetCodeTimerTask;
import com.lanlebex.dollprint.utils.ActivitiesManager;
import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabModel;
import com.quaranor.db.entity.DbTabThemeModel;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class ModlibraryThemeDetail extends BaseActivity {
    @ViewInject(click = "onClick", id = R.id.mBack)
    ImageView mBack;
    @ViewInject(id = R.id.showBackground)
    ImageView mShowBackground;
    @ViewInject(id = R.id.themeTitie_id)
    TextView mThemeTitie;
    @ViewInject(id = R.id.themeDesc_id)
    TextView mThemeDesc;

    private FinalDb db; // 数据库对象
    private int mThemeID;
    private FinalBitmap finalBitmap;
    private ListView mModelDetailList;
    private ModLibModelListviewAdapter listViewAdapter;
    /**
     * Public and static, so it outlives this activity instance. onTaskOk and onTaskFailed replace
     * it, and onDestroy clears it. Positions from list clicks and from download broadcasts both
     * index into it, so it must stay the list last passed to the adapter.
     */
    public static ArrayList<DbTabModel> mModelThList = new ArrayList<DbTabModel>();
    @ViewInject(click = "onClick", id = R.id.getAllModel)
    private Button mGetAllModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modlibrarythemedetail);
        db = Common.getFinalDb(this); // 加载数据库对象,如果没有则创建
        finalBitmap = FinalBitmap.create(this);
        mModelDetailList = (ListView) findViewById(R.id.mModelDetailList);

        // 设置列表的宽度
        ViewGroup.LayoutParams linear_Layout_param = mModelDetailList.getLayoutParams();
        // The list is 83.3% of the screen width. For example, a screen 1080 pixels wide gives
        // (int)(1080 * 0.833) = 899 pixels.
        linear_Layout_param.width = (int) (Common.getScreenWidth(getApplicationContext()) * 0.833);
        mModelDetailList.setLayoutParams(linear_Layout_param);

        listViewAdapter = new ModLibModelListviewAdapter(this);
        // The animation adapter wraps the real adapter and is given the ListView to run its
        // swing-in effect. Data updates still go through listViewAdapter.
        SwingLeftInAnimationAdapter swingLeftInAnimationAdapter = new SwingLeftInAnimationAdapter(
                listViewAdapter);
        swingLeftInAnimationAdapter.setListView(mModelDetailList);
        mModelDetailList.setAdapter(swingLeftInAnimationAdapter);
        listViewAdapter.setmHandler(mHandler);
        // Must run after the adapter and its handler are set up, because it queues the request
        // whose reply calls listViewAdapter.updateList.
        getIntentDate();

        // Registered here and unregistered in onDestroy, so download broadcasts reach this screen
        // only while it exists.
        registerBoradcastReceiver();
    }

    // 获得前一个Activity传过来的Intent对象
    private void getIntentDate() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                try {
                    Utils.LOGD(TAG, "主题背景URL" + bundle.getString("themeBkg") + "主题ID"
                            + bundle.getInt("ThemeId"));
                    // If the ThemeName or ThemeDesc extra is missing, toString() throws. The empty
                    // catch then skips the rest of the block, so no request is queued and no item
                    // click listener is set.
                    mThemeTitie.setText(bundle.getString("ThemeName").toString().trim());
                    mThemeDesc.setText(bundle.getString("ThemeDesc").toString().trim());
                    finalBitmap.display(mShowBackground, bundle.getString("themeBkg"));
                    mThemeID = bundle.getInt("ThemeId");
                    // Asks for status-1 models of this theme, in the current country's language,
                    // with an empty tag filter. The reply arrives in mTaskHandler.
                    TaskService.newTask(new ConnectServerTask(ModlibraryThemeDetail.this,
                            mTaskHandler, CommonVariable.AppServcice.listModelByTheme, new String[][] {
                                    {
                                        "lang", CommonVariable.sCurrentCountry
                                    }, {
                                        "theme_id", "" + mThemeID
                                    }, {
                                        "tags_id", ""
                                    }, {
                                        "modStatus", "1"
                                    }
                            }));
                    mModelDetailList.setOnItemClickListener(onItemClick);
                } catch (Exception e) {

                }
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hands the clicked model and its position to ModModelDetail through its static
            // fields. MOD_THEME_MODEL marks this screen as where the jump came from.
            ModModelDetail.mModelList = mModelThList.get(position);
            ModModelDetail.position = position;
            ModModelDetail.JumpAct = ModModelDetail.MOD_THEME_MODEL;
            Common.JumpActivity(ModlibraryThemeDetail.this, ModModelDetail.class);
        }
    };

    /**
     * Set by mHandler from a 10002 message, then used to fill the bundle for the big-picture
     * screen.
     */
    DbTabModel modelEntity = null;
    /**
     * BSCacheTask is given this same handler, so its results also come back through these two
     * methods. A reply with a non-null object is parsed as the model list.
     */
    private TaskService.TaskHandler mTaskHandler = new TaskService.TaskHandler() {
        @Override
        public void onTaskOk(Message msg) {
            super.onTaskOk(msg);
            if (msg.obj != null) {
                AppDBOperate dbOperate = new AppDBOperate(getApplicationContext());
                // The parsed list replaces the static list before the adapter refreshes, so click
                // and broadcast positions refer to the new rows.
                mModelThList = dbOperate.getJson2TMModelEntity((JSONObject) msg.obj);
                listViewAdapter.updateList(mModelThList);
                Common.dismissWheelDialog();
                // Caches the fetched models in the background, passing 1 and the theme ID along
                // with the list.
                TaskService.newTask(new BSCacheTask(ModlibraryThemeDetail.this, mTaskHandler,
                        mModelThList, 1, mThemeID));
            }
        }

        @Override
        public void onTaskFailed(Message msg) {
            // On failure the screen falls back to models stored locally, keeping only rows whose
            // theme ID equals this theme's.
            ArrayList<DbTabThemeModel> mDbThemeModList = (ArrayList<DbTabThemeModel>) db
                    .findAll(DbTabThemeModel.class);
            Utils.LOGD(TAG, "mDbThemeModList" + mDbThemeModList.size());
            mModelThList = null;
            mModelThList = new ArrayList<DbTabModel>();
            if (mDbThemeModList != null && mDbThemeModList.size() > 0) {
                for (int i = 0; i < mDbThemeModList.size(); i++) {
                    if (mThemeID == mDbThemeModList.get(i).getThemeID()) {
                        // Copies the display, counter and server-ID fields from the stored theme
                        // row into a fresh DbTabModel, the type the adapter and the receiver work
                        // with.
                        DbTabModel mTabModel = new DbTabModel();
                        mTabModel.setModaction(mDbThemeModList.get(i).getModaction());
                        mTabModel.setModel_Desc(mDbThemeModList.get(i).getModel_Desc());
                        mTabModel.setModel_Nails_url(mDbThemeModList.get(i).getModel_Nails_url());
                        mTabModel.setModHotDown(mDbThemeModList.get(i).getModHotDown());
                        mTabModel.setModHotOrder(mDbThemeModList.get(i).getModHotOrder());
                        mTabModel.setModHotShare(mDbThemeModList.get(i).getModHotShare());
                        mTabModel.setModel_server_id(mDbThemeModList.get(i).getModel_server_id());
                        mTabModel.setModel_Screenshot(mDbThemeModList.get(i).getModel_Screenshot());
                        mTabModel.setModel_name(mDbThemeModList.get(i).getModel_name());
                        mModelThList.add(mTabModel);
                    }
                    listViewAdapter.updateList(mModelThList);
                    Common.dismissWheelDialog();
                }
            } else {
                // When no stored rows exist at all, the task's failure message is shown as a
                // toast.
                Common.dismissWheelDialog();
                ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
            }
        }
    };

    private TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
        @SuppressLint("NewApi")
        public void onTaskObject(final Message msg) {
            super.onTaskObject(msg);
            // 10002 comes from the receiver after a successful download. The model is then
            // reloaded from the database by its server ID, so the screenshot field used is the
            // stored one.
            if (msg.arg1 == 10002) {
                modelEntity = (DbTabModel) msg.obj;
                modelEntity = AppDBOperate.finaDbByModel_Server_ID(getApplicationContext(),
                        modelEntity.getModel_server_id());
                // Screenshot URLs are stored as one comma-separated string. For example,
                // "a.png,b.png" becomes a two-element array. split never returns null, and an
                // empty string yields one empty element, so the extra is always put.
                String[] screenShotArray = modelEntity.getModel_Screenshot().split(",");
                Bundle bundle = new Bundle();
                if (screenShotArray != null && screenShotArray.length > 0)
                    bundle.putStringArray("image_url_list", screenShotArray);
                /* jump to the show big picture page */
                bundle.putInt("model_type", 0);
                bundle.putInt("server_id", modelEntity.getModel_server_id());
                Common.JumpActivity(ModlibraryThemeDetail.this, ModShowBigPicture.class, bundle);

            } else if (msg.arg1 == 4660) {
                // 4660 only asks the adapter to redraw its current rows.
                listViewAdapter.notifyDataSetChanged();
            }
        };
    };

    /**
     * Returns false for every key, including Back after finish() has been called.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBack:
                finish();
                break;
            case R.id.getAllModel:
                if (Common.isNetworkConnected(this)) {
                    listViewAdapter.downloadAll();
                    // The button is disabled only when downloads were started. The timer starts
                    // either way with 3, and when its countdown reaches 0 the button becomes
                    // clickable again.
                    mGetAllModel.setClickable(false);
                }
                new GetCodeTimerTask(mActivity).startTimer(new GetCodeTimerTask.TimerListener() {

                    @Override
                    public void onCountdown(int time_left) {
                        if (time_left == 0) {
                            mGetAllModel.setClickable(true);
                        }
                    }
                }, 3);
                break;
        }
    }

    private boolean mWheelShown = false;

    protected void onResume() {
        super.onResume();
        // The wheel dialog opens on the first resume only, while the request from onCreate runs.
        // Only the server reply, or the fallback path, closes it.
        if (!mWheelShown) {
            mWheelShown = true;
            Common.showWheelDialog(mActivity);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // The list is static, so it is emptied here rather than kept with this screen's rows.
        mModelThList.clear();
        Utils.LOGE(TAG, "取消了注册广播");
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0. The row must be in range and its server ID must match, so
            // a broadcast meant for a row of an older or shorter list is ignored.
            int modelID = intent.getExtras().getInt("modelID");
            int selectID = intent.getExtras().getInt("position");
            if (mModelThList.size() > selectID && modelID == mModelThList.get(selectID)
                    .getModel_server_id()) {
                // Progress marks the row as downloading, records the bytes done and the total
                // size, then refreshes the list.
                if (intent.getAction().equals("TMAX_UPDATE_DOWNLOAD_ROGRESS")) {
                    int progress = intent.getExtras().getInt("progress");// 已经下载的大小
                    int totalSize = intent.getExtras().getInt("totalSize"); // 文件总大小
                    mModelThList.get(selectID).setModTotalSize(totalSize);
                    mModelThList.get(selectID).setModel_Downind(true);
                    mModelThList.get(selectID).setModel_Downed(false);
                    Utils.LOGD(TAG, "  已经下载：" + progress + " Bytes");
                    mModelThList.get(selectID).setModel_Down_Progress(progress);
                    listViewAdapter.updateList(mModelThList);
                } else if (intent.getAction().equals("TMAX_UPDATE_DOWNFail_ROGRESS")) {
                    // Failure clears both the downloading and downloaded flags, so the row shows
                    // as not downloaded again.
                    ToastUtil.showToast(ModlibraryThemeDetail.this, R.string.str_download_fail_value);
                    mModelThList.get(selectID).setModel_Downind(false);
                    mModelThList.get(selectID).setModel_Downed(false);
                    listViewAdapter.updateList(mModelThList);

                } else if (intent.getAction().equals("TMAX_UPDATE_DOWNSuccess_ROGRESS")) {
                    // Success sets downloaded and clears downloading.
                    ToastUtil.showToast(ModlibraryThemeDetail.this, R.string.str_downloaded_value);
                    mModelThList.get(selectID).setModel_Downed(true);
                    mModelThList.get(selectID).setModel_Downind(false);
                    listViewAdapter.updateList(mModelThList);
                    Utils.LOGD(TAG, "msg.arg1" + selectID);
                    // The big-picture jump is posted only when this activity is on top, so a
                    // download that finishes while another screen is shown does not open it.
                    if (ActivitiesManager.getInstance().getTopActivity()
                            .equals(ModlibraryThemeDetail.this)) {
                        // The 10002 passed here matches the branch in mHandler's onTaskObject that
                        // opens the big-picture screen.
                        mHandler.sendObjectMessage(Task.CUSTOM,
                                mModelThList.get(selectID), 10002);
                    }
                }

            }
        }
    };

    // 注册广播
    public void registerBoradcastReceiver() {
        // These action strings must match the equals checks in onReceive exactly, or those
        // broadcasts are dropped.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("TMAX_UPDATE_DOWNLOAD_ROGRESS");
        myIntentFilter.addAction("TMAX_UPDATE_DOWNFail_ROGRESS");
        myIntentFilter.addAction("TMAX_UPDATE_DOWNSuccess_ROGRESS");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

}
