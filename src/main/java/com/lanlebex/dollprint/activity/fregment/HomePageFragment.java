/*
 * Drives the home screen: a banner of three server-supplied hot-activity images, a showcase
 * cropped from the user's latest creation, a four-item grid of recent or favourite creations, and
 * buttons that open the creation, library and engine screens. onCreateView requests permissions,
 * sizes the views from the screen width, loads the activity list (or falls back to the local
 * FinalDb cache) and runs the update check at most once. onResume reloads the grid and the
 * showcase every time. Background Tasks report back through the TaskHandler mHandler, keyed by
 * msg.arg1, while update downloads report through broadcasts to mBroadcastReceiver. The static
 * CURRENT_TYPE (1 newest, 2 collected) is the tab state shared by the grid, the showcase and the
 * engine jumps.
 */
package com.lanlebex.dollprint.activity.fregment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.HomePageAct;
import com.lanlebex.dollprint.activity.ModLibraryAllModel;
import com.lanlebex.dollprint.activity.TakePictureAct;
import com.lanlebex.dollprint.adapter.ShowModelAdapter;
import com.lanlebex.dollprint.thread.BSCacheTask;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.NewVersionDownloadTask;
import com.lanlebex.dollprint.utils.ActionOperaUtils;
import com.lanlebex.dollprint.utils.AndroidCocosConnectUtil;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.ModeParamHelper;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.UmengStatisticsDateUtils;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.ModeParam;
import com.quaranor.db.entity.NewVersionAppEntity;
import com.quaranor.db.entity.Tab_Activity;
import com.selvedex.douou.activity.ModelEnginActivity;
import com.selvedex.nativeclass.DbTabCreation;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面合的Fragment
 *
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "HomePageFragment";
    /**
     * arg1 code that the initModelShow task uses to return the cropped showcase bitmap through
     * mHandler, next to the 10006 code that carries the activity list.
     */
    private final int GET_FACE_RECT_PIC = 51;

    /**
     * Three parallel arrays with the same index: 0 is the large left banner image, 1 the upper
     * right and 2 the lower right. The FinalBitmap completion callback and showHotDate rely on
     * this shared index to pair each image with its spinning placeholder and that placeholder's
     * animation.
     */
    private ImageView[] mIvFocus = new ImageView[3];
    private ImageView[] mIvFocusBg = new ImageView[3];
    private RotateAnimation[] mIvBgRotateAnimation = new RotateAnimation[3];
    private LinearLayout mLlCollectAndNewest;
    private View mHomeView, mViewCollect, mViewNewest, mViewTouchCloseMenu;
    private TextView mTvCreate, mTvModLib, mTvWorks, mTvNewest,
            mTvCollected, mTvAll, mNomodel, mNotifyNum;
    private ImageView mIvCreate, mIvModLib, mIvWorks, mBtnDoubleCreate, mBtnSingleCreate;
    private GridView mModelList;
    private Button mBtnEdit;
    /**
     * Tab state kept static, so it is shared by the whole class and outlives this fragment
     * instance: 1 selects recently used creations, 2 favourites. selectModelTag, updateDate,
     * initModelShow and the engine jumps all read it.
     */
    public static int CURRENT_TYPE = 1;
    private ShowModelAdapter mAdapter;
    /**
     * Grid rows filled by updateDate with the keys page, thumbNail, screenShot and creation_id.
     * jumpModelEngin reads creation_id by grid position, and initModelShow reuses this list for
     * the showcase when CURRENT_TYPE is 1.
     */
    private ArrayList<Map<String, Object>> mModelData;
    private DisplayMetrics mDm;
    private ImageView mIvMenu;
    private RelativeLayout mLlModlib, mLlCreate, mLlWorks, mBtnSetting;
    /**
     * Last cropped showcase bitmap delivered through mHandler under GET_FACE_RECT_PIC and turned
     * into the showcase background.
     */
    private Bitmap mModelShow;
    private RelativeLayout mRlModelShow;
    private int mShowType = 1;
    /**
     * Pixel sizes read from dimension resources in initView. initFocusPic later rewrites
     * imageMargin to absorb the rounding remainder, so the banner images fill the width exactly.
     */
    private int leftRightMargin, imageMargin;
    /**
     * Shown when AndPermission asks for a rationale. The first button resumes the pending request
     * through rationale.resume(); the second only closes the dialog and does not resume the
     * request.
     */
    private RationaleListener rationaleListener = (requestCode, rationale) -> DialogUtil.showDefaultDialog(getActivity(), R.drawable.icon_feedback_msg_failed, getString(R.string.str_need_permission_to_work_on), getResources().getString(R.string.str_i_know_value), getResources().getString(R.string.str_still_refuse), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rationale.resume();
            DialogUtil.closeDefaultDialog();
        }
    }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtil.closeDefaultDialog();
        }
    });

    /**
     * Result callback for the permission request that onCreateView makes with code 100. Success
     * needs no action. Only a failure with that same code leads to the dialog offering the
     * settings route.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 100) {
                // The SettingService is tied to request 100. One button calls execute(), which
                // goes to the settings; the other calls cancel(), which drops that step. Each
                // button calls exactly one of them before closing the dialog.
                SettingService settingService = AndPermission.defineSettingDialog(HomePageFragment.this.getActivity(), 100);
                DialogUtil.showDefaultDialog(HomePageFragment.this.getActivity(),
                        R.drawable.icon_feedback_msg_failed,
                        HomePageFragment.this.getString(R.string.str_need_permission_go_to_setting), HomePageFragment.this.getResources().getString(R.string.str_go_to_setting),
                        HomePageFragment.this.getResources().getString(R.string.str_still_refuse),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                settingService.execute();
                                DialogUtil.closeDefaultDialog();

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                settingService.cancel();
                                DialogUtil.closeDefaultDialog();

                            }
                        });

            }
        }
    };


    /**
     * 进度条提示框
     */
    private ProgressDialog processDlg;

    /**
     * One click handler shared by every home control registered in initListener, dispatching on
     * view id. Several ids map to one action, so an icon, its label and its surrounding layout all
     * behave the same.
     */
    View.OnClickListener mlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.double_create://双人制作
                    UmengStatisticsDateUtils.sendUmengClickEvent(HomePageFragment.this.getActivity(), "click_double_create_click");
                    Bundle bdl = new Bundle();
                    // Double-person creation passes its mode to TakePictureAct as a Gson JSON
                    // string under take_act_mode, with both head log ids set explicitly to null.
                    ModeParam mode = new ModeParam();
                    mode.setCurrentMode(ModeParamHelper.TAKE_ACT_MODE.double_woman.getValueInt());
                    mode.setMan_create_head_log_id(null);
                    mode.setWoman_create_head_log_id(null);
                    bdl.putString("take_act_mode", Utils.getGsonParser().toJson(mode));
                    Common.JumpActivity(HomePageFragment.this.getActivity(), TakePictureAct.class, bdl);
                    break;
                case R.id.view_collected_id://跳转到收藏作品界面
                case R.id.tv_collected_id://标记切换到按收藏进入模型市场
                    // The underline view and the label both switch the tab. CURRENT_TYPE is set
                    // before selectModelTag because updateDate reloads its data from the static
                    // value, not from the argument.
                    CURRENT_TYPE = 2;
                    selectModelTag(CURRENT_TYPE);
                    break;
                case R.id.view_newest_id://跳转到最新作品界面
                case R.id.tv_newest_id://标记切换到最新作品界面
                    CURRENT_TYPE = 1;
                    selectModelTag(CURRENT_TYPE);
                    break;
                case R.id.view_touch_close_id://关闭主菜单
                    // The menu belongs to the host activity. These branches act only when the
                    // fragment sits inside HomePageAct and do nothing otherwise.
                    if (getActivity() instanceof HomePageAct) {
                        HomePageAct home = (HomePageAct) getActivity();
                        home.closeMenu();
                    }
                    break;
                case R.id.iv_menu_id://打开主菜单
                case R.id.rlayout_setting_id:
                    if (getActivity() instanceof HomePageAct) {
                        HomePageAct home = (HomePageAct) getActivity();
                        home.openMenu();
                    }
                    break;
                case R.id.btn_edit_id://进入模型编辑模式
                    Utils.LOGD(TAG, "enterSingleMode");
                    // Edit opens the engine on the first grid item (position 0) of the current
                    // tab. jumpModelEngin adds the creation id only when mModelData has rows.
                    jumpModelEngin(3, 0, CURRENT_TYPE);
                    break;
                case R.id.iv_create_id:
                case R.id.llayout_create_id:
                case R.id.tv_create_id:
                    // The visibility of the single-create button serves as the open or closed
                    // state. popupCreateButtion makes both buttons visible at once, and
                    // takeBackCreateButtion hides them only after its last animation ends.
                    if (mBtnSingleCreate.getVisibility()==View.VISIBLE){
                        takeBackCreateButtion();
                    }else {
                        popupCreateButtion();
                    }
                    break;
                case R.id.iv_modlib_id:
                case R.id.llayout_modlib_id:
                case R.id.tv_modlib_id:
                    UmengStatisticsDateUtils.sendUmengClickEvent(HomePageFragment.this.getActivity(), "click_model_library");
                    CommonUtils.JumpActivity(HomePageFragment.this.getActivity(), ModLibraryAllModel.class);
                    break;
                case R.id.iv_works_id:
                case R.id.llayout_works_id:
                case R.id.tv_works_id:
                    UmengStatisticsDateUtils.sendUmengClickEvent(HomePageFragment.this.getActivity(), "click_creation_lib");
                    // The works entry always opens the engine with show type 1, whatever tab is
                    // selected, whereas tv_all_id passes the current CURRENT_TYPE.
                    jumpModelEngin(1, 0, 1);
                    break;
                case R.id.tv_all_id:
                    jumpModelEngin(1, 0, CURRENT_TYPE);
                    break;
                case R.id.single_create:
                    UmengStatisticsDateUtils.sendUmengClickEvent(HomePageFragment.this.getActivity(), "click_single_create_click");
                    // Single creation opens TakePictureAct without a bundle, unlike the
                    // double-person path, so no take_act_mode is supplied.
                    Common.JumpActivity(HomePageFragment.this.getActivity(),TakePictureAct.class);
                    break;
                default:
                    break;
            }
        }
    };

    private final int jumpRecentOrFavor = 1;
    private final int jumpCreatShow = 2;
    private final int jumpEditModel = 3;
    private DbTabCreation creationData;
    /**
     * Holds the most recently parsed activity while the server response is iterated.
     */
    private Tab_Activity mTab_Activity = null;
    /**
     * Three slots that showHotDate fills from each activity's act_number. It stays null until
     * showHotDate runs, and that null makes selectAction ignore banner taps until data has
     * arrived.
     */
    private Tab_Activity[] mHotActivity;
    /**
     * Activities collected from the server response, or replaced by the FinalDb cache on failure.
     * Parsed activities are appended to whatever the list already holds.
     */
    private ArrayList<Tab_Activity> mActivityList = new ArrayList<Tab_Activity>();
    /**
     * Receives the results of Tasks started here and dispatches on msg.arg1: 10006 carries the
     * activity list JSON and GET_FACE_RECT_PIC the cropped showcase bitmap. Any failure falls back
     * to the cached activities.
     */
    private TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk(Message msg) {
            switch (msg.arg1) {
                case 10006:
                    try {
                        // A missing Output or Activities key throws JSONException, which is caught
                        // below. In that case neither showHotDate nor the caching task runs for
                        // that response.
                        JSONArray jsonArray = ((JSONObject) msg.obj).getJSONObject("Output").getJSONArray("Activities");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mTab_Activity = paserActJson((JSONObject) jsonArray.opt(i));
                            if (mTab_Activity != null) mActivityList.add(mTab_Activity);
                        }
                        // The banner is redrawn only when at least one activity exists. The
                        // caching task below is started even for an empty list.
                        if (mActivityList != null && mActivityList.size() > 0) {
                            showHotDate();
                        }
                        //图片最好缓存一份
                        TaskService.newTask(new BSCacheTask(getActivity(), mHandler, mActivityList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_FACE_RECT_PIC:
                    // Uses the bitmap posted by initModelShow. If the conversion gives no
                    // drawable, the default hompicbg background is restored.
                    mModelShow = (Bitmap) msg.obj;
                    Drawable drawable = Common.convertBitmap2Drawable(mModelShow);
                    if (drawable == null) {
                        mRlModelShow.setBackgroundResource(R.drawable.hompicbg);
                    } else {

                        mRlModelShow.setBackgroundDrawable(drawable);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTaskFailed(Message msg) {
            // Failure path, which initView also triggers directly when there is no network. The
            // list is replaced by every Tab_Activity row stored in the local FinalDb, and the
            // banner is drawn from those rows.
            FinalDb mFdb = Common.getFinalDb(getActivity());
            mActivityList = (ArrayList<Tab_Activity>) mFdb.findAll(Tab_Activity.class);
            Utils.LOGD("HomePageFragment", "mDbActivityList" + mActivityList.size());
            if (mActivityList != null && mActivityList.size() > 0) {
                showHotDate();
            }
        }
    };
    private FinalBitmap mFb;
    private int mVersionCode;
    private String newAppDir;
    private Bitmap bmp;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The permission request does not hold up the view setup below. Its outcome reaches only
        // rationaleListener and listener.
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .rationale(rationaleListener)
                .callback(listener)
                .start();
        mHomeView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_hompage, null);
        // FinalBitmap must exist before initView, because showHotDate is reached through mHandler
        // once initView starts the activity load, and showHotDate calls mFb.display on the banner
        // images.
        mFb = FinalBitmap.create(getActivity());
        try {
            // When a banner image finishes loading, its transparent background replaces the dotted
            // placeholder and the rotating background of the same index is cancelled. The
            // getActivity() check skips this work once the fragment is detached. Any exception
            // from registering the callback is swallowed.
            mFb.setLoadingComplete(new FinalBitmap.BitmapComplete() {
                @Override
                public void onComplete(View view) {
                    for (int i = 0; i < mIvFocus.length; i++) {
                        if (mIvFocus[i] != null && mIvFocus[i] == view) {
                            if (getActivity() != null) {
                                mIvFocus[i].setBackgroundColor(getActivity().getResources().getColor(R.color.touming));
                                mIvBgRotateAnimation[i].cancel();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
        // Default picture converted to a bitmap on each view creation; onDestroy recycles it.
        bmp = Common.convertDrawable2BitmapSimple(getActivity().getResources().getDrawable(R.drawable.default_pic));
        initView(mHomeView);
        initListener();
        //获取软件版本号
        mVersionCode = AppUtils.getVersionCode(getContext());
        // APK path built from the installed version code. For example, version 12 gives <external
        // storage>/3DPrintApp/3DDollPrint_12.apk. The path is passed to NewVersionDownloadTask,
        // and the failure broadcast installs from it if the file exists.
        newAppDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/3DPrintApp/3DDollPrint_" + String.valueOf(mVersionCode) + ".apk";
        // CommonVariable.alreadyCheckAppUpdate is static, so the update check runs at most once
        // while that flag stays set, not on every view creation.
        if (!CommonVariable.alreadyCheckAppUpdate) {
            checkVersionUpdate();
            CommonVariable.alreadyCheckAppUpdate = true;
        }
        return mHomeView;
    }

    private void initView(View view) {
        // All sizing below derives from the screen width in pixels. The blank view added to
        // lin_content_id is width by width/8, for example 1080 by 135 px.
        mDm = Common.getDisplayMetrics(getActivity());
        LinearLayout lincontent = (LinearLayout) view.findViewById(R.id.lin_content_id);
        lincontent.addView(new View(getActivity()), mDm.widthPixels
                , mDm.widthPixels / 8);

        mLlCollectAndNewest = (LinearLayout) view.findViewById(R.id.llayout_works_img_id);
        leftRightMargin = getResources().getDimensionPixelSize(R.dimen.dim_marginleft_right_value);
        imageMargin = getResources().getDimensionPixelSize(R.dimen.dim_homepage_maginbottom_values);
        // Height of the works row: a quarter of the width left after five margins, plus half an
        // image margin, plus a sixteenth of that width. With width 1080, margin 20 and imageMargin
        // 10 this is 245 + 5 + 61.25 = 311.25, truncated to 311.
        ViewGroup.LayoutParams param = mLlCollectAndNewest.getLayoutParams();
        param.height = (int) ((mDm.widthPixels - (leftRightMargin * 5.0f)) / 4.0f
                + (imageMargin / 2)
                + (mDm.widthPixels - (leftRightMargin * 5.0f)) / 16.0f);

        mLlCollectAndNewest.setLayoutParams(param);


        mViewCollect = view.findViewById(R.id.view_collected_id);
        mViewNewest = view.findViewById(R.id.view_newest_id);

        mIvMenu = (ImageView) view.findViewById(R.id.iv_menu_id);
        mNotifyNum = (TextView) view.findViewById(R.id.tv_notifynum_id);
        mBtnSetting = (RelativeLayout) view.findViewById(R.id.rlayout_setting_id);
        mBtnEdit = (Button) view.findViewById(R.id.btn_edit_id);
        mViewTouchCloseMenu = mHomeView.findViewById(R.id.view_touch_close_id);

        mTvCreate = (TextView) view.findViewById(R.id.tv_create_id);
        mTvModLib = (TextView) view.findViewById(R.id.tv_modlib_id);
        mTvWorks = (TextView) view.findViewById(R.id.tv_works_id);

        mTvNewest = (TextView) view.findViewById(R.id.tv_newest_id);
        mTvCollected = (TextView) view.findViewById(R.id.tv_collected_id);
        mTvAll = (TextView) view.findViewById(R.id.tv_all_id);
        mNomodel = (TextView) view.findViewById(R.id.tv_no_model_id);
        mRlModelShow = (RelativeLayout) view.findViewById(R.id.rela_modelshow_id);
        // The showcase is full width and 0.54 of that width tall; 1080 gives 583. initModelShow
        // crops the creation screenshot to the same ratio.
        ViewGroup.LayoutParams params = mRlModelShow.getLayoutParams();
        params.width = mDm.widthPixels;
        params.height = (int) (mDm.widthPixels * 0.54);
        mRlModelShow.setLayoutParams(params);

        mLlModlib = (RelativeLayout) view.findViewById(R.id.llayout_modlib_id);
        mLlCreate = (RelativeLayout) view.findViewById(R.id.llayout_create_id);
        mLlWorks = (RelativeLayout) view.findViewById(R.id.llayout_works_id);
        mBtnDoubleCreate = (ImageView) view.findViewById(R.id.double_create);
        mBtnSingleCreate = (ImageView) view.findViewById(R.id.single_create);

        mIvCreate = (ImageView) view.findViewById(R.id.iv_create_id);
        // The create icon is a square 0.28 of the screen width (302 px on 1080). The library and
        // works icons are 0.22 (237 px).
        params = mIvCreate.getLayoutParams();
        params.width = (int) (mDm.widthPixels * 0.28);
        params.height = (int) (mDm.widthPixels * 0.28);
        mIvCreate.setLayoutParams(params);

        mIvModLib = (ImageView) view.findViewById(R.id.iv_modlib_id);
        params = mIvModLib.getLayoutParams();
        params.width = (int) (mDm.widthPixels * 0.22);
        params.height = (int) (mDm.widthPixels * 0.22);
        mIvModLib.setLayoutParams(params);

        mIvWorks = (ImageView) view.findViewById(R.id.iv_works_id);
        params = mIvWorks.getLayoutParams();
        params.width = (int) (mDm.widthPixels * 0.22);
        params.height = (int) (mDm.widthPixels * 0.22);
        mIvWorks.setLayoutParams(params);

        mModelList = (GridView) view.findViewById(R.id.gri_model_id);

        // initFocusPic runs first because it rewrites imageMargin. initFocusPicBg then recomputes
        // its sizes from the settled value and gets the same result.
        initFocusPic(view);
        initFocusPicBg(view);
        // With a network, the activity list is requested from listAllActivities and answered
        // through mHandler. The two branches differ only in act_status, chosen by Utils.OP_DEBUG.
        if (Common.isNetworkConnected(getActivity())) {
            if (Utils.OP_DEBUG) {
                TaskService.newTask(new ConnectServerTask(getActivity(), mHandler,
                        CommonVariable.AppServcice.listAllActivities, new String[][]
                        {{"lang", CommonVariable.sCurrentCountry},
                                {"act_status", "0"}, {"act_type", "2"},
                                {"prod_id", CommonVariable.sCurrentVersion}}));
            } else {
                TaskService.newTask(new ConnectServerTask(getActivity(), mHandler,
                        CommonVariable.AppServcice.listAllActivities, new String[][]
                        {{"lang", CommonVariable.sCurrentCountry},
                                {"act_status", "1"}, {"act_type", "2"},
                                {"prod_id", CommonVariable.sCurrentVersion}}));
            }


            Utils.LOGD(TAG, "开启了加载焦点图线程");
        } else {
            // 无网络时按失败处理,从本地数据库读取热点图
            mHandler.sendObjectMessage(
                    Task.TASK_FAILED, null, 34);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics through MobclickAgent are sent only when Utils.DEBUG is false. onPause
        // closes the same page name under the same condition.
        if (!Utils.DEBUG) {
            MobclickAgent.onPageStart("HomePageFragment");
        }
        // The order matters: initShowModel fills mModelData through selectModelTag, and
        // initModelShow then reuses that list when CURRENT_TYPE is 1. The notice badge is
        // refreshed from CommonVariable.sNoticeNum on each resume.
        initShowModel();
        initModelShow();
        setmNotifyNum(CommonVariable.sNoticeNum);


    }

    @Override
    public void onPause() {
        super.onPause();
        if (!Utils.DEBUG) {
            MobclickAgent.onPageEnd("HomePageFragment");
        }
    }

    private void initModelShow() {
        // The createFirstModel preference decides the empty state. False shows the no-model text
        // and the default background and skips the cropping. True shows the edit button and lets
        // the task replace the background.
        boolean createFirstModel = Common.getSPBoolean(getActivity(), "createFirstModel");
        if (createFirstModel) {
            mBtnEdit.setVisibility(View.VISIBLE);
            mNomodel.setVisibility(View.GONE);
        } else {
            mBtnEdit.setVisibility(View.GONE);
            mNomodel.setVisibility(View.VISIBLE);
            mRlModelShow.setBackgroundResource(R.drawable.hompicbg);
        }
        // The crop work is queued as a Task on TaskService. Its result returns through mHandler
        // under GET_FACE_RECT_PIC, where the background is set.
        TaskService.newTask(new Task(getActivity(), mHandler) {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> modelData;
                // For tab 1 the showcase is the first grid item. For tab 2 it still comes from the
                // single most recent creation, not from the favourites, so a list with at most one
                // row is built here.
                if (CURRENT_TYPE == 1) {
                    modelData = mModelData;
                } else {
                    List<DbTabCreation> recentUse = AndroidCocosConnectUtil.getRecentUse(getActivity(), 4);
                    modelData = new ArrayList<Map<String, Object>>();
                    if (recentUse != null && recentUse.size() > 0 && recentUse.get(0) != null) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("page", recentUse.get(0).getCreationName());
                        map.put("thumbNail", recentUse.get(0).getScreen_thumb_nails_url());
                        map.put("screenShot", recentUse.get(0).getScreen_shot_url());
                        map.put("creation_id", recentUse.get(0).getId());
                        modelData.add(map);
                    }
                }

                if (createFirstModel && modelData != null && modelData.size() > 0) {
                    // The screenshot is preferred and the thumbnail is the fallback. If both fail,
                    // no message is sent and the background chosen above stays.
                    Bitmap temBitmap = Utils.safeCreateBitmap(getActivity(), (String) modelData.get(0).get("screenShot"));
                    if (temBitmap == null) {
                        temBitmap = Utils.safeCreateBitmap(getActivity(), (String) modelData.get(0).get("thumbNail"));
                    }
                    if (temBitmap != null) {
                        FaceDetector.Face[] face = CommonUtils.findFace(temBitmap);
                        // The crop height maps the showcase ratio into bitmap pixels: scale is
                        // bitmap width over screen width, and height is screen width × 0.54 ×
                        // scale. A 720-wide bitmap on a 1080 screen gives a scale of 0.667 and a
                        // height of 388 px.
                        float scaleRadio = (temBitmap.getWidth() * 1.0f) / mDm.widthPixels;
                        int rectHight = (int) (mDm.widthPixels * 0.54 * scaleRadio);
                        Rect rect;
                        // Only the first face is used. The band is centred on the eye midpoint, so
                        // an eye y of 300 gives rows 106 to 494. With no face, the band starts a
                        // quarter of the way down, so a height of 1280 gives rows 320 to 708. The
                        // band always spans the full bitmap width.
                        if (face != null && face.length > 0) {
                            PointF eyeMid = CommonUtils.getMidEye(face[0]);
                            rect = new Rect(0, (int) (eyeMid.y - (rectHight / 2)), temBitmap.getWidth(), (int) (eyeMid.y + (rectHight / 2)));
                        } else {
                            int heightStart = temBitmap.getHeight() / 4;
                            rect = new Rect(0, heightStart, temBitmap.getWidth(), heightStart + rectHight);
                        }
                        Bitmap showModelBitmap = Utils.cropSreenshot(temBitmap, rect);
                        mHandler.sendObjectMessage(Task.TASK_OK, showModelBitmap, GET_FACE_RECT_PIC);
                    }
                }

            }
        }, "initModelShow");
    }

    private AlertDialog mDialog;

    /**
     * Shows the guidance dialog, building it again unless one is already showing. ctx is used only
     * when the dialog is built.
     */
    public void showNomodel(Context ctx) {
        if (mDialog == null || !mDialog.isShowing()) {
            Utils.LOGD(TAG, "初始化引导对话框");
            initDialog(ctx);
        }

        Utils.LOGD(TAG, "展示引导对话框");
        mDialog.show();
    }

    private void initDialog(Context ctx) {
        // Dialog sizes are fractions of the screen height. A height of 1920 gives a background
        // 1532 px tall and 811 px wide. The text sizes are 3.5% and 2.8% of that height, converted
        // from px to dip for setTextSize.
        int bgHeight = (int) (Common.getScreenHeight(ctx) * 0.798);
        int bgWidth = (int) (bgHeight * 0.53);
        mDialog = new AlertDialog.Builder(ctx).create();
        // show() comes before setContentView because an AlertDialog installs its own content when
        // it is shown. Setting the layout afterwards replaces that content, and the findViewById
        // calls below depend on this layout.
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_no_model_guid);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back dismisses the dialog, but the listener returns false, so the
                            // key event is not consumed and the default back handling still runs.
                            if (keyCode == KeyEvent.KEYCODE_BACK&&mDialog!=null&&mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            return false;
                        }
                    });
        LinearLayout popBg = (LinearLayout) mDialog.findViewById(R.id.lin_pop_bg);
        ViewGroup.LayoutParams params = popBg.getLayoutParams();
        params.height = bgHeight;
        params.width = bgWidth;
        popBg.setLayoutParams(params);

        TextView firstLine = (TextView) mDialog.findViewById(R.id.tv_firstline_id);
        firstLine.setTextSize(Utils.px2dip(ctx, (float) bgHeight * 0.035f));

        TextView secondLine = (TextView) mDialog.findViewById(R.id.tv_second_id);
        secondLine.setTextSize(Utils.px2dip(ctx, (float) bgHeight * 0.028f));

        TextView mBtnClose = (TextView) mDialog.findViewById(R.id.tv_close_id);
        TextView mBtnToCreate = (TextView) mDialog.findViewById(R.id.tv_to_create_id);
        mBtnToCreate.setTextSize(Utils.px2dip(ctx, (float) bgHeight * 0.028f));

        RelativeLayout mRlToCreate = (RelativeLayout) mDialog.findViewById(R.id.rlayout_to_create_id);
        // The create area is 23.6% by 6% of the background height, so 361 by 91 px for 1532. The
        // image inside keeps that height and takes its width from adjustViewBounds.
        params = mRlToCreate.getLayoutParams();
        params.width = (int) (bgHeight * 0.236);
        params.height = (int) (bgHeight * 0.06);
        mRlToCreate.setLayoutParams(params);

        //根据图片大小撑大
        ImageView mIvToCreate = (ImageView) mDialog.findViewById(R.id.iv_to_create_id);
        mIvToCreate.setAdjustViewBounds(true);
        params = mIvToCreate.getLayoutParams();
        params.height = (int) (bgHeight * 0.06);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mIvToCreate.setLayoutParams(params);

        // This local listener shadows the field mlistener. Close only dismisses the dialog. The
        // three create targets dismiss it, record click_creation and open TakePictureAct.
        View.OnClickListener mlistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_close_id:
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        break;
                    case R.id.tv_to_create_id:
                    case R.id.iv_to_create_id:
                    case R.id.rlayout_to_create_id:
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        UmengStatisticsDateUtils.sendUmengClickEvent(HomePageFragment.this.getActivity(), "click_creation");
                        Common.JumpActivity(HomePageFragment.this.getActivity(),TakePictureAct.class);
                        break;
                    default:
                        break;
                }
            }
        };

        mBtnClose.setOnClickListener(mlistener);
        mBtnToCreate.setOnClickListener(mlistener);
        mIvToCreate.setOnClickListener(mlistener);
        mRlToCreate.setOnClickListener(mlistener);


    }

    private void initShowModel() {
        int mWidth = Common.getScreenHeight(getActivity());
        Utils.LOGD(TAG, "屏幕宽度为： " + mWidth);
        //进入单个模型的展示页面
        mModelList.setNumColumns(4);
        // A new adapter is created and attached on every onResume before selectModelTag fills it.
        // Item taps open the engine for that grid position with the current tab.
        mAdapter = new ShowModelAdapter(getActivity());
        mModelList.setAdapter(mAdapter);
        selectModelTag(CURRENT_TYPE);
        mModelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Utils.LOGD(TAG, "点击进入单人偶编辑模式");
                jumpModelEngin(2, position, CURRENT_TYPE);

            }
        });
    }

    /**
     * Reloads mModelData for the tab: 1 takes up to four recently used creations and 2 up to four
     * favourites, each mapped to the same four keys, and the result goes to the adapter. Other
     * values keep the old list. The All link is shown only when the list has rows.
     */
    private void updateDate(int type) {
        switch (type) {
            case 1:
                List<DbTabCreation> recentUse = AndroidCocosConnectUtil.getRecentUse(getActivity(), 4);
                mModelData = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < recentUse.size(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("page", recentUse.get(i).getCreationName());
                    map.put("thumbNail", recentUse.get(i).getScreen_thumb_nails_url());
                    map.put("screenShot", recentUse.get(i).getScreen_shot_url());
                    map.put("creation_id", recentUse.get(i).getId());
                    mModelData.add(map);
                }
                mAdapter.updateList(mModelData);
                break;
            case 2:
                List<DbTabCreation> collect = AndroidCocosConnectUtil.getFavorite(getActivity(), 4);
                mModelData = new ArrayList<Map<String, Object>>();

                for (int i = 0; i < collect.size(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("page", collect.get(i).getCreationName());
                    map.put("thumbNail", collect.get(i).getScreen_thumb_nails_url());
                    map.put("screenShot", collect.get(i).getScreen_shot_url());
                    map.put("creation_id", collect.get(i).getId());
                    mModelData.add(map);
                }
                mAdapter.updateList(mModelData);
                break;

            default:
                break;
        }
        if (mModelData != null && mModelData.size() > 0) {
            mTvAll.setVisibility(View.VISIBLE);
        } else {
            mTvAll.setVisibility(View.GONE);
        }
    }

    /**
     * Rotating placeholders behind each banner image, sized by repeating initFocusPic's
     * arithmetic. Each is 0.3 as wide as its image is tall: a left height of 370 gives 111 by 370,
     * and a right height of 179 gives 53 by 179. All three spin 0 to 360 degrees about their
     * centre every 3.5 s, endlessly, until the FinalBitmap callback cancels one.
     */
    private void initFocusPicBg(View view) {
        mIvFocusBg[0] = (ImageView) view.findViewById(R.id.left_bg);
        mIvFocusBg[1] = (ImageView) view.findViewById(R.id.right_up_bg);
        mIvFocusBg[2] = (ImageView) view.findViewById(R.id.right_down_bg);


        //热点图背后旋转的背景图
        /********************
         左边        右上/右下
         *
         * **********************/
        final int animationTime = 3500;
        float length = 0.3f;
        float combPic = 0.72f;
        int screenWidth = mDm.widthPixels;
        int imageWidth = (int) ((screenWidth - (leftRightMargin * 2.0f) - imageMargin) / 2.0f);
        // Recomputing imageMargin from the rounded width keeps the row exact. Because initFocusPic
        // has already done this, the value does not change here.
        imageMargin = screenWidth - (imageWidth * 2) - (leftRightMargin * 2);
        int imageHeightLeft = (int) (imageWidth * combPic);
        int imageHeightRight = (imageHeightLeft - imageMargin) / 2;

        setLayoutParams(mIvFocusBg[0].getLayoutParams(), mIvFocusBg[0], (int) (imageHeightLeft * length),
                imageHeightLeft);
        setLayoutParams(mIvFocusBg[1].getLayoutParams(), mIvFocusBg[1], (int) (imageHeightRight * length),
                imageHeightRight);
        setLayoutParams(mIvFocusBg[2].getLayoutParams(), mIvFocusBg[2], (int) (imageHeightRight * length),
                imageHeightRight);

        mIvBgRotateAnimation[0] = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 设置centerX,centerY分别旋转自身的大小
        mIvBgRotateAnimation[0].setRepeatCount(Animation.INFINITE);// 设置了循环播放
        mIvBgRotateAnimation[0].setDuration(animationTime);// 设置动画持续时间
        mIvBgRotateAnimation[0].setInterpolator(new LinearInterpolator());//设置速度
        mIvFocusBg[0].setAnimation(mIvBgRotateAnimation[0]);// 将动画作用


        mIvBgRotateAnimation[1] = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 设置centerX,centerY分别旋转自身的大小
        mIvBgRotateAnimation[1].setRepeatCount(Animation.INFINITE);// 设置了循环播放
        mIvBgRotateAnimation[1].setDuration(animationTime);// 设置动画持续时间
        mIvBgRotateAnimation[1].setInterpolator(new LinearInterpolator());//设置速度
        mIvFocusBg[1].setAnimation(mIvBgRotateAnimation[1]);// 将动画作用

        mIvBgRotateAnimation[2] = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 设置centerX,centerY分别旋转自身的大小
        mIvBgRotateAnimation[2].setRepeatCount(Animation.INFINITE);// 设置了循环播放
        mIvBgRotateAnimation[2].setDuration(animationTime);// 设置动画持续时间
        mIvBgRotateAnimation[2].setInterpolator(new LinearInterpolator());//设置速度
        mIvFocusBg[2].setAnimation(mIvBgRotateAnimation[2]);// 将动画作用
    }


    /**
     * Writes the size into the view's existing LayoutParams and reapplies them so the view lays
     * itself out again.
     */
    private void setLayoutParams(ViewGroup.LayoutParams layoutParams, View view, int viewWidth, int viewheight) {
        layoutParams.height = viewheight;
        layoutParams.width = viewWidth;
        view.setLayoutParams(layoutParams);
    }


    /**
     * 创建左边大图和右边上下两张热点图,点击时按序号执行对应活动
     *
     * @param view
     */
    private void initFocusPic(View view) {
        // Builds the three banner images at runtime into wbv_focus_id (left) and lin_right_pic
        // (right column).
        LinearLayout focus = (LinearLayout) view.findViewById(R.id.wbv_focus_id);
        LinearLayout focusRight = (LinearLayout) view.findViewById(R.id.lin_right_pic);


        int screenWidth = mDm.widthPixels;

        // The two columns split the width left after the side margins and the gap. For width 1080,
        // margins 20 and gap 11, the image width is 514.5, truncated to 514. The gap becomes 1080
        // − 1028 − 40 = 12, absorbing the remainder. The left image is 0.72 of the width tall
        // (370), and each right image is (370 − 12) / 2 = 179, so two right images plus the gap
        // match the left height.
        int imageWidth = (int) ((screenWidth - (leftRightMargin * 2.0f) - imageMargin) / 2.0f);

        imageMargin = screenWidth - (imageWidth * 2) - (leftRightMargin * 2);
        float combPic = 0.72f;
        int imageHeightLeft = (int) (imageWidth * combPic);

        int imageHeightRight = (imageHeightLeft - imageMargin) / 2;
        Utils.LOGD(TAG, "imageWidth = " + imageWidth);
        Utils.LOGD(TAG, "imageHeightLeft = " + imageHeightLeft);
        Utils.LOGD(TAG, "imageHeightRight = " + imageHeightRight);
        //左边热点图的大图
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        // The left image carries the gap as its right margin and the lower right image carries it
        // as its top margin, so the gap appears exactly once in each direction.
        params.setMargins(0, 0, imageMargin, 0);
        mIvFocus[0] = new ImageView(getActivity());
        // addView attaches the parameters first, so getLayoutParams is not null when
        // setLayoutParams overwrites the width and height with the computed pixel sizes.
        focus.addView(mIvFocus[0], 0, params);
        setLayoutParams(mIvFocus[0].getLayoutParams(), mIvFocus[0], imageWidth, imageHeightLeft);
        mIvFocus[0].setBackgroundResource(R.drawable.dot_line_big);
        //右上热点图的图片
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        mIvFocus[1] = new ImageView(getActivity());
        focusRight.addView(mIvFocus[1], params1);
        setLayoutParams(mIvFocus[1].getLayoutParams(), mIvFocus[1], imageWidth, imageHeightRight);
        mIvFocus[1].setBackgroundResource(R.drawable.dot_line_littile);
        //右下热点图的图片
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params2.setMargins(0, imageMargin, 0, 0);
        mIvFocus[2] = new ImageView(getActivity());
        focusRight.addView(mIvFocus[2], params2);
        setLayoutParams(mIvFocus[2].getLayoutParams(), mIvFocus[2], imageWidth, imageHeightRight);
        mIvFocus[2].setBackgroundResource(R.drawable.dot_line_littile);

        for (int i = 0; i < mIvFocus.length; i++) {
            // Each image's id is set to its array index, so the shared click handler can pass
            // v.getId() straight to selectAction as the slot number.
            mIvFocus[i].setId(i);
            mIvFocus[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAction(v.getId());
                }
            });
        }
    }

    /**
     * Every home control is wired to the one mlistener. The banner images have their own listeners
     * from initFocusPic.
     */
    private void initListener() {
        mViewNewest.setOnClickListener(mlistener);
        mViewCollect.setOnClickListener(mlistener);
        mViewTouchCloseMenu.setOnClickListener(mlistener);
        mIvMenu.setOnClickListener(mlistener);
        mBtnSetting.setOnClickListener(mlistener);
        mBtnEdit.setOnClickListener(mlistener);
        mLlCreate.setOnClickListener(mlistener);
        mLlModlib.setOnClickListener(mlistener);
        mLlWorks.setOnClickListener(mlistener);
        mTvCreate.setOnClickListener(mlistener);
        mTvModLib.setOnClickListener(mlistener);
        mTvWorks.setOnClickListener(mlistener);

        mTvNewest.setOnClickListener(mlistener);
        mTvCollected.setOnClickListener(mlistener);
        mTvAll.setOnClickListener(mlistener);

        mIvCreate.setOnClickListener(mlistener);
        mIvModLib.setOnClickListener(mlistener);
        mIvWorks.setOnClickListener(mlistener);

        mBtnSingleCreate.setOnClickListener(mlistener);
        mBtnDoubleCreate.setOnClickListener(mlistener);
    }

    /**
     * Opens ModelEnginActivity with SHOW_TYPE set to curruntType. Type 1 sends VIEW_ID 1002. Type
     * 2 (grid tap) sends 1005 plus the creation id at position and isBackCreatlib false. Type 3
     * (edit) sends 1003 plus the creation id and noCreatLibEditEnter true. For types 2 and 3 with
     * no rows, the jump still happens carrying only SHOW_TYPE. Other type values do nothing.
     */
    public void jumpModelEngin(int type, int position, int curruntType) {
        Bundle bdl1 = new Bundle();
        bdl1.putInt("SHOW_TYPE", curruntType);
        switch (type) {
            case 1:
                bdl1.putInt("VIEW_ID", 1002);
                Common.JumpActivity(getActivity(), ModelEnginActivity.class, bdl1, true);
                break;
            case 2:
                if (mModelData != null && mModelData.size() > 0) {
                    bdl1.putInt("VIEW_ID", 1005);
                    bdl1.putString("CREATION_ID",
                            "" + mModelData.get(position).get("creation_id"));
                    bdl1.putBoolean("isBackCreatlib", false);
                    Utils.LOGD(TAG, "CREATION_ID" + mModelData.get(position).get("creation_id"));
                }
                Common.JumpActivity(getActivity(), ModelEnginActivity.class, bdl1, true);
                break;
            case 3:
                if (mModelData != null && mModelData.size() > 0) {
                    bdl1.putInt("VIEW_ID", 1003);
                    bdl1.putString("CREATION_ID",
                            "" + mModelData.get(position).get("creation_id"));
                    bdl1.putBoolean("noCreatLibEditEnter", true);
                }
                Common.JumpActivity(getActivity(), ModelEnginActivity.class, bdl1, true);

                break;

            default:
                break;
        }
    }

    private void selectAction(int i) {
        Utils.LOGE(TAG, "点击了第几张图片" + i);
        // mHotActivity is null until showHotDate runs, so taps before any activity data has
        // arrived are ignored. After that it always has three slots, and the statistics event is
        // chosen by slot.
        if (mHotActivity != null && mHotActivity.length > 2) {
            switch (i) {
                case 0:
                    UmengStatisticsDateUtils.sendUmengClickEvent(getActivity(), "click_left_pic");
                    break;
                case 1:
                    UmengStatisticsDateUtils.sendUmengClickEvent(getActivity(), "click_right_up_pic");
                    break;
                case 2:
                    UmengStatisticsDateUtils.sendUmengClickEvent(getActivity(), "click_right_down_pic");
                    break;
                default:
                    break;
            }
            ActionOperaUtils.actionOpera(getActivity(), mHotActivity[i]);
        }
    }

    /**
     * Highlights the chosen tab in redOrange and greys the other. Values other than 1 and 2 change
     * no colours. The data reload uses CURRENT_TYPE, which every caller passes as type.
     */
    private void selectModelTag(int type) {
        Resources res = getActivity().getResources();

        if (type == 2) {
            mTvCollected.setTextColor(res
                    .getColor(R.color.redOrange));
            mViewCollect.setBackgroundResource(R.color.redOrange);

            mTvNewest.setTextColor(res
                    .getColor(R.color.gray));
            mViewNewest.setBackgroundResource(R.color.touming);

        } else if (type == 1) {
            mTvNewest.setTextColor(res
                    .getColor(R.color.redOrange));
            mViewNewest.setBackgroundResource(R.color.redOrange);

            mTvCollected.setTextColor(res
                    .getColor(R.color.gray));
            mViewCollect.setBackgroundResource(R.color.touming);

        }

        updateDate(CURRENT_TYPE);

    }

    /**
     * 解析一条活动json
     *
     * @param jsonObj
     * @return
     */
    public static Tab_Activity paserActJson(JSONObject jsonObj) {
        Tab_Activity mModelGuideTab_activity = null;

        try {
            mModelGuideTab_activity = new Tab_Activity();
            mModelGuideTab_activity.setTab_id(jsonObj.getInt("id"));
            mModelGuideTab_activity.setImage_url(jsonObj.getString("imageUrl"));
            String action = jsonObj.getString("action");
            mModelGuideTab_activity.setAction(action);
            mModelGuideTab_activity.setAct_des(jsonObj.getString("actDes"));
            mModelGuideTab_activity.setAct_number(jsonObj.getInt("actNumber"));
            mModelGuideTab_activity.setAct_type(jsonObj.getInt("actType"));
            String activityName;
            if (action.startsWith("app://")) {
                activityName = StringHelper.getSubString2(action,
                        "/", "?");
                if ("ModlibraryThemeDetail"
                        .equals(activityName)) {
                    // ModlibraryThemeDetail needs a modeltheme object with themeBkg, themeDesc and
                    // themeName.
                    JSONObject themeJson = jsonObj.getJSONObject("modeltheme");
                    mModelGuideTab_activity.setAct_theme_back(themeJson
                            .getString("themeBkg"));
                    mModelGuideTab_activity.setAct_theme_deco(themeJson
                            .getString("themeDesc"));
                    mModelGuideTab_activity.setAct_theme_name(themeJson
                            .getString("themeName"));
                    Utils.LOGD(TAG, mModelGuideTab_activity.getAct_theme_back());
                    Utils.LOGD(TAG, mModelGuideTab_activity.getAct_theme_deco());
                    Utils.LOGD(TAG, mModelGuideTab_activity.getAct_theme_name());
                }
                if ("ModModelDetail"
                        .equals(activityName)) {
                    // ModModelDetail keeps modelRole as a raw string.
                    String themeJson = jsonObj.getString("modelRole");
                    mModelGuideTab_activity.setModelRoleInfo(themeJson);
                    Utils.LOGD(TAG, mModelGuideTab_activity.getModelRoleInfo());
                }
                if ("ShowBonus".equals(activityName)) {
                    // ShowBonus reuses the theme fields: bonus_des goes into act_theme_deco and
                    // bonus_image_url into act_theme_back.
                    JSONObject bonusJson = jsonObj.getJSONObject("bonus");
                    mModelGuideTab_activity.setAct_theme_deco(bonusJson.getString("bonus_des"));
                    mModelGuideTab_activity.setAct_theme_back(bonusJson.getString("bonus_image_url"));
                    Utils.LOGD(TAG, mModelGuideTab_activity.getAct_theme_deco());
                    Utils.LOGD(TAG, mModelGuideTab_activity.getAct_theme_back());

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mModelGuideTab_activity;
    }

    public void showHotDate() {
        // Rebuilds the three banner slots on each call. Only entries with act_type 2 are placed.
        // act_number is used directly as both the slot and the image index, so it must be 0, 1 or
        // 2, and a later entry with the same number replaces an earlier one. Images load through
        // FinalBitmap, whose completion callback stops the placeholder spin.
        mHotActivity = new Tab_Activity[3];
        if (mActivityList != null && mActivityList.size() > 0) {
            for (int i = 0; i < mActivityList.size(); i++) {
                if (2 == mActivityList.get(i).getAct_type()) {
                    Utils.LOGE(TAG, " mActivityList.get(i)" + mActivityList.get(i).getAction());
                    int act_num = mActivityList.get(i).getAct_number();
                    mHotActivity[act_num] = mActivityList.get(i);
                    mIvFocus[act_num].setScaleType(ImageView.ScaleType.FIT_XY);
                    mFb.display(mIvFocus[act_num], mActivityList.get(i)
                            .getImage_url());
                }
            }
        }
    }

    /**
     * Returns the overlay view that closes the host menu when tapped, through mlistener.
     */
    public View getTouchArea() {
        return mViewTouchCloseMenu;
    }

    public void setmNotifyNumGone() {
        mNotifyNum.setVisibility(View.GONE);
    }

    /**
     * The count text is set even when the badge is hidden. Zero or a negative count hides it.
     */
    public void setmNotifyNum(int NotifyNum) {
        mNotifyNum.setText("" + NotifyNum);
        if (NotifyNum <= 0) {
            mNotifyNum.setVisibility(View.GONE);
        } else {
            mNotifyNum.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 检测软件更新
     */
    private void checkVersionUpdate() {
        // Asks getLatestVersion for the newest Android release of this fixed app code. The reply
        // goes to mHandlerAppUpdate, whose failure callback does nothing.
        String appStrCode = "ANDROID_3DMC_001";
        TaskService.newTask(new ConnectServerTask(getActivity(), mHandlerAppUpdate,
                CommonVariable.AppServcice.getLatestVersion, new String[][]
                {{"lang", CommonVariable.sCurrentCountry},
                        {"appCodeStr", appStrCode}, {"platform", "Android"}}));
    }

    //检查更新线程的返回
    private TaskService.TaskHandler mHandlerAppUpdate = new TaskService.TaskHandler() {
        @Override
        public void onTaskOk(Message msg) {
            super.onTaskOk(msg);

            int remoteVersion;
            // The update dialog appears only when the remote version is greater than mVersionCode;
            // an equal or older version returns here.
            JSONObject json = (JSONObject) msg.obj;
            try {
                JSONObject jsonOutput = json.getJSONObject("Output");
                remoteVersion = jsonOutput.getInt("version");
                if (remoteVersion <= mVersionCode) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final NewVersionAppEntity newAppEntity = new NewVersionAppEntity();
            // Same show-then-setContentView order as initDialog. The release note scrolls inside
            // its text view, and downloadUrl is stored in newAppEntity for the download.
            final AlertDialog askUpdateDlg = new AlertDialog.Builder(getActivity()).create();
            askUpdateDlg.show();
            askUpdateDlg.setContentView(R.layout.act_general_backgroud_dialog);
            TextView contextText = (TextView) askUpdateDlg.findViewById(R.id.id_tv_content);
            try {
                JSONObject jsonOutput = json.getJSONObject("Output");
                contextText.setMovementMethod(new ScrollingMovementMethod());
                contextText.setText(jsonOutput.optString("releasenote"));
                contextText.setGravity(Gravity.LEFT);
                newAppEntity.setAppDownloadUrl(jsonOutput.getString("downloadUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Cancel only closes the update dialog.
            View.OnClickListener defaultListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askUpdateDlg.cancel();
                }
            };

            View.OnClickListener downLoadListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a mobile network the user must confirm before the download starts. Any
                    // other network type starts it directly.
                    if (Common.getNetworkType(getActivity()).equals("mobile")) {
                        Log.d(TAG, "onClick: " + Common.getNetworkType(getActivity()));
                        DialogUtil.showDefaultDialog(getActivity(), R.drawable.ico_tips_dialog, R.string.str_still_download, R.string.str_ok_value, R.string.str_cancel_value, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                downloadNewVersion();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.closeDefaultDialog();
                            }
                        });
                    } else {
                        downloadNewVersion();
                    }
                }

                // Registers the receiver before creating processDlg and the download task, so the
                // progress, failure and success broadcasts have a listener that writes into
                // processDlg. Progress uses a 0 to 100 scale. The negative button only dismisses
                // the progress dialog, leaving the download and the receiver untouched.
                void downloadNewVersion() {
                    //下载apk
                    registerBoradcastReceiver();
                    processDlg = new ProgressDialog(getContext(), 3);
                    processDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    //设置进度条风格
                    processDlg.setCancelable(true);
                    processDlg.setCanceledOnTouchOutside(false);
                    processDlg.setTitle("下载新版本");
                    processDlg.setButton(AlertDialog.BUTTON_NEGATIVE,
                            getResources().getText(R.string.str_goto_background),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    processDlg.dismiss();
                                }
                            });
                    processDlg.setMax(100);
                    processDlg.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_mini));
                    processDlg.show();

                    // The task receives the entity holding downloadUrl and newAppDir, the same
                    // path the failure branch checks. The update dialog closes right after.
                    new NewVersionDownloadTask(getActivity()
                            , null, newAppEntity, newAppDir);
                    //关闭升级对话框
                    askUpdateDlg.cancel();
                }
            };

            //找到dialog里的button（立即升级）
            Button btn = (Button) askUpdateDlg.findViewById(R.id.id_btn_ok);
            // Both layout buttons are made visible and relabelled: OK starts the download flow and
            // Cancel closes the dialog.
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.str_download_value);
            btn.setOnClickListener(downLoadListener);

            Button btn1 = (Button) askUpdateDlg.findViewById(R.id.id_btn_cancel);
            btn1.setVisibility(View.VISIBLE);
            btn1.setText(R.string.str_cancel_value);
            btn1.setOnClickListener(defaultListener);
        }

        @Override
        public void onTaskFailed(Message msg) {

        }
    };


    /**
     * Action strings of the download broadcasts. mBroadcastReceiver compares each intent against
     * the same literal values.
     */
    public static final String RrogressAction = "TMAX_APP_DOWNLOAD_ROGRESS";
    public static final String FailAction = "TMAX_APP_DOWNFail_ROGRESS";//下载失败广播
    public static final String SuccessAction = "TMAX_APP_DOWNSuccess_ROGRESS";//下载成功广播


    public static final int GET_OPERATION_SUCCESS = 0x11;
    public static final int GET_OPERATION_FAILED = 0x22;


    /**
     * Listens for the three download actions. From TIRAMISU on, the registration states its export
     * flag, and RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(RrogressAction);
        myIntentFilter.addAction(FailAction);
        myIntentFilter.addAction(SuccessAction);

        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * Feeds processDlg from the download broadcasts. In this class only downloadNewVersion
     * registers the receiver, and it creates processDlg right after registering, before any
     * broadcast is handled.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("TMAX_APP_DOWNLOAD_ROGRESS")) {
                // The sizes arrive as strings and the percentage as an int. For example, current
                // 3.2 and count 15.6 display as 3.2MB/15.6MB.
                String current = intent.getExtras().getString("current");
                String sum = intent.getExtras().getString("count");
                Integer progress = intent.getExtras().getInt("progress");

                processDlg.setMessage(current + "MB/" + sum + "MB");
                processDlg.setProgress(progress);
            } else if (intent.getAction().equals("TMAX_APP_DOWNFail_ROGRESS")) {
                // On the failure action, an APK already present at newAppDir is installed anyway;
                // otherwise a failure toast appears. The success action only announces completion
                // and does not start an install here.
                if (new File(newAppDir).exists()) {
                    ToastUtil.showToast(getActivity(), "最新版本已准备完成,安装中");
                    AppUtils.installApk(new File(newAppDir), getContext());
                } else {
                    ToastUtil.showToast(getActivity(), R.string.str_newversion_loadfail_value);
                }
                processDlg.dismiss();
            } else if (intent.getAction().equals("TMAX_APP_DOWNSuccess_ROGRESS")) {
                ToastUtil.showToast(getActivity(), R.string.str_downloaded_value);
                processDlg.dismiss();
            }
        }
    };

    /**
     * Clicks on the home views go through mlistener; this fragment-level handler only logs.
     */
    @Override
    public void onClick(View v) {
        Utils.LOGD(TAG, "onnnnnnnnnnnnnnnnnnnnnnnnnclick");
    }

    @Override
    public void onDestroy() {
        // Recycles the default bitmap created in onCreateView before the fragment is torn down.
        Utils.recyleBitmap(bmp);
        super.onDestroy();
    }


    /**
     * Fans the two create buttons out from their current translation over 200 ms after an 8 ms
     * delay. popUplength is 0.15 of the width (162 px on 1080), so the double button moves 162
     * right and 275.4 up and the single one moves 162 left and 275.4 up. Both become visible first
     * so the movement can be seen.
     */
    private void popupCreateButtion() {
        float popUplength=mDm.widthPixels*0.15f;
        mBtnDoubleCreate.setVisibility(View.VISIBLE);
        mBtnSingleCreate.setVisibility(View.VISIBLE);
        Utils.LOGD(TAG,"mBtnDoubleCreate :"+mBtnDoubleCreate.getTranslationX()+","+mBtnDoubleCreate.getTranslationY()
        +"   mBtnSingleCreate :"+mBtnSingleCreate.getTranslationX()+","+mBtnSingleCreate.getTranslationY());
        //mBtnDoubleCreate
        ObjectAnimator animX= ObjectAnimator.ofFloat(mBtnDoubleCreate,"translationX",
                mBtnDoubleCreate.getTranslationX()+popUplength);
        animX.setDuration(200);
        animX.setStartDelay(8);
        animX.start();
        ObjectAnimator animY= ObjectAnimator.ofFloat(mBtnDoubleCreate,"translationY",
                mBtnDoubleCreate.getTranslationY()-1.7f*popUplength);
        animY.setDuration(200);
        animY.setStartDelay(8);
        animY.start();
        //mBtnSingleCreate
        ObjectAnimator animX2= ObjectAnimator.ofFloat(mBtnSingleCreate,"translationX",
                mBtnSingleCreate.getTranslationX()-popUplength);
        animX2.setDuration(200);
        animX2.setStartDelay(8);
        animX2.start();
        ObjectAnimator animY2= ObjectAnimator.ofFloat(mBtnSingleCreate,"translationY",
                mBtnSingleCreate.getTranslationY()-1.7f*popUplength);
        animY2.setDuration(200);
        animY2.setStartDelay(8);
        animY2.start();
    }
    private void takeBackCreateButtion() {
        // Applies offsets that are the exact opposite of popupCreateButtion's, relative to the
        // current translation. Both buttons are hidden only when the last animation ends, so
        // mlistener's visibility check sees them as open until then.
        float popUplength=mDm.widthPixels*0.15f;
        Utils.LOGD(TAG,"mBtnDoubleCreate :"+mBtnDoubleCreate.getTranslationX()+","+mBtnDoubleCreate.getTranslationY()
                +"   mBtnSingleCreate :"+mBtnSingleCreate.getTranslationX()+","+mBtnSingleCreate.getTranslationY());
        //mBtnDoubleCreate
        ObjectAnimator animX= ObjectAnimator.ofFloat(mBtnDoubleCreate,"translationX",
                mBtnDoubleCreate.getTranslationX()-popUplength);
        animX.setDuration(200);
        animX.setStartDelay(8);
        animX.start();
        ObjectAnimator animY= ObjectAnimator.ofFloat(mBtnDoubleCreate,"translationY",
                mBtnDoubleCreate.getTranslationY()+1.7f*popUplength);
        animY.setDuration(200);
        animY.setStartDelay(8);
        animY.start();
        //mBtnSingleCreate
        ObjectAnimator animX2= ObjectAnimator.ofFloat(mBtnSingleCreate,"translationX",
                mBtnSingleCreate.getTranslationX()+popUplength);
        animX2.setDuration(200);
        animX2.setStartDelay(8);
        animX2.start();
        ObjectAnimator animY2= ObjectAnimator.ofFloat(mBtnSingleCreate,"translationY",
                mBtnSingleCreate.getTranslationY()+1.7f*popUplength);
        animY2.setDuration(200);
        animY2.setStartDelay(8);
        animY2.start();
        animY2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mBtnDoubleCreate.setVisibility(View.INVISIBLE);
                mBtnSingleCreate.setVisibility(View.INVISIBLE);
            }
        });
    }
}
