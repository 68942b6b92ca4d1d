/*
 * Shows a bonus image passed in through the launching Intent and lets a logged-in user claim it by
 * tapping the image. The intent extras supply the bonus id and image URL. A tap checks login and
 * connectivity, then queues a Task that sends lang, token, bonusId and channel_id to the getBonus
 * service. The task reports back through mHandler with arg1 10006 on success or 10007 on any
 * failure. The handler shows the resulting message and closes the screen only on success.
 */
package com.lanlebex.dollprint.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ShowBonus extends BaseActivity {
    public static final int GET_BONUS_SUCCESS = 0x00000011;
    public static final int GET_BONUS_FAELED = 0x00000022;
    public static final int GET_BONUS_INFO_SUCCESS = 0x00000033;
    public static final int GET_BONUS_INFO_FAILED = 0x00000044;

    private ImageView mBack;
    private ImageView mShowPic;
    private int mBonusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lookups in initView must run after setContentView, and initListener must run after
        // initView because it attaches listeners to the views initView fills. initData then needs
        // mShowPic to exist so the image has somewhere to load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bonus_dec);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_back_id);
        mShowPic = (ImageView) findViewById(R.id.mShowPic);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mBack.setOnClickListener(mListener);
        mShowPic.setOnClickListener(mListener);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 when "bonusId" is absent, so a missing extra sends bonusId=0
            // in the claim request. If the intent has no extras at all, mBonusId also stays 0 and
            // no image is loaded.
            mBonusId = getIntent().getExtras().getInt("bonusId");
            String bonusPic = getIntent().getExtras().getString("bonusURL");
            FinalBitmap.create(this).display(mShowPic, bonusPic);
        }
    }

    /**
     * 监听事件
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back_id:// 点击返回
                    finish();
                    break;
                case R.id.mShowPic:// 点击图片领取

                    // A guest tapping the image gets the login prompt instead of a request, and
                    // the handler returns before any network check.
                    if (!UserInfoUtils.isUserAlreadyLogin(getApplicationContext())) {
                        showNoticesDialog();
                        return;
                    }

                    // When offline the tap does nothing: no task is queued and no toast is shown.
                    if (Common.isNetworkConnected(ShowBonus.this)) {

                        TaskService.newTask(new Task(ShowBonus.this, mHandler) {
                            @Override
                            public void run() {

                                // Parameters are name/value pairs; mBonusId becomes a string by
                                // concatenation, e.g. 42 becomes "42".
                                String[][] betsInfo = new String[][]{
                                        {"lang", CommonVariable.sCurrentCountry},
                                        {"token", UserInfoUtils.getsUserToken(ShowBonus.this.getApplicationContext())},
                                        {"bonusId", mBonusId + ""},
                                        {"channel_id", AppUtils.getChannelCode(ShowBonus.this)},
                                };
                                JSONObject jsonObject = Common.requestService(CommonVariable.AppServcice.getBonus, betsInfo, false);

                                //网络请求
                                if (!getExitStatus()) {
                                    // A null response gets the fixed generic error under code
                                    // 10007, and the screen stays open.
                                    if (jsonObject == null) {
                                        mHandler.sendObjectMessage(Task.TASK_FAILED,
                                                "网络请求出错", 10007);

                                    } else {
                                        try {
                                            String jsonMsg = jsonObject.getString("msg").toString()
                                                    .trim();
                                            // getString and getInt throw JSONException when "msg"
                                            // or "status" is missing or not convertible. That
                                            // lands in the catch below, which reports the generic
                                            // error.
                                            int jsonStatus = jsonObject.getInt("status");
                                            Utils.LOGD(ShowBonus.this.TAG, "  网络请求结果：" + jsonMsg);

                                            JSONObject jsonOutput = jsonObject
                                                    .getJSONObject("Output");
                                            if (null != jsonOutput) {
                                                //success message
                                                String result = jsonOutput.getString("message");

                                                // Only status 0 counts as success. Any other status
                                                // still passes the server's Output.message along,
                                                // but as a failure that leaves the screen open.
                                                if (jsonStatus == 0) {// 网络请求成功
                                                    Utils.LOGE(ShowBonus.this.TAG, "# 网络请求成功");
                                                    mHandler.sendObjectMessage(Task.TASK_OK,
                                                            result, 10006);
                                                } else {// 网络请求失败
                                                    Utils.LOGD(ShowBonus.this.TAG, "# 网络请求失败");
                                                    mHandler.sendObjectMessage(Task.TASK_FAILED,
                                                            result, 10007);
                                                }

                                            } else {
                                                mHandler.sendObjectMessage(Task.TASK_FAILED,
                                                        "网络请求出错", 10007);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Utils.LOGD(ShowBonus.this.TAG, "JSON parse failed.");
                                            mHandler.sendObjectMessage(Task.TASK_FAILED,
                                                    "网络请求出错", 10007);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * 请求数据的回调
     */
    private TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk(Message msg) {
            // arg1 carries the code chosen inside the task, so only 10006 is handled here; msg.obj
            // is the message string.
            switch (msg.arg1) {

                case 10006:
                    String resulstJson = (String) msg.obj;
                    ToastUtil.showToast(ShowBonus.this, resulstJson);
                    // The screen closes only after a successful claim; failures keep it open so
                    // the image can be tapped again.
                    finish();
                    break;
            }
        }


        @Override
        public void onTaskFailed(Message msg) {
            // msg.obj is either the server's Output.message or the fixed generic error, and the
            // activity stays open.
            switch (msg.arg1) {
                case 10007:// 网络获取数据失败
                    String errStr = (String) msg.obj;
                    ToastUtil.showToast(ShowBonus.this, errStr);
                    break;
            }
        }
    };

    // ---------------基本方法区--------------------

    private void showNoticesDialog() {
        // The confirm button opens UserLoginActivity and closes the dialog; no listener is given
        // for the other button.
        DialogUtil.showDefaultDialog(ShowBonus.this, R.drawable.ico_tips_dialog, getString(R.string.str_coupon_need_register), getString(R.string.str_goLogin),
                getString(R.string.str_noLogin), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Common.JumpActivity(ShowBonus.this, UserLoginActivity.class);
                        DialogUtil.closeDefaultDialog();

                    }
                }, null);

    }
}
