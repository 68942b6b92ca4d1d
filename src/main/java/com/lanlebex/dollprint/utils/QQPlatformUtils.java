/*
 * Wraps the Tencent QQ SDK for one activity to handle login, binding, auto-login from a stored
 * token, logout, and sharing to QQ or Qzone. Login and bind both go through listener, which saves
 * the token and then fetches the profile, handling the reply on a background thread. Outcomes
 * reach the caller as messages on mHandler. isBind stops the profile from overwriting local user
 * data, and isAntoLogin silences toasts and login failures during auto-login. The share target is
 * fixed at construction by isQQPlatformShare.
 */
package com.lanlebex.dollprint.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanlebex.dollprint.interfaces.ThirdPlatformInterfaces;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQPlatformUtils extends ThirdPlatformInterfaces {
	private static String TAG = "QQLoginUtils";
	public static String TYPE_LOGIN_QQ = "qq";
	public Tencent mTencent;
	public Activity mActivity;
	private UserInfo mInfo;
	public TaskService.TaskHandler mHandler;
	private boolean isBind = false;
	private boolean isQQPlatformShare  = true;
	
	/**
	 * Passed as the last argument of the login success message so the handler can tell this result
	 * apart.
	 */
	public static int QQ_LOGIN_SUCCESS = 0x01;
	public QQPlatformUtils(Activity activity, TaskService.TaskHandler handler) {
		super();
		this.mActivity = activity;
		this.mHandler = handler;
		// One Tencent instance per wrapper, built from the app key; every SDK call in this class
		// goes through it.
		mTencent = Tencent.createInstance(AppKeyManager.getQQAppKey(activity),	activity);
	}
	public QQPlatformUtils(Activity activity, TaskService.TaskHandler handler,Boolean isQQPlatformShareShare) {
		super();
		this.mActivity = activity;
		this.mHandler = handler;
		this.isQQPlatformShare = isQQPlatformShareShare;
		mTencent = Tencent.createInstance(AppKeyManager.getQQAppKey(activity),	activity);
	}

	public boolean isQQPlatformShare() {
		return isQQPlatformShare;
	}

	
	/**
	 * Shared by login and bind: on success it stores the openId, token and expiry, then requests
	 * the profile; the trailing 0 matches the index later passed to readThridLoginInfo and clear.
	 */
	IUiListener listener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Utils.LOGE(TAG, "监听成功 执行更新用户信息");
			
			ThirdLoginInfoUtils.writeAccessToken(mActivity,
					new ThirdLoginInfoUtils.ThirdLoginInfo(mTencent.getOpenId(), mTencent
							.getAccessToken(), "", mTencent
							.getExpiresIn(), 0));
			updateUserInfo(mTencent.getQQToken());
		}
	};
	
	
	/**
	 * onComplete casts the SDK response to JSONObject and hands it to doComplete, which subclasses
	 * override; onError and onCancel notify the user and send a failure only when not auto-logging
	 * in.
	 */
	public class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if(!isAntoLogin){
				ToastUtil.showToast(mActivity, "QQ授权成功。");
			}
			doComplete((JSONObject) response);
			
		}


		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			if(!isAntoLogin){
				if (!TextUtils.isEmpty(e.errorMessage)) {
					ToastUtil.showToast(mActivity, e.errorMessage);
				} else {
					ToastUtil.showToast(mActivity, "QQ授权出错。");
				}
				// During auto-login errors stay silent, so the handler receives no message at all.
				mHandler.sendEmptyFailedMessage();
			}
		}

		@Override
		public void onCancel() {
			if(!isAntoLogin){
				ToastUtil.showToast(mActivity, "QQ授权取消。");
				mHandler.sendEmptyFailedMessage();
			}
		}
	}

	
	

	
	/**
	 * Each share callback sends exactly one success or failure message, preferring the SDK's error
	 * text when it is present.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Utils.LOGE(TAG, "QQ分享取消。");
			mHandler.sendFailedMessage("QQ分享取消。");
		}

		@Override
		public void onComplete(Object response) {
			Utils.LOGE(TAG, "QQ分享成功。");
			mHandler.sendSucessMessage("QQ分享成功。");
		}

		@Override
		public void onError(UiError e) {
			Utils.LOGE(TAG, "QQ分享出错。" + "+ e.errorDetail = " + e.errorDetail
					+ "\n + e.errorMessage = " + e.errorMessage);
			if (!TextUtils.isEmpty(e.errorMessage)) {
				mHandler.sendFailedMessage(e.errorMessage);
			} else {
				mHandler.sendFailedMessage("QQ分享出错。");
			}
		}

	};

	@Override
	public void share(String screenPath,String title,String deco,String traget_url){
		// True, the default, shares to QQ chat; false shares to Qzone.
		if (isQQPlatformShare) {
			shareQQ(screenPath, title, deco, traget_url);
		}
		else {
			shareQzone(screenPath, title, deco, traget_url);
		}
	}
	
	@Override
	public void login(){
		// Without a valid session a fresh login starts; otherwise reAuth refreshes it; both report
		// to listener with scope "all".
		if (!mTencent.isSessionValid()) {
			Utils.LOGE(TAG, "用户没有授权，需要授权");
			mTencent.login(mActivity, "all", listener);
		} else {
			mTencent.reAuth(mActivity, "all", listener);
			Utils.LOGE(TAG, "用户已经授权，需要重新授权");
		}
	}
	
	
	
	@Override
	public void exitlogin() {
		// Clears local user data, the SDK session and the stored token at index 0.
		ToolUtil.clearUserLocalDate(mActivity);
		mTencent.logout(mActivity);
		ThirdLoginInfoUtils.clear(mActivity, 0);
	}

	public void updateUserInfo(QQToken qqToken) {
		Utils.LOGE(TAG,	"\n" + "mTencent.getQQToken().isSessionValid() = "
						+ mTencent.getQQToken().isSessionValid());
		
		if (mTencent != null && mTencent.isSessionValid()) {
			// This one-off listener overrides onComplete itself, so it shows no toast and skips
			// doComplete; the JSON is handled on a new thread.
			IUiListener listener = new BaseUiListener() {
				@Override
				public void onComplete(final Object response) {
					new Thread() {
						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							try {
								// While binding, profile fields are not written locally and only
								// the openId success message is sent.
								if (!isBind) {
									if (json.has("nickname")) {
										// The nickname is passed through FilterEmoji before
										// storing; a missing nickname stores "无".
										String nickname = StringHelper.FilterEmoji(json.getString("nickname"));
										UserInfoUtils.setNickName(mActivity,nickname);
									} else {
										UserInfoUtils.setNickName(mActivity,"无");
									}
									if (json.has("figureurl")) {
										UserInfoUtils.setsUserIconImg(mActivity,json.getString("figureurl_qq_2"));
									}
									if (json.has("gender")) {
										UserInfoUtils.setsUserGender(mActivity,json.getString("gender"));
									}
								}
								if (mHandler != null) {
									mHandler.sendObjectMessage(Task.TASK_OK,mTencent.getOpenId(), QQ_LOGIN_SUCCESS);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A field that fails to parse sends a failure instead of the
								// success message.
								mHandler.sendEmptyFailedMessage();
							}
						}
					}.start();
				}
			};
			mInfo = new UserInfo(mActivity, qqToken);
			mInfo.getUserInfo(listener);
		}
	}
	


	@Override
	public void autologin() {
		// Set first so that callbacks triggered by this call stay silent.
		isAntoLogin = true;
		ThirdLoginInfoUtils.ThirdLoginInfo info = ThirdLoginInfoUtils.readThridLoginInfo(mActivity,
				0);
		// Restores the saved token and openId into the SDK; the expiry goes in as a string.
		mTencent.setAccessToken(info.AccessToken, "" + info.ExpiresIn);
		mTencent.setOpenId(info.Uid);

		// 判断用户是否已经登陆 
		if (mTencent != null && mTencent.isSessionValid()) {
			Utils.LOGE(TAG, "QQ自动登录在有效期内！");
			updateUserInfo(mTencent.getQQToken());			
			
		} else {
			// A missing or expired session triggers a full logout, clearing the stored data.
			Utils.LOGE(TAG, "QQ自动登录失败！");
			this.exitlogin();
		}
	}
	
	public boolean isAntoLogin = false;
	
	
	
	// Qzone图文分享
	public void shareQzone(String screenPath,String title,String deco,String traget_url) {
		Bundle params = new Bundle();
		// imageUrl is sent as a list, here holding only screenPath.
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary",	deco);
		params.putString("targetUrl",	traget_url);

		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(screenPath);
		params.putStringArrayList("imageUrl",	imageUrls);
		if (mTencent != null) {
			mTencent.shareToQzone(mActivity, params, qqShareListener);
		}
	}
	
	
	
	// QQ图文分享，文字内容不全时只分享本地图片
	public void shareQQ(String imageUrl, String title, String deco, String traget_url) {

		Bundle params = null;
		// With all four texts present it sends a linked share; with only an image it sends the
		// local image alone with req_type 5; with no image nothing is shared and the handler gets
		// no message.
		if (!TextUtils.isEmpty(imageUrl)
				&& !TextUtils.isEmpty(title)
				&& !TextUtils.isEmpty(deco)
				&& !TextUtils.isEmpty(traget_url)) {
			
			params = new Bundle();
			params.putString("title", title);
			params.putString("targetUrl", traget_url);
			params.putString("summary", deco);
			params.putString("imageUrl", imageUrl);
			params.putString("appName", AppUtils.getAppName(mActivity));
			params.putInt("req_type", 1);
			params.putInt("cflag", 2);
		}
		else if (!TextUtils.isEmpty(imageUrl)) {
			params = new Bundle();
			params.putString("imageLocalUrl", imageUrl);
			params.putString("appName", AppUtils.getAppName(mActivity));
			params.putInt("req_type", 5);
			params.putInt("cflag", 2);
		}
		if (mTencent != null && params != null) {
			mTencent.shareToQQ(mActivity, params, qqShareListener);
		}
	}
	
	@Override
	public void bind() {
		// isBind stays true afterwards, so later profile fetches on this instance also skip local
		// writes; the auth steps then match login().
		isBind = true;
		if (!mTencent.isSessionValid()) {
			Utils.LOGE(TAG, "用户没有授权，需要授权");
			mTencent.login(mActivity, "all", listener);
		} else {
			mTencent.reAuth(mActivity,"all", listener);
			Utils.LOGE(TAG, "用户已经授权，需要重新授权");
		}
	}

}
