/*
 * Finishes the WeChat login and share flows that come back to the app through the WeChat SDK
 * callback. The SDK hands the launching intent to onResp. For a login, the code goes to
 * WXUtils.getAccessToken and its result reaches mHandler, which parses and stores the token.
 * mHandler then starts a task whose user-info result reaches wxUserHandler. Every login outcome
 * ends in sendBaseResp, which broadcasts an intent with action WXUtils.TAG and finishes the
 * activity. Share responses skip that chain and broadcast their result directly before closing.
 */
package com.galdarix.dollprint.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.lanlebex.dollprint.activity.BaseActivity;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ThirdLoginInfoUtils;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    /**
     * Set in onCreate and reused by onNewIntent, so onCreate must run before any later intent is
     * handled.
     */
    private IWXAPI api;

    // <--- 这里提供TaskHandler来处理WXEntryActivity的逻辑
    TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {

        // Runs when the token exchange fails. The user sees a toast and listeners get the same
        // denied broadcast as a refused authorization, which also closes the activity.
        @Override
        public void onTaskFailed(Message msg) {

            ToastUtil.showToast(WXEntryActivity.this, "获得微信数据失败！");
            sendBaseResp(BaseResp.ErrCode.ERR_AUTH_DENIED);
        }

        @Override
        public void onTaskOk(Message msg) {

            try {

                // msg.obj is expected to be the token response JSON text. If any of the five keys
                // read below is missing, JSONException is thrown and the flow ends in the denied
                // path.
                JSONObject json = new JSONObject((String) msg.obj);

                final String accessToken = json.getString("access_token");
                int expires_in = json.getInt("expires_in");
                String refresh_token = json.getString("refresh_token");
                final String openID = json.getString("openid");
                String scope = json.getString("scope");

                Utils.LOGD(TAG, "# expires_in = " + expires_in);
                Utils.LOGD(TAG, "# openid = " + openID);
                Utils.LOGD(TAG, "# scope = " + scope);

                // The token is stored before the user-info request starts, so it stays saved even
                // if that second request fails.
                ThirdLoginInfoUtils.ThirdLoginInfo newInfo = new ThirdLoginInfoUtils.ThirdLoginInfo(openID, accessToken, refresh_token, expires_in, 1);
                ThirdLoginInfoUtils.writeAccessToken(WXEntryActivity.this, newInfo);

                // 获得微信用户信息,更新userinfo信息
                TaskService.newTask(new Task(WXEntryActivity.this, wxUserHandler) {
                    @Override
                    public void run() {

                        // Runs inside the Task given to TaskService. A null user info becomes a
                        // failure message for wxUserHandler; otherwise the object itself is sent
                        // as the success payload.
                        WXUtils.WXUserInfo user = WXUtils.getWXUserInfo(WXEntryActivity.this, accessToken, openID);
                        if (user == null) {
                            wxUserHandler.sendEmptyFailedMessage();
                        } else {
                            wxUserHandler.sendSucessMessage(user);
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(WXEntryActivity.this, "获得微信数据失败！");
                sendBaseResp(BaseResp.ErrCode.ERR_AUTH_DENIED);
            }

            Utils.LOGD(TAG, "获得微信token成功！");
        }
    };

    /**
     * Last step of the login chain. It takes the user info posted by mHandler's task and always
     * ends the activity through sendBaseResp.
     */
    private TaskService.TaskHandler wxUserHandler = new TaskService.TaskHandler() {

        // <--- 当微信的用户信息拿到时
        @Override
        public void onTaskOk(Message msg) {

            // This is the WXUserInfo passed to sendSucessMessage in mHandler's task.
            WXUtils.WXUserInfo user = (WXUtils.WXUserInfo) msg.obj;

            Utils.LOGD(TAG, user.unionid);
            Utils.LOGD(TAG, user.city);
            Utils.LOGD(TAG, user.headimgurl);
            Utils.LOGD(TAG, user.nickname);
            Utils.LOGD(TAG, "" + user.sex);
            // Profile fields are copied into the local user info only when WXUtils.IsBind is
            // false. Either way, the login is reported as successful.
            if (!WXUtils.IsBind) {
                UserInfoUtils.setsUserGender(getApplicationContext(), "" + user.sex);
                UserInfoUtils.setsUserIconImg(getApplicationContext(), user.headimgurl);
                UserInfoUtils.setNickName(getApplicationContext(), user.nickname);
            }
            sendBaseResp(BaseResp.ErrCode.ERR_OK);
        }

        @Override
        public void onTaskFailed(Message msg) {
            // String.valueOf keeps this log call from throwing when msg.obj is null.
            Utils.LOGE(TAG, String.valueOf(msg.obj));
            sendBaseResp(BaseResp.ErrCode.ERR_AUTH_DENIED);
        }

    };

    // <--- 即使这个Activity不显示也要确立它的onCreate()方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 去除title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // handleIntent reads the WeChat result carried by the launching intent and dispatches it
        // to onReq or onResp of this activity. No content view is set.
        api = WXUtils.getApi(this);
        api.handleIntent(this.getIntent(), this);
        Utils.LOGD(TAG, ">> onCreate");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The wheel dialog stays up while the activity is visible, covering the token and
        // user-info requests; onStop dismisses it.
        Common.showWheelDialog(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Common.dismissWheelDialog();
    }

    // <--- 此方法不用实现
    @Override
    public void onReq(BaseReq req) {
    }

    // <--- 返回结果
    @Override
    public void onResp(BaseResp resp) {

        // The transaction string separates the two flows. Only responses tagged wechat_login take
        // the login path, and every other response is treated as a share result.
        if (resp.transaction.equals("wechat_login")) {

            switch (resp.errCode) {

                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    sendBaseResp(BaseResp.ErrCode.ERR_AUTH_DENIED);
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    sendBaseResp(BaseResp.ErrCode.ERR_USER_CANCEL);
                    break;

                case BaseResp.ErrCode.ERR_OK:

                    // Only a SendAuth.Resp carries the authorization code. In this case the
                    // activity stays open until mHandler or wxUserHandler calls sendBaseResp.
                    if (resp instanceof SendAuth.Resp) {
                        SendAuth.Resp _resp = (SendAuth.Resp) resp;
                        String code = _resp.code;
                        WXUtils.getAccessToken(this, code, mHandler);
                    }
                    break;
            }
        } else {

            switch (resp.errCode) {

                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // 微信分享失败
                    Intent denied = new Intent(WXUtils.TAG);
                    denied.putExtra("errCode", BaseResp.ErrCode.ERR_AUTH_DENIED);
                    denied.putExtra("msg", "微信分享失败。");
                    sendBroadcast(denied);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 微信分享取消
                    Intent cancel = new Intent(WXUtils.TAG);
                    cancel.putExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
                    cancel.putExtra("msg", "微信分享取消。");
                    sendBroadcast(cancel);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // 微信分享成功
                    Intent success = new Intent(WXUtils.TAG);
                    success.putExtra("errCode", BaseResp.ErrCode.ERR_OK);
                    success.putExtra("msg", "微信分享成功。");
                    sendBroadcast(success);
                    break;
            }
            // Share results always close the activity after the switch, whatever the error code.
            close();
        }

    }

    /**
     * Broadcasts the outcome on action WXUtils.TAG and finishes the activity. The two failure
     * cases add a msg extra; success sends only errCode. Any other code does nothing and leaves
     * the activity open.
     */
    public void sendBaseResp(int baseRespCode) {
        switch (baseRespCode) {
            // 授权失败
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 发送广播 返回消息
                Intent denied = new Intent(WXUtils.TAG);
                denied.putExtra("errCode", BaseResp.ErrCode.ERR_AUTH_DENIED);
                denied.putExtra("msg", "授权失败！");
                sendBroadcast(denied);
                close();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消
                Intent cancel = new Intent(WXUtils.TAG);
                cancel.putExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
                cancel.putExtra("msg", "用户取消！");
                sendBroadcast(cancel);
                close();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Intent ok = new Intent(WXUtils.TAG);
                ok.putExtra("errCode", BaseResp.ErrCode.ERR_OK);
                sendBroadcast(ok);
                close();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent, and handleIntent then dispatches its
        // response just as onCreate does for the first one.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }


    private void close() {
        finish();
    }
}
