/*
 * Main screen that hosts either a home fragment or a user fragment in content_frame, next to a
 * sliding menu. onCreate registers the activity, starts the push agent, builds the menu and picks
 * the first fragment from the "isUser" extra; a static flag limits the first-model check to one
 * run. Each onResume either runs auto-login or signals success directly so the menu's user icon
 * refreshes. It then requests notifications, whose handler counts unread items and pushes that
 * count to the fragment and the menu. mContent and switchType are shared state: switchContent sets
 * both, and back-key handling reads them to choose between going home, changing the user page's
 * view, or exiting.
 */
package com.lanlebex.dollprint.activity;

import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.fregment.HomePageFragment;
import com.lanlebex.dollprint.activity.fregment.UserHomePageFragment;
import com.lanlebex.dollprint.thread.AutoLoginTask;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.SelectPictureTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.thread.checkNoticeTask;
import com.lanlebex.dollprint.utils.ActivitiesManager;
import com.lanlebex.dollprint.utils.AndroidCocosConnectUtil;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.NewVersionAppEntity;
import com.quaranor.db.entity.Tab_Notification;
import com.selvedex.douou.activity.ModelEnginActivity;
import com.special.SildingMenu.menu.SlidingMenu;
import com.special.SildingMenu.menu.SlidingMenuItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 程序主Activity,包含主页面(菜单页面)和用户资料页面
 * 
 */
public class HomePageAct extends FragmentActivity {

    private String TAG = "HomePageAct";
    NewVersionAppEntity newAppEntity;// 新版本信息

    private SlidingMenu slidingMenu;

    /**
     * Compared with msg.arg1 in mHandler's success branch to recognise a notification result.
     */
    public static final int GET_NOTIFICATION = 74562;
    public static final int CHECKDISMISSAREA = 74563;

    /**
     * The fragment currently placed in content_frame; it is null until the first switchContent.
     * The menu listener, key handling and task handlers all type-test it before casting.
     */
    private Fragment mContent;
    private List<SlidingMenuItem> menuItems;

    private ArrayList<Tab_Notification> mNoticeData; // 通知数据

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy so the manager only lists live instances.
        ActivitiesManager.getInstance().pushActivity(this);
        setContentView(R.layout.act_hompage);

        PushAgent mPushAgent = PushAgent.getInstance(this);

        mPushAgent.onAppStart();

        initslidingView();
        initContent();

        // Static flag set before the work, so the check runs once per process and not once per
        // activity instance.
        if (!CommonVariable.sHasCheckCreation) {// 是否检测创建服务端的模型
            CommonVariable.sHasCheckCreation = true;

            AndroidCocosConnectUtil.getRecentUse(this, 4);
            boolean createFirstModel = Common.getSPBoolean(this, "createFirstModel");

            // Depends on initContent having already set mContent; the prompt is shown only when
            // the stored flag is false, the home fragment is showing and the menu is closed.
            if (!createFirstModel && mContent instanceof HomePageFragment && !this.getSlidingMenu().isOpened()) {
                HomePageFragment act = (HomePageFragment)mContent;
                act.showNomodel(this);
            }
        }

