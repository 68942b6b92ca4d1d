/*
 * Logs a user in on the server, by mobile or email or through a third-party account, and then
 * updates the device info before reporting back to the caller. run() makes a blocking request; a
 * status-0 reply that has Output goes to mHandlerLogin, which stores the token, password flag and
 * bound platforms and then starts UpdateUserDevInfoTask. That task's result reaches
 * mHandlerUpdateInfo, which stores the login type and profile and sends the final TASK_OK through
 * getHandler(). The noHasPassword field is shared by mHandlerLogin's success and failure paths.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.os.Message;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.QQPlatformUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.TaskService.TaskHandler;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.WBPlatformUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginTask extends Task{

    private String TAG = "UserLoginTask";
    /**
     * Parameter rows given by the caller and passed unchanged to Common.requestService in run().
     */
    private String[][] request_str = null;	// 网络通信数据
    /**
     * Set at the start of run(), before any handler can report a parse failure with it.
     */
    private String connent_server_fail;//联网失败的描述
    /**
     * Stays empty when login_type is outside 0–4, because the constructor's default branch sets
     * nothing.
     */
    String  request_url = "";
    /**
     * Also chooses the login-type string that mHandlerUpdateInfo saves.
     */
    private int mlogin_type = 0;
    /**
     * Passed to UpdateUserDevInfoTask; third-party login types (0–2) switch it to the third-party
     * value.
     */
    private String mUserOptType = CommonVariable.sUser_Type_Login;
    public static int ThridUserNoRegister = 1;//三方账户在后台没注册手机号
    /**
     * Equals 32 (1<<5). Both constants serve as server status values in run() and as the code
     * argument in messages to the caller.
     */
    public static int ThridUserNoSetPassword = 1<<5 ;//此手机号没有设置密码
    /**
     * Kept on the task instance so that onTaskFailed can pick its failure code from what onTaskOk
     * recorded.
     */
    boolean noHasPassword = false;
    private TaskHandler mTaskHandler;

    /**
     * Handles a successful login reply: it saves the account state and then chains the device-info
     * update.
     */
    private TaskHandler mHandlerLogin = new TaskHandler() {
        public void onTaskOk(Message msg) {
            super.onTaskObject(msg);
            try{
                JSONObject  jsonOutput = ((JSONObject)msg.obj).getJSONObject("Output");

                UserInfoUtils.setsUserToken(getContext() , jsonOutput.getString("token"));

                Utils.LOGE(TAG, "jsonOutput ====== " + jsonOutput);

                // Only when the key is present; a value other than 0 or 1 leaves the previous flag
                // unchanged but still saves it.
                if(jsonOutput.has("hasPassword")){
                    if(jsonOutput.getInt("hasPassword")==0){
                        noHasPassword = true;
                    }else if(1==jsonOutput.getInt("hasPassword")){
                        noHasPassword = false;
                    }
                    UserInfoUtils.setNohasPhonePassword(getContext(), noHasPassword);
                }
                // bind_list is split on ';'; a list holding the QQ type and "wechat" sets those
                // two flags. Flags are only ever set to true here, never cleared.
                if(jsonOutput.has("bind_list")){
                    String[] bind_list = jsonOutput.getString("bind_list").split(";");
                    for (int i = 0; i < bind_list.length; i++) {
                        if(bind_list[i].equals(QQPlatformUtils.TYPE_LOGIN_QQ)){
                            UserInfoUtils.setHasBindQQ(getContext(), true);
                        }else if(bind_list[i].equals(WBPlatformUtils.TYPE_LOGIN_WEIBO)){
                            UserInfoUtils.setHasBindWeibo(getContext(), true);
                        }else if(bind_list[i].equals("wechat")){
                            UserInfoUtils.setHasBindWechat(getContext(), true);
                        }
                    }
                }
                TaskService.newTask(new UpdateUserDevInfoTask(getContext(), mHandlerUpdateInfo, ""+AppUtils.getChannelCode(getContext()), UserInfoUtils.getsReg_Dev_Id(getContext()), mUserOptType, UserInfoUtils.getsUserToken(getContext())));

            }catch(JSONException e){
                getHandler().sendObjectMessage(Task.TASK_FAILED, connent_server_fail, 0);
                e.printStackTrace();
            }
        }

        // The failure code is ThridUserNoSetPassword (32) when an earlier success on this task
        // recorded hasPassword 0, and 0 otherwise.
        public void onTaskFailed(Message msg){
            //判断是第三方账户注册的情况下，没有设置密码
            if(noHasPassword){
                getHandler().sendObjectMessage(Task.TASK_FAILED, msg.obj.toString(), ThridUserNoSetPassword);
            }else{
                getHandler().sendObjectMessage(Task.TASK_FAILED, msg.obj.toString(), 0);
            }
        }

    };
    /**
     * Handles the device-info update result; it fills in the stored profile and sends the task's
     * final outcome.
     */
    private TaskHandler mHandlerUpdateInfo = new TaskHandler() {
        public void onTaskOk(Message msg) {
            super.onTaskObject(msg);

            try{
                JSONObject jsonObject = (JSONObject)msg.obj ;
                JSONObject jsonOutput = jsonObject.getJSONObject("Output");
                JSONObject  userInfo = jsonOutput.getJSONObject("userInfo");

                // Maps the login code to a stored name: 3 gives "mobile", 4 "email", 0 the QQ
                // type, 1 "wechat", 2 the Weibo type. Any other code stores nothing.
                if(mlogin_type==3){
                    UserInfoUtils.setsLogin_Type(getContext(), "mobile");
                }else if(mlogin_type==4){
                    UserInfoUtils.setsLogin_Type(getContext(), "email");
                }else if(mlogin_type==0){
                    UserInfoUtils.setsLogin_Type(getContext(), QQPlatformUtils.TYPE_LOGIN_QQ);
                }else if(mlogin_type==1){
                    UserInfoUtils.setsLogin_Type(getContext(), "wechat");
                }else if(mlogin_type==2){
                    UserInfoUtils.setsLogin_Type(getContext(), WBPlatformUtils.TYPE_LOGIN_WEIBO);
                }
                // A non-empty userMobile becomes both the user name and the bound phone; an empty
                // one clears the bound phone and marks the account unbound.
                if(!ToolUtil.isEmpty(userInfo.getString("userMobile"))) {
                    UserInfoUtils.setUserName(mContext, userInfo.getString("userMobile"));
                    UserInfoUtils.setUserBindPhoneNum(getContext(),	userInfo.getString("userMobile"));
                    UserInfoUtils.setUserAlreadyBind(getContext(), true);
                } else {
                    UserInfoUtils.setUserBindPhoneNum(getContext(),	"");
                    UserInfoUtils.setUserAlreadyBind(getContext(),false);
                }

                // If userIcon or nickName is missing after this point, the login flag is still set
                // while TASK_FAILED is sent.
                UserInfoUtils.setUserAlreadyLogin(getContext(), true);
                UserInfoUtils.setsUserIconImg(getContext(), userInfo.getString("userIcon"));

                UserInfoUtils.setNickName(getContext(), userInfo.getString("nickName"));

                // The caller receives the server's trimmed msg with code 0.
                getHandler().sendObjectMessage(Task.TASK_OK , jsonObject.getString("msg").toString().trim(), 0);
            }catch(JSONException e){
                getHandler().sendObjectMessage(Task.TASK_FAILED, connent_server_fail, 0);
                e.printStackTrace();
            }
        }

        public void onTaskFailed(Message msg){
            getHandler().sendObjectMessage(Task.TASK_FAILED, msg.obj.toString(), 0);
        }
    };

    public UserLoginTask(Context con, TaskHandler handler, String[][] str, int login_type){
        super(con, handler, Task.UserLoginTASK);
        mlogin_type = login_type;
        mTaskHandler = handler ;
        // 3：手机号，4：邮箱；0：QQ，1：微信，2：微博
        switch(login_type){
            case 3:
            case 4:
                mUserOptType = CommonVariable.sUser_Type_Login;
                request_url = CommonVariable.WEB_SERVER_ADDR + "/app/user.aspx?act=login";
                break;
            case 0:
            case 1:
            case 2:
                mUserOptType = CommonVariable.sUser_Type_Thrid_login;
                request_url = CommonVariable.WEB_SERVER_ADDR + "/app/user.aspx?act=third_login";
                break;
            default:
                break;
        }

        // The caller's array is kept by reference.
        request_str = str;
    }


    @Override
    public void run(){
        connent_server_fail = getContext().getResources().getString(R.string.str_connection_error_value);

        // With no network, the caller gets the network-error string and code 10007.
        if (Common.isNetworkConnectedNoTitle(getContext())) {
            try{
                JSONObject jsonObject = Common.requestService(request_url, request_str, true);

                /********************************************* 正常有信息获取 ****************************************************/
                if (getExitStatus())
                {
                    // 任务已退出，不再处理结果
                }
                else
                {
                    if ( jsonObject == null)
                    {//联网失败
                        // A null result means the connection failed: code 10007 with the
                        // connection-error text.
                        getHandler().sendObjectMessage(Task.TASK_FAILED, connent_server_fail, 10007);
                    }
                    else
                    {
                        Utils.LOGD(TAG, jsonObject.toString());
                        // getString and getInt throw JSONException when msg or status is missing;
                        // the catch at the end handles it.
                        String jsonMsg = jsonObject.getString("msg").toString().trim();//异常原由；如果status字段不为0，该值包含着相关信息
                        int jsonStatus = jsonObject.getInt("status");//执行结果；0表示业务执行正常
                        Utils.LOGD(TAG, "  网络请求结果：" + jsonMsg);

                        // optJSONObject returns null when Output is missing, so the status
                        // branches below still handle such a response.
                        JSONObject jsonOutput = jsonObject.optJSONObject("Output");
                        boolean sucess = true;

                        // Exit is checked again after parsing, so a late exit goes to the
                        // non-success branches.
                        if (getExitStatus()) {
                            sucess = false;
                        }

                        // Success needs both status 0 and an Output object. Status 0 without
                        // Output matches neither special code (1 or 32), so it ends in the final
                        // failure branch.
                        if (sucess && jsonStatus == 0 && jsonOutput != null)
                        {
                            Utils.LOGE(TAG, "# 网络请求成功");
                            //更新个人信息
                            mHandlerLogin.sendObjectMessage(Task.TASK_OK, jsonObject, 10006);
                        }
                        else if(ThridUserNoRegister == jsonStatus){
                            Utils.LOGE(TAG, "三方账户没有在后台注册手机号");
                            // Status 1 is sent as TASK_OK, not as a failure, with code 1 marking
                            // the case.
                            mTaskHandler.sendObjectMessage(Task.TASK_OK, jsonMsg, ThridUserNoRegister);
                        }
                        else if(ThridUserNoSetPassword == jsonStatus){
                            Utils.LOGE(TAG, "此手机号没有设置密码");
                            // Status 32 goes out through sendFailedMessage with code 32.
                            mTaskHandler.sendFailedMessage(jsonMsg, ThridUserNoSetPassword);
                        }
                        else
                        {
                            Utils.LOGD(TAG, "# 网络请求失败");
                            // Any other status, for example 2, fails with the server's msg and
                            // code 10007.
                            mTaskHandler.sendObjectMessage(Task.TASK_FAILED, jsonMsg, 10007);
                        }
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
                Utils.LOGD(TAG, "JSON parse failed.");
                // A missing msg or status is reported as a connection error, code 10007.
                mTaskHandler.sendObjectMessage(Task.TASK_FAILED, connent_server_fail, 10007);
            }
        }
        else
        {//没有联网
            mTaskHandler.sendObjectMessage(Task.TASK_FAILED ,getContext().getResources().getString(R.string.str_network_error_value) , 10007);
        }
    }
}
