/*
 * Connects the app to Weibo for authorised login, auto-login from a stored token, account binding,
 * logout, and image or webpage sharing. The constructor picks the mode: if the activity's simple
 * class name is "ShareActivity" it creates a share handler, and otherwise an SSO handler. Login
 * and bind start SSO authorisation. LoginListener stores the token and calls getUser, whose
 * response goes to mListener, which saves the profile and reports to mHandler. For SSO results to
 * arrive, the host activity must forward its onActivityResult. Stored tokens are saved in
 * ThirdLoginInfoUtils under platform id 2.
 */
package com.lanlebex.dollprint.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanlebex.dollprint.interfaces.ThirdPlatformInterfaces;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方 —— 微博（授权，分享）
 */
public class WBPlatformUtils extends ThirdPlatformInterfaces{
	/**
	 * @Fields mHandler : 回调主线程
	 */
	public TaskService.TaskHandler mHandler;
	public static String TAG = "WeiboLoginUtils";
	
	/************微博分享常量************/
	/**
	 * @Fields SHARE_IMAGE_TYPE 分享图片
	 */
	private final int SHARE_IMAGE_TYPE = 0x1001;
	/**
	 * @Fields SHARE_WEBPAGE_TYPE 分享多媒体
	 */
	private final int SHARE_WEBPAGE_TYPE = 0x1002;
	
	/************微博登录常量************/
	/**
	 * @Fields TYPE_LOGIN_WEIBO : 微博登录类型标识
	 */
	public static String TYPE_LOGIN_WEIBO = "webo";
	/**
	 * @Fields WB_LOGIN_SUCCESS : 微博登录
	 */
	public static int WB_LOGIN_SUCCESS = 2;
	/**
	 * @Fields SCOPE : 应用申请的高级权限。
	 */
	public static final String SCOPE = "all";
	 /**
     * 授权回调页
     */
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	/**
	 * Used as the context for the SDK, the stored preferences and the toasts.
	 */
	public Activity mActivity ;
	
	/************微博登录************/
	/**
	 * @Fields mAuthInfo : 微博授权信息实例。
	 */
	public AuthInfo mAuthInfo;
	/**
	 * @Fields mSsoHandler : Sso 接口实例
	 */
	public SsoHandler mSsoHandler;
	/**
	 * @Fields mAccessToken : 微博用户信息
	 */
	public Oauth2AccessToken mAccessToken;
	/**
	 * @Fields isAutoLogin : 是否自动登录
	 */
	public boolean isAutoLogin = false;
	/**
	 * @Fields isBind : 是否为绑定操作
	 */
	private boolean isBind = false;
	
	/************微博分享 **************/
	/**
	 * @Fields mWeiboShareAPI : 微博分享接口
	 */
	public WbShareHandler mWeiboShareAPI;