        // When the developer option that destroys activities is on, a dialog is shown whose button
        // opens developer settings and then closes the dialog.
        if (Utils.isAlwaysFinishActivitiesOptionEnabled(this)) {
            DialogUtil.showDefaultDialog(this, R.drawable.ico_tips_dialog,
                    getResources().getString(R.string.str_close_dont_keep_activities_value),
                    getResources().getString(R.string.str_setings_value), new View.OnClickListener() {
                        @Override
                        public void onClick (View arg0) {
                            Utils.showDeveloperOptionsScreen(HomePageAct.this);
                            DialogUtil.closeDefaultDialog();
                        }
                    });
        }
    }

    private void checkVersionUpdate () {
        if (Utils.OP_DEBUG) {
            TaskService.newTask(new ConnectServerTask(this, mHandlerAppUpdate,
                    CommonVariable.AppServcice.checkVersionUpdate, new String[][] {
                            {
                                    "lang", CommonVariable.sCurrentCountry
                            },
                            {
                                    "app_code_str", "ANDROID_3DMC_001"
                            },
                            {
                                    "app_version_code", (AppUtils.getVersionCode(getApplicationContext()) + "")
                            },
                            {
                                    "channel_code", AppUtils.getChannelCode(getApplicationContext())
                            },
                            {
                                    "app_state", "0"
                            }
                    }));
        }
        else {
            TaskService.newTask(new ConnectServerTask(this, mHandlerAppUpdate,
                    CommonVariable.AppServcice.checkVersionUpdate, new String[][] {
                            {
                                    "lang", CommonVariable.sCurrentCountry
                            },
                            {
                                    "app_code_str", "ANDROID_3DMC_001"
                            },
                            {
                                    "app_version_code", (AppUtils.getVersionCode(getApplicationContext()) + "")
                            },
                            {
                                    "channel_code", AppUtils.getChannelCode(getApplicationContext())
                            },
                            {
                                    "app_state", "1"
                            }
                    }));
        }
    }

    private void initContent () {
        // Missing intent or extras fall back to the home fragment (-1).
        if (null == getIntent() || null == getIntent().getExtras()) {
            Utils.LOGE(TAG, "## null == getIntent() && null == getIntent().getExtras()");
            switchContent(-1);
        }
        else {
            // A missing "isUser" key reads as false, so the home fragment is chosen.
            boolean isUser = getIntent().getExtras().getBoolean("isUser");
            Utils.LOGE(TAG, "## isUser = " + isUser);
            if (isUser) {
                switchContent(Common.USERHOMEPAGE);
            }
            else {
                switchContent(-1);
            }
        }
    }

    public void initUserIcon () {
        getSlidingMenu().initUserIcon();
    }

    /**
     * Refreshes the menu's user icon on success; it is reached either from AutoLoginTask or from a
     * direct success message in onResume.
     */
    TaskService.TaskHandler antoLoginHandler = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk (Message msg) {
            initUserIcon();
        }

    };

    @Override
    protected void onResume () {
        super.onResume();
        if (!Utils.DEBUG) {
            MobclickAgent.onResume(this);
        }
        

        // Not logged in and online starts the auto-login task; offline or already logged in posts
        // success directly, so the icon is refreshed in every case.
        if (!UserInfoUtils.isUserAlreadyLogin(getApplicationContext())) {
            if (NetUtils.isConnected(getApplicationContext())) {
                TaskService.newTask(new AutoLoginTask(this, antoLoginHandler));
            }
            else {
                antoLoginHandler.sendEmptySucessMessage();
            }
        }
        else {
            antoLoginHandler.sendEmptySucessMessage();
        }

        // The user fragment also refreshes its own icon, since login state may have changed while
        // the activity was paused.
        if (mContent instanceof UserHomePageFragment) {
            ((UserHomePageFragment)mContent).initUserIcon(true);
        }
        // Notifications are requested again on every resume, not only at creation.
        initData();
    }

    private void initslidingView () {

        setSlidingMenu(new SlidingMenu(this));

        // The cast requires menu_bkg to be a nine-patch resource; any other drawable type throws
        // ClassCastException.
        NinePatchDrawable background = (NinePatchDrawable)getResources().getDrawable(R.drawable.menu_bkg);
        this.getSlidingMenu().setBackgroundDrawable(background);
        getSlidingMenu().attachToActivity(this);
        this.getSlidingMenu().initUserIcon();

        // Shows the fragment's touch area while the menu is open and hides it when the menu
        // closes; getTouchArea may return null, so each branch checks it first.
        getSlidingMenu().setMenuListener(new SlidingMenu.OnMenuListener() {

            @Override
            public void openMenu () {
                if (mContent instanceof HomePageFragment) {
                    if (((HomePageFragment)mContent).getTouchArea() != null)
                        ((HomePageFragment)mContent).getTouchArea().setVisibility(View.VISIBLE);
                }
                else if (mContent instanceof UserHomePageFragment) {
                    if (((UserHomePageFragment)mContent).getTouchArea() != null) {
                        ((UserHomePageFragment)mContent).getTouchArea().setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void closeMenu () {
                if (mContent instanceof HomePageFragment) {
                    if (((HomePageFragment)mContent).getTouchArea() != null) {
                        ((HomePageFragment)mContent).getTouchArea().setVisibility(View.GONE);
                    }
                }
                else if (mContent instanceof UserHomePageFragment) {
                    if (((UserHomePageFragment)mContent).getTouchArea() != null) {
                        ((UserHomePageFragment)mContent).getTouchArea().setVisibility(View.GONE);
                    }
                }
            }
        });
        String[] mMenu_Text_Array = getApplicationContext().getResources().getStringArray(R.array.item_text_array);
        // Indexed by the same position as item_text_array, so that string array must not have more
        // than these five entries or icon[i] throws ArrayIndexOutOfBoundsException.
        int[] icon = {
                R.drawable.ico_home, R.drawable.ico_create, R.drawable.ico_production, R.drawable.ico_role,
                R.drawable.settingicon
        };
        for (int i = 0; i < mMenu_Text_Array.length; i++) {
            SlidingMenuItem menuItem = new SlidingMenuItem(this, icon[i], mMenu_Text_Array[i]);
            // The click handler switches on v.getId(), so the order of item_text_array fixes which
            // action each item triggers.
            menuItem.setId(i);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    switch (v.getId()) {
                    case 0:// 首页
                        // If home is already showing, only the menu is closed, which avoids
                        // replacing the fragment.
                        if ((mContent == null) || !(mContent instanceof HomePageFragment)) {
                            switchContent(-1);
                        }
                        else {
                            closeMenu();
                        }
                        break;
                    case 1:// 拍照
                        Common.JumpActivity(HomePageAct.this, TakePictureAct.class);
                        break;
                    case 2:// 制作
                        Bundle bdl = new Bundle();
                        // The model engine receives the home fragment's current type and the view
                        // id 1002 in the bundle.
                        bdl.putInt("SHOW_TYPE", HomePageFragment.CURRENT_TYPE);
                        bdl.putInt("VIEW_ID", 1002);
                        Common.JumpActivity(HomePageAct.this, ModelEnginActivity.class, bdl, true);
                        break;
                    case 3:// 收藏
                        Common.JumpActivity(HomePageAct.this, ModLibrary.class);
                        break;

                    case 4:// 设置
                        Common.JumpActivity(HomePageAct.this, SettingActivity.class);
                        break;
                    default:
                        break;
                    }
                }
            });
            this.getSlidingMenu().addMenuItem(menuItem);
        }
        menuItems = this.getSlidingMenu().getMenuItems();
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent event) {
        // The menu gets the first chance at every touch; when it intercepts, the normal dispatch
        // to the content is skipped.
        return getSlidingMenu().onInterceptTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    public void openMenu () {
        this.getSlidingMenu().openMenu();
    }

    /**
     * Closing is requested only when the menu is open; switchContent and onPause call this
     * unconditionally.
     */
    public void closeMenu () {
        if (this.getSlidingMenu().isOpened())
            this.getSlidingMenu().closeMenu();
    }

    /**
     * The last value passed to switchContent, where -1 means home; onKeyDown reads it to decide
     * whether back goes home or exits.
     */
    public int switchType = -1;

    /**
     * Keeps the existing fragment when it already has the requested type, and otherwise creates a
     * new one. For example, with a HomePageFragment showing and showType -1, the same instance is
     * kept but replaced again. Other showType values leave mContent unchanged while still
     * recording switchType.
     */
    public void switchContent (int showType) {
        closeMenu();

        if (mContent != null) {
            if (showType == -1) {
                Utils.LOGE(TAG, "想要跳转到home");
                if (!(mContent instanceof HomePageFragment)) {
                    mContent = new HomePageFragment();
                }
            }
            else if (showType == Common.USERHOMEPAGE) {
                Utils.LOGE(TAG, "想要跳转到user");
                if (!(mContent instanceof UserHomePageFragment)) {
                    mContent = new UserHomePageFragment();
                }
            }
        }
        else {
            if (showType == -1) {
                Utils.LOGE(TAG, "想要跳转到home");
                mContent = new HomePageFragment();
            }
            else if (showType == Common.USERHOMEPAGE) {
                Utils.LOGE(TAG, "想要跳转到user");
                mContent = new UserHomePageFragment();
            }
        }
        switchType = showType;
        // commitAllowingStateLoss lets the switch proceed after the state has been saved without
        // throwing IllegalStateException, at the cost that the change may not survive a state
        // restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reads the static SlidingMenu.isOpened field, not the instance's isOpened().
            if (SlidingMenu.isOpened) {
                closeMenu();
            }
            else {
                // Outside home, a user page in show type 2 or 5 steps back to type 4 within the
                // same fragment, and any other page goes home; on home, back asks Common to exit.
                if (switchType != -1) {
                    if (mContent instanceof UserHomePageFragment) { // 用户页面需要处理就不写在这里了
                        if (2 == ((UserHomePageFragment)mContent).getShowType()
                                || 5 == ((UserHomePageFragment)mContent).getShowType()) {
                            ((UserHomePageFragment)mContent).initShowType(4);
                        }
                        else {
                            switchContent(-1);
                        }
                    }
                    else {
                        switchContent(-1);
                    }
                }
                else {
                    Common.requestExit(getApplicationContext(), new Common.ExitHandler());
                }
            }
        }
        // Back and every other key return false without calling super, so the default finish on
        // back never runs here.
        return false;
    }

    private TaskService.TaskHandler mHandlerAppUpdate = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk (Message msg) {
            super.onTaskOk(msg);
            // 发现新版本，询问是否前往关于页面更新
            DialogUtil.showDefaultDialog(HomePageAct.this, R.drawable.ico_success_dialog, "检查到新版本,是否更新", "",
                    getResources().getString(R.string.str_ok_value),
                    getResources().getString(R.string.str_cancel_value), new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            Common.JumpActivity(HomePageAct.this, SettingAboutActivity.class);
                            DialogUtil.closeDefaultDialog();
                        }
                    }, null);
        }

        @Override
        public void onTaskFailed (Message msg) {
        }

    };

    /**
     * Receives checkNoticeTask results, both on success and on failure.
     */
    TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk (Message msg) {
            switch (msg.arg1) {
            case GET_NOTIFICATION:// 获取通知
                // Logged in: counts the notifications not yet checked. For example, three
                // notifications with one checked give newNotify 2, which is stored in sNoticeNum
                // and shown on the fragment badge and the menu.
                if (UserInfoUtils.isUserAlreadyLogin(HomePageAct.this.getApplicationContext())) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Tab_Notification> data = (ArrayList<Tab_Notification>)msg.obj;
                    if (data != null) {
                        Utils.LOGD(TAG, "通知数量 = " + data.size());
                        int newNotify = 0; // 来记录未读的新的消息数量
                        for (int i = 0; i < data.size(); i++) { // 统计未读的通知
                            if (!data.get(i).isChecked()) {
                                newNotify++; // 自增
                            }
                        }
                        CommonVariable.sNoticeNum = newNotify;
                        mNoticeData = data;
                        Utils.LOGD(TAG, "mNewNotify = " + newNotify);
                        if (HomePageAct.this.mContent != null) {
                            if (HomePageAct.this.mContent instanceof HomePageFragment) {
                                ((HomePageFragment)mContent).setmNotifyNum(newNotify);
                            }
                            else if (HomePageAct.this.mContent instanceof UserHomePageFragment) {
                                ((UserHomePageFragment)mContent).initNoticeDate();
                            }
                        }
                        HomePageAct.this.getSlidingMenu().setNotifyNum(CommonVariable.sNoticeNum);
                        Utils.LOGD(TAG, "CommonVariable.sNoticeNum--> " + CommonVariable.sNoticeNum);
                    }
                }
                else {
                    // 未登录，将所有仅仅属于个人的通知消息移除
                    FinalDb mDB = Common.getFinalDb(HomePageAct.this);
                    List<Tab_Notification> list = mDB.findAll(Tab_Notification.class);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getType() == CommonVariable.sNoticeType_Order) {
                            mDB.delete(list.get(i));
                        }
                    }
                }
                break;
            }
        }

        @Override
        public void onTaskFailed (Message msg) {
            switch (msg.arg1) {
            // Failure code 10007 hides the fragment badge and sets the menu count to 0; other
            // failure codes are ignored. Logging calls msg.obj.toString(), so this case expects a
            // non-null obj.
            case 10007:
                Utils.LOGD(TAG, msg.obj.toString());
                if (HomePageAct.this.mContent != null) {
                    if (HomePageAct.this.mContent instanceof HomePageFragment) {
                        ((HomePageFragment)mContent).setmNotifyNumGone();
                    }
                    else if (HomePageAct.this.mContent instanceof UserHomePageFragment) {
                        ((UserHomePageFragment)mContent).setmNotifyNumGone();
                    }
                }
                HomePageAct.this.getSlidingMenu().setNotifyNum(0);
                Utils.LOGD(TAG, "隐藏通知小点");
                break;
            }
        }
    };

    private void initData () {
        Utils.LOGD(TAG, "通知是否关闭" + SettingNoticeActivity.isCloseReceive_Notice);
        Utils.LOGD(TAG, "CommonVariable.sNoticeNum" + CommonVariable.sNoticeNum);
        // The request is sent only when the network is connected and notifications have not been
        // turned off in settings.
        if (Common.isNetworkConnected(this) && (!SettingNoticeActivity.isCloseReceive_Notice)) {
            // 检查网络，发送请求获取通知数量
            Utils.LOGE(TAG, "sUserToken" + UserInfoUtils.getsUserToken(getApplicationContext()));
            TaskService.newTask(new checkNoticeTask(this, mHandler));
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        // Request 30 passes the returned intent to SelectPictureTask with the user page's handler;
        // nothing happens unless the user fragment is showing.
        case 30: // 修改用户头像
            if (data == null || "".equals(data)) {

            }
            else if (mContent instanceof UserHomePageFragment) {
                Utils.LOGD(TAG, "选择图片");
                TaskService.newTask(new SelectPictureTask(this, ((UserHomePageFragment)mContent).getTaskHandler(),
                        data));
            }
            break;
        // Request 20 reads the chosen path from the "selectPicPath" extra and posts it to the user
        // page handler with message codes TASK_OK and 74560.
        case 20:
            if (mContent instanceof UserHomePageFragment) {
                String newPicPath = data.getStringExtra("selectPicPath");
                ((UserHomePageFragment)mContent).getTaskHandler().sendObjectMessage(Task.TASK_OK, newPicPath,
                        74560);
            }
            break;
        }
    }

    @Override
    protected void onPause () {
        super.onPause();
        // Closing the menu on pause means the activity is not left with the menu open when it
        // comes back.
        closeMenu();
        if (!Utils.DEBUG) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        ActivitiesManager.getInstance().popActivity(this);
    }

    public SlidingMenu getSlidingMenu () {
        return slidingMenu;
    }

    public void setSlidingMenu (SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

}
