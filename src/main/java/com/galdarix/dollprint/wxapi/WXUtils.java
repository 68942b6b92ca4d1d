/*
 * Wraps the WeChat SDK for login, profile fetching and sharing from Android. Login starts with
 * sendAuthReq. getAccessToken exchanges the returned code through the server's /weixin proxy.
 * wxAutoLogin later renews the token with the stored refresh token, fetches the profile and saves
 * gender, avatar and nickname. Every entry point overwrites the static mContext. getApi caches one
 * IWXAPI and, when WeChat is absent or unsupported, reports through a static handler that
 * broadcasts with TAG as the action. Sharing builds an image or webpage message with a 60x60
 * thumbnail and sends it to a chat or the timeline.
 */
package com.galdarix.dollprint.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.AppKeyManager;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.Img2Base64;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ThirdLoginInfoUtils;
import com.lanlebex.dollprint.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUtils {

	/**
	 * Serves both as the log tag and as the Intent action of the failure broadcast sent by the
	 * static handler below.
	 */
	public static String TAG = WXUtils.class.getCanonicalName();

	// 微信API接口地址
	public static String WEIXIN_API_URL_HEAD = CommonVariable.WEB_SERVER_ADDR + "/weixin/sns/oauth2/access_token?";
	/**
	 * Every prefix ends in "?", so callers append the first query parameter without a leading "&".
	 */
	public static String WEIXIN_API_REFRESH_TOKEN_URL_HEAD = CommonVariable.WEB_SERVER_ADDR + "/weixin/sns/oauth2/refresh_token?";
	public static String WEIXIN_API_CHECK_TOKEN_HEAD = CommonVariable.WEB_SERVER_ADDR + "/weixin/sns/auth?";
	public static String WEIXIN_API_GET_USER_INFO_HEAD = CommonVariable.WEB_SERVER_ADDR + "/weixin/sns/userinfo?";

	public static final String TYPE_LOGIN_WECHAT = "wechat";
	
	/**
	 * Holds only the most recent caller's context, since every public method overwrites it; the
	 * static handler reads it to build and send its broadcast.
	 */
	public static Context mContext;
	
	/**
	 * Filled by getWXUserInfo from the JSON keys of the same names; sex stays an int until
	 * wxAutoLogin stores it as text.
	 */
	public static class WXUserInfo{
		public String unionid;
		public String nickname;
		public int sex;
		public String province;
		public String city;
		public String country;
		public String headimgurl;
	}

	/**
	 * Hands the request to TaskService.newTask. On HTTP 200 it passes the raw response body,
	 * unparsed, to the handler as TASK_OK with argument 1. Any other status, or an IOException,
	 * sends the handler's empty failure message instead.
	 */
	public static void getAccessToken(Context context,String code,TaskService.TaskHandler handler){
		mContext = context;
		TaskService.newTask(new Task(context,handler) {
			@Override
			public void run()
			{
				String url = WEIXIN_API_URL_HEAD
                        + "appid="	    + AppKeyManager.getWXAppID(context)
                        + "&secret="    + AppKeyManager.getWXSecret(context)
                        + "&grant_type=authorization_code"
                        + "&code="      + code;
				// Only the fixed prefix is logged, not the query carrying the secret and code.
				Utils.LOGD(TAG, "请求服务器:" + WEIXIN_API_URL_HEAD);
				try {
						HttpClient client = new DefaultHttpClient();
						HttpGet request = new HttpGet(url);
						HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							Utils.LOGD(TAG, "请求服务器端成功");
							// readLine drops line terminators, so a multi-line body is joined into
							// one string; this does not matter for JSON parsing.
							BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
							StringBuffer sBuffer = new StringBuffer();
							String result = "";
							while ((result = reader.readLine()) != null) {
								sBuffer.append(result);
							}
							reader.close();
							handler.sendObjectMessage(
									Task.TASK_OK, sBuffer.toString(),
									1);
						} else {
							Utils.LOGE(TAG, "请求服务器端失败");
							handler.sendEmptyFailedMessage();
						}
			
					} catch (IOException e) {
						e.printStackTrace();
						Utils.LOGE(TAG, "请求服务器端失败");
						handler.sendEmptyFailedMessage();
					}
			}
		});
	}
	
	/**
	 * Blocks on the network call itself, with no task wrapper; wxAutoLogin calls it from inside
	 * its own task. Returns null on a non-200 status, on an IOException, or when any expected JSON
	 * key is missing. On success it returns the new info.
	 */
	public static ThirdLoginInfoUtils.ThirdLoginInfo getRefreshToken(Context context,String refreshToken){
		mContext = context;
		ThirdLoginInfoUtils.ThirdLoginInfo info = null; 
		String url = WEIXIN_API_REFRESH_TOKEN_URL_HEAD
                + "appid="	    + AppKeyManager.getWXAppID(context)
                + "&grant_type=refresh_token"
                + "&refresh_token="      + refreshToken;
			
		try {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Utils.LOGD(TAG, "请求服务器端成功");
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sBuffer = new StringBuffer();
					String result = "";
					while ((result = reader.readLine()) != null) {
						sBuffer.append(result);
					}
					reader.close();
					try {
						JSONObject jsonObject = new JSONObject(sBuffer.toString());
						Utils.LOGD(TAG, sBuffer.toString());
						String accessToken = jsonObject.getString("access_token");
						// The count is stored as received; no absolute expiry time is computed
						// here.
						int endExpiresIn = jsonObject.getInt("expires_in");
						String newRefreshToken = jsonObject.getString("refresh_token");
						String openid = jsonObject.getString("openid");
						// The value is discarded, but a missing "scope" key still throws
						// JSONException and turns the whole response into a null result.
						jsonObject.getString("scope");
						info = new ThirdLoginInfoUtils.ThirdLoginInfo(openid,accessToken,newRefreshToken,endExpiresIn,1);
						
						// Saved before returning so that the next auto login reads the rotated
						// refresh token, not the one just used.
						ThirdLoginInfoUtils.writeAccessToken(context,info);
						return info;
					} catch (JSONException e) {
						Utils.LOGD(TAG, "请求服务器端失败");
						return info;
					}
				} else {
					Utils.LOGD(TAG, "请求服务器端失败");
					return info;
				}
	
			} catch (IOException e) {
				e.printStackTrace();
				return info;
			}
	}
	
	/**
	 * Chains three steps: read the stored type-1 login info, renew its token with getRefreshToken,
	 * then fetch the profile with the new token and openid. The handler gets success only if both
	 * network calls return non-null.
	 */
	public static void wxAutoLogin(Context context,TaskService.TaskHandler handler){
		mContext = context;
		TaskService.newTask(new Task(context, handler) {
			@Override
			public void run() {
				// Type 1 is the same slot that getRefreshToken writes and getWXUserInfo clears.
				ThirdLoginInfoUtils.ThirdLoginInfo info = ThirdLoginInfoUtils.readThridLoginInfo(context, 1);
				String refresh_token = info.RefreshToken;
				ThirdLoginInfoUtils.ThirdLoginInfo newInfo = getRefreshToken(context,refresh_token);
				if(newInfo == null){
					handler.sendEmptyFailedMessage();
				}
				else{
					String newAcessToken = newInfo.AccessToken;
					String openId = newInfo.Uid;
					WXUserInfo wxUserInfo = getWXUserInfo(context,newAcessToken,openId);
					if(wxUserInfo == null){
						handler.sendEmptyFailedMessage();
						return;
					}
					else{
						Utils.LOGD(TAG, wxUserInfo.unionid);
						Utils.LOGD(TAG, wxUserInfo.city);
						Utils.LOGD(TAG, wxUserInfo.headimgurl);
						// Emoji are stripped from the nickname before it is logged and stored.
						String name = StringHelper.FilterEmoji(wxUserInfo.nickname);
						Utils.LOGD(TAG, name);
						Utils.LOGD(TAG, "" + wxUserInfo.sex);
						// The int sex is stored as its decimal text, for example 1 becomes "1".
						UserInfoUtils.setsUserGender(context, "" + wxUserInfo.sex);
						UserInfoUtils.setsUserIconImg(context, wxUserInfo.headimgurl);
						UserInfoUtils.setNickName(context, name);
						handler.sendSucessMessage(null);
						return;
					}
				}
				
			}
		});
	}
	
	/**
	 * Returns null on any exception or when any of the seven keys is missing; a non-200 status
	 * also returns null through the untouched info variable. Only the JSON failure clears the
	 * stored type-1 login info, so the next wxAutoLogin has no stored refresh token to renew.
	 */
	public static WXUserInfo getWXUserInfo(Context context ,String accessToken,String openId){
		mContext = context;
		WXUserInfo info = null;
		String url = WEIXIN_API_GET_USER_INFO_HEAD
                + "access_token="	+ accessToken
                + "&openid="	    + openId;
		try {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Utils.LOGD(TAG, "请求服务器端成功");
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sBuffer = new StringBuffer();
					String result = "";
					while ((result = reader.readLine()) != null) {
						sBuffer.append(result);
					}
					reader.close();
					try {
						JSONObject jsonObject = new JSONObject(sBuffer.toString());
						info = new WXUserInfo();
						info.unionid = jsonObject.getString("unionid");
						info.nickname = jsonObject.getString("nickname");
						info.sex = jsonObject.getInt("sex");
						info.province = jsonObject.getString("province");
						info.city = jsonObject.getString("city");
						info.country = jsonObject.getString("country");
						info.headimgurl = jsonObject.getString("headimgurl");
						return info;
					} catch (JSONException e) {
						Utils.LOGW(TAG, "获得微信用户信息失败，可能token失效！");
						ThirdLoginInfoUtils.clear(context, 1);
						return null;
					}
					
					
				} else {
					Utils.LOGE(TAG, "请求服务器端失败");
					return info;
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				Utils.LOGE(TAG, "请求服务器端失败");
				return null;
			}
	}
	
	/**
	 * Overwritten on every sendAuthReq call, so it holds the isBind value of the latest request.
	 */
	public static boolean IsBind = false;
	/**
	 * Created lazily by getApi and set back to null when the check fails, so the next call builds
	 * a fresh instance.
	 */
	private static IWXAPI mWeixinAPI = null;


	/**
	 * Asks WeChat for an authorization with the snsapi_userinfo scope and fixed state and
	 * transaction values. When getApi returns null, no request is sent, and the failure has
	 * already been broadcast through the static handler.
	 */
	public static void sendAuthReq(Context context,boolean isBind){
		mContext = context;
		IsBind = isBind;
		IWXAPI api = getApi(context);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_login";
		req.transaction = "wechat_login";
		if (api != null) {
			api.sendReq(req);
		}
		System.out.println("sendAuthReq OK!");
	}


	/**
	 * Only the failure path is overridden. It broadcasts errCode -4 and a localized message to
	 * receivers registered for the TAG action, using whichever context was stored last.
	 */
	private static TaskService.TaskHandler handler = new TaskService.TaskHandler() {

		@Override
		public void onTaskFailed(Message msg) {
			Intent intent = new Intent(TAG);
			intent.putExtra("errCode", -4);
			intent.putExtra("msg", mContext.getResources().getString(R.string.str_order_confirm_wx_not_install_api_not_support_value));
			mContext.sendBroadcast(intent);
		}
	};

	public IWXAPI sWXapi;

	/**
	 * 微信Api
	 *
	 * @param context
	 * @return
	 */
	public static IWXAPI getApi(Context context) {
		mContext = context;
		IWXAPI api = null;
		// The instance is created only once, but registerApp runs again on every call that passes
		// the installed-and-supported check.
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(context, AppKeyManager.getWXAppID(context), false);
		}

		// Returns null unless WeChat is installed and supports the API. In that case the failure
		// is reported through the static handler and the cache is dropped.
		if (mWeixinAPI.isWXAppInstalled() && mWeixinAPI.isWXAppSupportAPI()) {
			if (mWeixinAPI != null) {
				mWeixinAPI.registerApp(AppKeyManager.getWXAppID(context));
			}
			api = mWeixinAPI;
		} else {
			handler.sendEmptyFailedMessage();
			mWeixinAPI = null;
		}

		return api;
	}

	//微信分享图片
	public static void wechatShareImage(Context context, TaskService.TaskHandler handler, String screenPath, int nWechatPlatform) {
		mContext = context;
		// If the path names no existing file, the method returns without sending anything or
		// notifying the handler.
		if (isEffectivePicUrl(screenPath)) {
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(screenPath);
			WXMediaMessage msgWachat = new WXMediaMessage();
			msgWachat.mediaObject = imgObj;

			// The full image is decoded, scaled to 60x60 for the thumbnail, and the source bitmap
			// is recycled once the scaled copy exists.
			Bitmap bmp = BitmapFactory.decodeFile(screenPath);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 60, 60, true);
			bmp.recycle();
			msgWachat.thumbData = Utils.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msgWachat;
			// 1 selects a chat session and 2 the timeline; any other value leaves scene at the
			// SendMessageToWX.Req default.
			switch (nWechatPlatform) {
				case 1://好友
					req.scene = SendMessageToWX.Req.WXSceneSession;
					break;
				case 2://朋友圈
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					break;
			}

			IWXAPI api = getApi(context);
			if (api != null) {
				api.sendReq(req);
			}
		}
	}

	/**
	 * 微信分享h5url
	 *
	 */
	public static void shareWebpage(final Context context, final TaskService.TaskHandler handler, final String title, final String desc, final String target_url, final String screenPath, final int nWechatPlatform) {
		mContext = context;
		// The Task is built without the handler, so the caller is not told whether the share was
		// sent.
		TaskService.newTask(new Task(context) {
			@Override
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = target_url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = desc;

				Bitmap bmp = null;
				// screenPath may be a local file or a network address. A file that exists is
				// decoded from disk; anything else is fetched through Img2Base64.getNetImg2BitMap.
				if (FileSizeUtil.isFileExist(screenPath)) {
					bmp = BitmapFactory.decodeFile(screenPath);
				} else {
					bmp = Img2Base64.getNetImg2BitMap(screenPath);
				}

				// Same 60x60 thumbnail step as in wechatShareImage; the source bitmap is recycled
				// after scaling.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 60, 60, true);
				bmp.recycle();
				msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				switch (nWechatPlatform) {
					case 1://好友
						req.scene = SendMessageToWX.Req.WXSceneSession;
						break;
					case 2://朋友圈
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						break;
				}
				IWXAPI api = getApi(context);
				if (api != null) {
					api.sendReq(req);
				}
			}
		});
	}

	/**
	 * 是否有效图片URL
	 *
	 * @param screenPath
	 * @return
	 */
	private static boolean isEffectivePicUrl(String screenPath) {
		// Checks only that a local file exists at the path, so a network address gives false.
		File file = new File(screenPath);
		return file.exists();
	}

	public static String buildTransaction(final String type) {
		// Appends the current milliseconds to the type, so "img" at 12345 ms gives "img12345". A
		// null type yields just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
