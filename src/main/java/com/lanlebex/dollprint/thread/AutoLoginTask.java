/*
 * Logs the saved user back in when the task runs. For email or mobile accounts it posts the stored
 * credentials to the login endpoint, then chains an UpdateUserDevInfoTask. mHandlerUpdateInfo
 * stores the returned profile and reports success to the caller's handler. For third-party login
 * types it only sends the caller a Task.CUSTOM message, and the caller performs that login.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.os.Message;

import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.QQPlatformUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.WBPlatformUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginTask extends Task{
	

private String TAG = "AutoLoginTask";
private Activity mActivity;
private String[][] jsonInfo = null;
private TaskService.TaskHandler mTaskHandler;
private String mType;
private String mName;
private String mUserPw;




	public AutoLoginTask(Activity act, TaskService.TaskHandler h) {
		super(act, h);
		mActivity = act;
		mTaskHandler = h;
	}
	
	@Override
	public void run() {
		//获取一下用户的使用国家
		CommonVariable.sCurrentCountry=Common.getCountry(mActivity)+"";
		
		mType = UserInfoUtils.getLogin_Type(mActivity);
		
		// An empty stored login type leaves the task with nothing to do and no message sent.
		if(!ToolUtil.isEmpty(mType)){
		if(mType.equals("email") || mType.equals("mobile")){
			//客户端登录
			mName = UserInfoUtils.getUserName(mActivity);
			mUserPw = UserInfoUtils.getsUserPwd(mActivity);
			Utils.LOGD(TAG, "用户名"+mName);
			Utils.LOGD(TAG, "用户密码"+"******");
			if("mobile".equals(mType)) {
				// The stored name goes into user_mobile or user_email according to the type, and
				// the other field is sent as "".
				jsonInfo = new String[][] {
						{ "lang", "" + Common.getCountry(mActivity) },
						{ "user_mobile", mName },
						{ "user_email", "" },
						{ "user_password", mUserPw } };
			} else if("email".equals(mType)){
				jsonInfo = new String[][] {
						{ "lang", "" + Common.getCountry(mActivity) },
						{ "user_mobile", "" },
						{ "user_email", mName },
						{ "user_password", mUserPw } };
			} 
			
			if (!ToolUtil.isEmpty(mName) && !ToolUtil.isEmpty(mUserPw)) {
				// 如果链接过服务器进行登录相关的内容操作
				if (Common.isNetworkConnected(mActivity)) {
					new ConnectServerTask(mActivity, mHandlerLogin,
							CommonVariable.WEB_SERVER_ADDR + "/app/user.aspx?act=login", jsonInfo, true)
							.run();
					Utils.LOGD(TAG, "正在进行用户登录验证");
				}
			} else {
				// Missing name or password wipes the locally stored user data.
				ToolUtil.clearUserLocalDate(mActivity);
				Utils.LOGD(TAG, "没有用户登陆信息");
			}

		}else if(mType.equals("wechat")) {
			//微信登录
			Utils.LOGE(TAG, "微信自动登录");
			// The arg1 value tells the caller which platform login to start: 1 for "wechat", 0 for
			// QQPlatformUtils.TYPE_LOGIN_QQ, 2 for WBPlatformUtils.TYPE_LOGIN_WEIBO.
			mTaskHandler.sendObjectMessage(
					Task.CUSTOM,"",1);
			
		}else if(mType.equals(QQPlatformUtils.TYPE_LOGIN_QQ)){
			//QQ登录
			mTaskHandler.sendObjectMessage(
					Task.CUSTOM,"",0);
		}else if(mType.equals(WBPlatformUtils.TYPE_LOGIN_WEIBO)){
			//微博登录
			mTaskHandler.sendObjectMessage(
					Task.CUSTOM,"",2);
			
		}
		
		
		
		}
	}
	

/**
 * 登录上服务器
 */
