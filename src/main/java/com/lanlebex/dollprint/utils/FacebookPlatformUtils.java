/*
 * Logs a user in with Facebook. login or autologin takes an access token: the one given to the
 * constructor, otherwise the SDK's current token. requestMe then sends an asynchronous Graph "/me"
 * request with this object as the callback, and onCompleted saves the id, token, nickname, gender
 * and picture URL before messaging mHandler. isAutoLogin, set by whichever entry method ran last,
 * decides what a failure does: an interactive login reports it, while an automatic one clears
 * local login data without sending a message.
 */
package com.lanlebex.dollprint.utils;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lanlebex.dollprint.interfaces.ThirdPlatformInterfaces;
import com.lanlebex.dollprint.thread.UserInfoUtils;

import org.json.JSONObject;

/**
 * 第三方 —— Facebook（海外版登录）。
 * 授权由登录页的 LoginButton 完成；这里用令牌请求 "/me"，保存用户信息后经 mHandler 回报。
 * 海外版中 Facebook 占用微博的登录类型 2。
 */
public class FacebookPlatformUtils extends ThirdPlatformInterfaces implements GraphRequest.Callback {
	private static final String TAG = "FacebookPlatformUtils";
	/** 登录类型（与微博共用） */
	public static final int TYPE_LOGIN_FACEBOOK = 2;
	/** 登录成功时的 arg1 */
	public static int FB_LOGIN_SUCCESS = 2;

	public Activity mActivity;
	public TaskService.TaskHandler mHandler;
	/**
	 * exitlogin sets this to null, so the next login fetches the SDK's current token again.
	 */
	private AccessToken mAccessToken;
	private boolean isAutoLogin = false;

	public FacebookPlatformUtils(Activity activity, TaskService.TaskHandler handler) {
		this(activity, handler, null);
	}

	public FacebookPlatformUtils(Activity activity, TaskService.TaskHandler handler, AccessToken accessToken) {
		super();
		this.mActivity = activity;
		this.mHandler = handler;
		this.mAccessToken = accessToken;
	}

	/** "/me" 请求的回调 */
	@Override
	public void onCompleted(GraphResponse response) {
		// A null response or body, or a token cleared by exitlogin before the reply arrived,
		// counts as failure.
		JSONObject json = response == null ? null : response.getJSONObject();
		if (json == null || mAccessToken == null) {
			Utils.LOGE(TAG, "Facebook 获取用户信息失败");
			if (isAutoLogin) {
				exitlogin();
			} else if (mHandler != null) {
				mHandler.sendEmptyFailedMessage();
			}
			return;
		}
		// Falls back to the token's user ID when the reply has no id.
		String uid = json.optString("id", mAccessToken.getUserId());
		ThirdLoginInfoUtils.writeAccessToken(mActivity, new ThirdLoginInfoUtils.ThirdLoginInfo(uid,
				mAccessToken.getToken(), "", 0L, TYPE_LOGIN_FACEBOOK));
		UserInfoUtils.setNickName(mActivity, StringHelper.FilterEmoji(json.optString("name", "")));
		if (json.has("gender")) {
			UserInfoUtils.setsUserGender(mActivity, json.optString("gender"));
		}
		// Any level of picture.data.url may be missing; the stored icon is then left unchanged.
		JSONObject picture = json.optJSONObject("picture");
		JSONObject data = picture == null ? null : picture.optJSONObject("data");
		if (data != null && data.has("url")) {
			UserInfoUtils.setsUserIconImg(mActivity, data.optString("url"));
		}
		if (mHandler != null) {
			// uid travels as the message object, with FB_LOGIN_SUCCESS as arg1.
			mHandler.sendObjectMessage(Task.TASK_OK, uid, FB_LOGIN_SUCCESS);
		}
	}

	/** 用令牌请求用户信息 */
	private void requestMe() {
		Bundle params = new Bundle();
		params.putString("fields", "picture,name,id,email,gender");
		new GraphRequest(mAccessToken, "/me", params, HttpMethod.GET, this).executeAsync();
	}

	/** 分享由 ShareActivity 的 ShareDialog 完成，这里不做 */
	@Override
	public void share(String shareString, String disc, String titleurl, String siteUrl) {
		Utils.LOGD(TAG, "share is done by ShareActivity");
	}

	@Override
	public void login() {
		isAutoLogin = false;
		if (mAccessToken == null) {
			mAccessToken = AccessToken.getCurrentAccessToken();
		}
		if (mAccessToken == null) {
			Utils.LOGE(TAG, "Facebook 没有授权");
			if (mHandler != null) {
				mHandler.sendEmptyFailedMessage();
			}
			return;
		}
		requestMe();
	}

	/** 自动登录：有令牌时取用户信息，否则清除本地登录信息（不回报，和 QQ 一样） */
	@Override
	public void autologin() {
		isAutoLogin = true;
		if (mAccessToken == null) {
			mAccessToken = AccessToken.getCurrentAccessToken();
		}
		if (mAccessToken != null) {
			requestMe();
		} else {
			Utils.LOGE(TAG, "Facebook 自动登录失败！");
			exitlogin();
		}
	}

	@Override
	public void exitlogin() {
		// The SDK's own current token is not cleared here, so a later login can pick it up again.
		ToolUtil.clearUserLocalDate(mActivity);
		mAccessToken = null;
		ThirdLoginInfoUtils.clear(mActivity, TYPE_LOGIN_FACEBOOK);
	}

	@Override
	public void bind() {
		login();
	}
}