	/************微博 退出授权************/
	/**
	 * @Fields mLogoutListener : 退出授权
	 */
	public LogOutRequestListener mLogoutListener;
	/**
	 * @Fields mLoginListener : 授权登录回调
	 */
	public LoginListener mLoginListener = new LoginListener();
	/**
	 * @Fields mListener : 获取用户信息回调
	 */
	private AjaxCallBack<String> mListener = new AjaxCallBack<String>() {// 异步请求方式
			
			// A null body sends nothing to mHandler; a body missing any of profile_image_url,
			// screen_name or gender throws JSONException and is reported as a failure.
			@Override
			public void onSuccess(String obj) {
				if (obj != null) {
					try {
						JSONObject jObject = new JSONObject(obj);
						if(!isBind){
							UserInfoUtils.setsUserIconImg(mActivity,jObject.getString("profile_image_url"));
							// Emoji are removed from the screen name before it is stored as the
							// nickname.
							String UserName = StringHelper.FilterEmoji(jObject.getString("screen_name"));
							UserInfoUtils.setNickName(mActivity, UserName);
							UserInfoUtils.setsUserGender(mActivity, jObject.getString("gender"));
						}
						if (mHandler != null) {
							// Reports the uid of the current token, so mAccessToken must already
							// be set; getUser sets that condition.
							mHandler.sendObjectMessage(Task.TASK_OK, mAccessToken.getUid(),
									WB_LOGIN_SUCCESS);
						}
					} catch (JSONException e) {
						if (mHandler != null) {
							mHandler.sendEmptyFailedMessage();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mHandler.sendEmptyFailedMessage();
			}
		};

	public WBPlatformUtils(Activity activity,TaskService.TaskHandler handler) {
		super();
		mActivity = activity;
		mHandler = handler;
		
		mAuthInfo = new AuthInfo(activity, AppKeyManager.getWeiBoAppKey(mActivity), REDIRECT_URL,
        		SCOPE);
        //初始化 SDK
        WbSdk.install(mActivity,mAuthInfo);
        //微博用户退出授权
        mLogoutListener = new LogOutRequestListener();
        
        // Share mode is chosen by class name alone; mWeiboShareAPI exists only in that mode, and
        // sendMultiMessage needs it.
        if (!(activity.getClass().getSimpleName()).equals("ShareActivity")) {
        	Utils.LOGD(TAG, "!Share");
    		//微博登录
        	mSsoHandler = new SsoHandler(activity);
		}else{
			Utils.LOGD(TAG, "Share");
			//微博分享的实例生成
			mWeiboShareAPI = new WbShareHandler(mActivity);
	        mWeiboShareAPI.registerApp();
		}
	}
	
	/**
	 * 微博分享
	 * @param screenPath
	 */
	@Override
	public void share(String screenPath,String text,String hint,String traget_url){
		// When all four values are set, the post is a webpage; when only a path is set and the url
		// is empty, it is a plain image. Other mixes, such as a url with empty text, share
		// nothing.
		if (!TextUtils.isEmpty(screenPath)
				&& !TextUtils.isEmpty(text)
				&& !TextUtils.isEmpty(hint)
				&& !TextUtils.isEmpty(traget_url)) {
			sendMessage_WebPage(screenPath,text,hint,traget_url);
		}else if (!TextUtils.isEmpty(screenPath)
				&& TextUtils.isEmpty(traget_url)) {// 分享图片
			sendMessage_Image(screenPath);
		}
	}
	
	/**
	 * 微博授权登录
	 */
	@Override
	public void login() {
		// Cleared so that a cancelled or failed authorisation shows a toast and notifies mHandler.
		isAutoLogin = false;
		if (mAuthInfo == null) {
			mAuthInfo = new AuthInfo(mActivity, AppKeyManager.getWeiBoAppKey(mActivity), REDIRECT_URL,
					SCOPE);
			WbSdk.install(mActivity,mAuthInfo);
		}
		// Covers instances built in share mode, which have no SSO handler until login creates one.
		if (mSsoHandler == null && mAuthInfo != null) {
			mSsoHandler = new SsoHandler(mActivity);
		}

		if (mSsoHandler != null) {
			// The result arrives in LoginListener after the host activity passes its result to
			// onActivityResult.
			mSsoHandler.authorize(mLoginListener);
			Utils.LOGE(TAG, " 执行了授权操作！ ");
		} else {
			Utils.LOGE(TAG,"Please Create mSsoHandler for first");
		}
	}
	
	/**
	 * 微博自动登录
	 */
	@Override
	public void autologin() {
		// When set, LoginListener stays silent on cancel or failure, so a background login does
		// not show toasts.
		isAutoLogin = true;
        mAccessToken = readSharePref(mActivity);
        // A token, uid and refresh token all have to be stored; if any is missing, the local login
        // is cleared through exitlogin.
        if (mAccessToken.getToken() != null && mAccessToken.getUid() != null
                && mAccessToken.getRefreshToken() != null) {
        	//在有效期内
        	if (mAccessToken.isSessionValid()) {
        		Utils.LOGE(TAG, "微博自动登录在有效期内！");
        		getUser();
        	} else {
        		showAccessTokenInfo(mAccessToken);
        		// A refresh token that is non-null but empty skips the refresh, so nothing further
        		// happens and no callback is sent.
        		if (!TextUtils.isEmpty(mAccessToken.getRefreshToken())) {
                	AccessTokenKeeper.refreshToken(AppKeyManager.getWeiBoAppKey(mActivity), mActivity, new RequestListener() {
						
						@Override
						public void onWeiboException(WeiboException e) {
							Utils.LOGE(TAG, " post请求失败 "+ e.getMessage());
							exitlogin();
						}
						
						@Override
						public void onComplete(String response) {
							Utils.LOGE(TAG, " post请求成功");
							// The refreshed token replaces the one in memory and the stored one
							// before the profile lookup.
							mAccessToken = Oauth2AccessToken.parseAccessToken(response);
							showAccessTokenInfo(mAccessToken);
							writeSharePref(mAccessToken, mActivity);
							getUser();
						}
					});
                }
        	}
        }else {
        	Utils.LOGE(TAG, "微博自动登录失败！");
			exitlogin();
		}
	}
	
	/**
	 * 微博授权绑定
	 */
	@Override
	public void bind() {
		// Bind shares login's authorisation path; only this flag changes how the result is
		// handled.
		isBind = true;
		if (mAuthInfo == null) {
			mAuthInfo = new AuthInfo(mActivity, AppKeyManager.getWeiBoAppKey(mActivity), REDIRECT_URL,
					SCOPE);
		}
		if (mSsoHandler == null && mAuthInfo != null) {
			mSsoHandler = new SsoHandler(mActivity);
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorize(mLoginListener);
			Utils.LOGE(TAG, " 执行了授权操作！ ");
		} else {
			Utils.LOGE(TAG,"Please Create mSsoHandler for first");
		}
	}
	
	/**
	 * 微博退出登录，清除本地保存的用户数据和微博登录信息
	 */
	@Override
	public void exitlogin() {
		ToolUtil.clearUserLocalDate(mActivity);
		
		// Platform id 2 is where writeSharePref saves the Weibo login info. The token must be read
		// before the clear below, which erases it.
		ThirdLoginInfoUtils.ThirdLoginInfo mThridLoginInfo = ThirdLoginInfoUtils.readThridLoginInfo(mActivity, 2);
		if(!ToolUtil.isEmpty(mThridLoginInfo.AccessToken)){
			Utils.LOGE(TAG, "执行了微博退出授权");
			AjaxParams params = new AjaxParams();
			params.put("access_token", mThridLoginInfo.AccessToken);
			String url = CommonVariable.WEB_SERVER_ADDR + "/weibo/oauth2/revokeoauth2";
			FinalHttp fb = new FinalHttp();
			// The revoke request is asynchronous; the local info is cleared on the next line
			// without waiting for its reply.
			fb.get(url, params, mLogoutListener);
		}
		
		ThirdLoginInfoUtils.clear(mActivity,2);
	}
	
	/**
	 * 获取用户登录结果
	 */
	public void getUser() {
		// Without a valid session no request is sent and mHandler gets no message.
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			// The value is discarded; a uid that is not numeric throws NumberFormatException here
			// before any request is made.
			Long.parseLong(mAccessToken.getUid());
			showAccessTokenInfo(mAccessToken);
			AjaxParams params = new AjaxParams();
			params.put("access_token", mAccessToken.getToken()); // 访问令牌
			params.put("uid", mAccessToken.getUid()); // 请求的用户UID
			String url = CommonVariable.WEB_SERVER_ADDR + "/weibo/2/users/show.json";
			FinalHttp fb = new FinalHttp();
			// The JSON reply is handled by mListener.
			fb.get(url, params, mListener);
		} else {
			Utils.LOGE(TAG, "用户token信息为null");
		}
	}
	
	/**
	 * 微博分享功能:分享纯图片。图片分享, 本地路径
	 */
	public void sendMessage_Image(String screenPath) {
		ImageObject imageObject = new ImageObject();

		// Decodes the local file at full size, with no thumbnail scaling, before wrapping it for
		// sharing.
		Bitmap bitmap = Img2Base64.readBitmap(screenPath);
		imageObject.setImageObject(bitmap);
		sendMultiMessage(imageObject,SHARE_IMAGE_TYPE);
	}
	
	/**
	 * 微博分享功能:分享纯图文或图片。分享多媒体信息 WebpageObject
	 * 
	 * @param text
	 * @param hint
	 * @param screenPath
	 * @param webpage_url
	 */
	public void sendMessage_WebPage(final String screenPath, final String text, final String hint,
			final String webpage_url) {

		// Runs inside a TaskService task, because the thumbnail may have to be fetched over the
		// network.
		TaskService.newTask(new Task(mActivity) {
			
			@Override
			public void run() {
				WebpageObject mediaObject = new WebpageObject();
				mediaObject.identify = Utility.generateGUID();  
				mediaObject.title = text;  
				mediaObject.description = hint;  
				
				// 设置缩略图
				Bitmap bitmap;
				// A path that names an existing file is decoded locally; any other value is
				// treated as an image address and downloaded.
				if (FileSizeUtil.isFileExist(screenPath)) {
					bitmap = Utils.safeCreateBitmap(mActivity, screenPath, 60, 60);
				}else{
					bitmap = Img2Base64.getNetImg2BitMap(screenPath);
				}
				if (bitmap == null) {
					// If the thumbnail cannot be loaded, the share is dropped silently.
					return;
				}
				// Scales to exactly 60 by 60 even when the source was decoded to other dimensions.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
				mediaObject.setThumbImage(thumbBmp);
				Utils.LOGD(TAG, "设置左边的图片bitmap");
				mediaObject.actionUrl = webpage_url;  
				mediaObject.defaultText = "Webpage 默认文案"; 

				sendMultiMessage(mediaObject,SHARE_WEBPAGE_TYPE);
			}
		});
	}
	
	/**
	 * 分享图片或多媒体内容。
	 * 
	 * @param data 要分享的对象
	 * @param share_type 分享类型（图片/多媒体）
	 */
	public void sendMultiMessage(BaseMediaObject data,int share_type) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		// Image types fill imageObject and webpage types fill mediaObject; any other type sends an
		// empty message.
		switch (share_type) {
		case SHARE_IMAGE_TYPE:
			Utils.LOGE(TAG, "分享图片。");
			weiboMessage.imageObject = (ImageObject) data;
			break;
		case SHARE_WEBPAGE_TYPE:
			Utils.LOGE(TAG, "分享多媒体。");
			weiboMessage.mediaObject = data;  
			break;
		}

		// Needs mWeiboShareAPI, which exists only when this object was built with a ShareActivity.
		mWeiboShareAPI.shareMessage(weiboMessage, false);
	}
	
	/**
	 * 微博退出授权成功回调
	 */
	private class LogOutRequestListener extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");

					// Clears the stored login only when the reply has a result field equal to
					// "true", ignoring case; a reply without that field is just logged.
					if ("true".equalsIgnoreCase(value)) {
						Utils.LOGE(TAG, "退出新浪微博登录完成！");
						ThirdLoginInfoUtils.clear(mActivity, 2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class LoginListener implements WbAuthListener {
		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			Utils.LOGE(TAG, "登录微博成功。");
			WBPlatformUtils.this.mAccessToken = token;
			// An invalid or null token is neither stored nor used to fetch the profile, and
			// mHandler gets no message.
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				showAccessTokenInfo(mAccessToken);
				writeSharePref(mAccessToken, mActivity);
				getUser();
			}
		}

		@Override
		public void cancel() {
			Utils.LOGE(TAG, "取消登录");
			if (!isAutoLogin) {
				ToastUtil.showToast(mActivity, "微博授权取消。");
				// Tells the waiting caller that the manual login ended without a user.
				mHandler.sendEmptyFailedMessage();
			}
		}

		@Override
		public void onFailure(WbConnectErrorMessage theRrrorInfo) {
			Utils.LOGE(TAG,"登录异常" + theRrrorInfo.getErrorMessage());
			if (!isAutoLogin) {
				ToastUtil.showToast(mActivity, "微博授权出错。");
				mHandler.sendEmptyFailedMessage();
			}
		}
	}

	public static String buildTransaction(final String type) {
		// Adds the current time in milliseconds to the prefix; for example, type "img" at time
		// 12345 gives "img12345", and a null type gives "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public static void writeSharePref(Oauth2AccessToken mAccessToken,Activity context) {
		// Saves uid, token, refresh token and expiry time under platform id 2, which readSharePref
		// and exitlogin use.
		ThirdLoginInfoUtils.ThirdLoginInfo mThridLoginInfo = new ThirdLoginInfoUtils.ThirdLoginInfo(mAccessToken.getUid(), 
				mAccessToken.getToken(), 
				mAccessToken.getRefreshToken(), 
				mAccessToken.getExpiresTime(), 
				2);
		
		// Tokens are masked in the log; only the uid is written out.
		Utils.LOGD(TAG, "writeSharePref ---> Token = ***");
		Utils.LOGD(TAG, "writeSharePref ---> RefreshToken = ***");
		Utils.LOGD(TAG, "writeSharePref ---> Uid = " + mAccessToken.getUid());
		
		ThirdLoginInfoUtils.writeAccessToken(context, mThridLoginInfo);
	}

	public static Oauth2AccessToken readSharePref(Activity context) {
		ThirdLoginInfoUtils.ThirdLoginInfo mThridLoginInfo = ThirdLoginInfoUtils.readThridLoginInfo(context,2);
		
		// Always returns a token object, even when nothing is stored, so its fields may be null;
		// autologin checks them.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(mThridLoginInfo.AccessToken);
		token.setUid(mThridLoginInfo.Uid);
		token.setRefreshToken(mThridLoginInfo.RefreshToken);
		token.setExpiresTime(mThridLoginInfo.ExpiresIn);
		
		Utils.LOGD(TAG, "readSharePref ---> Token = ***");
		Utils.LOGD(TAG, "readSharePref ---> RefreshToken = ***");
		Utils.LOGD(TAG, "readSharePref ---> Uid = " + token.getUid());
		
		return token;
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 微博授权回调
         */
    	if (mSsoHandler != null) {
    		// Passes the SSO result on so that LoginListener is called. Share-mode instances that
    		// have not logged in have no handler, so this does nothing for them.
    		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
    }
    
	public void showAccessTokenInfo(Oauth2AccessToken mAccessToken) {
		// Logs only the uid; both tokens are masked.
		String showAccessToken = "\nRefreshToken = ***"
				+ "\nToken = ***"
				+ "\nUID = "
				+ mAccessToken.getUid();
		Utils.LOGE(TAG, showAccessToken);
	}
}