private TaskService.TaskHandler mHandlerLogin = new TaskService.TaskHandler() {
	@Override
	public void onTaskOk(Message msg) {
		super.onTaskObject(msg);
		try {
			JSONObject jsonObj = (JSONObject)msg.obj;
				UserInfoUtils.setUserAlreadyLogin(mActivity, true);//标记已经登陆过服务器

					JSONObject jsonObjOutput = jsonObj.getJSONObject("Output");
					
					
					
					// A missing "Output" or "token" throws JSONException after the
					// already-logged-in flag was set, and the catch then clears the user info.
					UserInfoUtils.setsUserToken(mActivity,jsonObjOutput.getString("token"));
					
					Utils.LOGD(TAG, "用户token" +
							"******");
					
					//获取到是否有密码，0是没密码，1是有密码
					if(jsonObjOutput.has("hasPassword")){
						boolean isNoHasPassword=false;
						// hasPassword 0 sets the no-password flag. 1, or any other value, clears
						// it.
						if(jsonObjOutput.getInt("hasPassword")==0){
							isNoHasPassword=true;
						}else if(1==jsonObjOutput.getInt("hasPassword")){
							isNoHasPassword=false;
						}
						//标记是否没有设置密码
						UserInfoUtils.setNohasPhonePassword(mActivity,isNoHasPassword);
					}
					if(jsonObjOutput.has("bind_list")){
						// bind_list is a ";"-separated list of login types; "wechat;x", for
						// example, sets only the wechat flag. Flags are only ever set to true here
						// and never reset.
						String bind_names[]=jsonObjOutput.getString("bind_list").split(";");
						for(int j=0;j<bind_names.length;j++){
						if(bind_names[j].equals(QQPlatformUtils.TYPE_LOGIN_QQ)){
							UserInfoUtils.setHasBindQQ(mActivity,true);
						}else if(bind_names[j].equals(WBPlatformUtils.TYPE_LOGIN_WEIBO)){
							UserInfoUtils.setHasBindWeibo(mActivity,true);
						}else if(bind_names[j].equals("wechat")){
							
							UserInfoUtils.setHasBindWechat(mActivity,true);
						}
						}
					}
					
					//登录成功之后上报用户的登录信息
					TaskService.newTask(new UpdateUserDevInfoTask(mActivity,
							mHandlerUpdateInfo,
							AppUtils.getChannelCode(mActivity),
							UserInfoUtils.getsReg_Dev_Id(mActivity),
							CommonVariable.sUser_Type_Login,
							UserInfoUtils.getsUserToken(mActivity)));

				
			
		} catch (JSONException e) {
			ToolUtil.clearUserInfo(mActivity);
			
			
			e.printStackTrace();
		}

	}

	@Override
	public void onTaskFailed(Message msg) {
		ToolUtil.clearUserInfo(mActivity);
	}
};

private TaskService.TaskHandler mHandlerUpdateInfo = new TaskService.TaskHandler() {
	@Override
	public void onTaskOk(Message msg) {
		super.onTaskObject(msg);
		try {
			JSONObject jsonObj = (JSONObject)msg.obj;
				UserInfoUtils.setUserAlreadyLogin(mActivity, true);//标记已经登陆过服务器
				//通知调用方登录成功
				mTaskHandler.sendEmptySucessMessage();
				
					JSONObject jsonObjOutput = jsonObj.getJSONObject("Output");
					JSONObject jsonObjUserInfo = jsonObjOutput.getJSONObject("userInfo");
					
					//保存用户的用户名
					UserInfoUtils.setUserName(mActivity, mName);
					//保存用户头像
					UserInfoUtils.setsUserIconImg(mActivity,jsonObjUserInfo.getString("userIcon"));
					
					UserInfoUtils.setUserBindPhoneNum(mActivity,jsonObjUserInfo.getString("userMobile").toString().trim());
					//保存用户密码
					UserInfoUtils.setsUserPwd(mActivity,mUserPw);
					//保存用户是否绑定
					if(ToolUtil.isEmpty(UserInfoUtils.getUserBindPhoneNum(mActivity))){
						// The bound flag follows the stored phone number, which is trimmed before
						// it is saved.
						UserInfoUtils.setUserAlreadyBind(mActivity, false);
					}else{
						UserInfoUtils.setUserAlreadyBind(mActivity, true);
					}
					if(!ToolUtil.isEmpty(jsonObjUserInfo.getString("userMobile"))){
						UserInfoUtils.setUserName(mActivity,jsonObjUserInfo.getString("userMobile"));
					}else if(!ToolUtil.isEmpty(jsonObjUserInfo.getString("userEmail"))){
						UserInfoUtils.setUserName(mActivity,jsonObjUserInfo.getString("userEmail"));
					}
					
					
					//保存用户的昵称
					if(!ToolUtil.isEmpty(jsonObjUserInfo.getString("nickName"))){
						UserInfoUtils.setNickName(mActivity,jsonObjUserInfo.getString("nickName"));
					}
					
			Utils.LOGD(TAG, "账户是" +
							UserInfoUtils.getUserName(mActivity));
			Utils.LOGD(TAG, "用户名是" +
					UserInfoUtils.getNickName(mActivity));
			Utils.LOGD(TAG, "用户头像图片是" +
					UserInfoUtils.getsUserIconImg(mActivity));
		} catch (JSONException e) {
			ToolUtil.clearUserInfo(mActivity);
			
			e.printStackTrace();
		}

	}

	@Override
	public void onTaskFailed(Message msg) {
		// Any failure of the device report clears the stored user info, just as a failed login
		// does.
		ToolUtil.clearUserInfo(mActivity);
	}
};






}
