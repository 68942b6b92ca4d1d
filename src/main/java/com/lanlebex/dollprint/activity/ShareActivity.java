/*
 * Shows a share sheet that sends a saved screenshot, or a link, to one of several social
 * platforms. The launch intent's extras choose the layout (full-screen preview or dialog), the
 * content type, and whether a target link is supplied. Each platform button puts the right helper
 * into thirdPlatformProxy and logs an analytics event outside debug builds. It then either shares
 * the link with a channel tag added, or uploads the file first and shares the returned URL from
 * mTaskHandlerUpLoad. Results from the helpers, the WeChat broadcast and the Weibo callbacks all
 * reach receiveShareHandler, which records the outcome, shows a toast and closes the screen.
 */
package com.lanlebex.dollprint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.galdarix.dollprint.R;
import com.galdarix.dollprint.wxapi.WXUtils;
import com.lanlebex.dollprint.interfaces.ThirdPlatformProxy;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.QQPlatformUtils;
import com.lanlebex.dollprint.utils.QiniuManager;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.WBPlatformUtils;
import com.lanlebex.dollprint.utils.WeiChatPlatformUtils;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WbShareCallback so the Weibo SDK can report its result through the three onWbShare
 * methods after onNewIntent hands it the result intent.
 */
public class ShareActivity extends BaseActivity implements WbShareCallback{

	/**
	 * Set from the "dismissAnition" extra: true picks the full-screen theme and shows the picture
	 * preview; false picks the dialog theme with a tap-outside area that closes the screen.
	 */
	private boolean dismissAnition = false;
	/**
	 * When true, listeners share targetURL directly after checkBonusUrl tags it; when false,
	 * picture content is uploaded first and the uploaded URL is shared.
	 */
	private boolean haveTargetURL;
	private String title;
	private String deco;
	private String videoPath;
	/**
	 * Decoded only in preview mode and passed to Utils.recyleBitmap in onDestroy.
	 */
	private Bitmap mShowBitmap;
	/**
	 * getData overwrites this with TYPE_NONE when the "type" extra is missing; only TYPE_PIC sends
	 * a share through the upload path.
	 */
	private int mType = TYPE_PIC;

	public static final int THUMB_SIZE = 60;

	/**
	 * Wraps one platform helper at a time; listeners replace it when the current helper belongs to
	 * another platform, so the upload callback shares with whichever helper the last tapped button
	 * installed.
	 */
	private ThirdPlatformProxy thirdPlatformProxy;

	/**
	 * Static, so the last share outcome written by receiveShareHandler can still be read after
	 * this activity has finished.
	 */
	public static boolean SHARE_SUCCESS = false;

	/**
	 * Cleared in onStop; onResume finishes the activity when it is null, so a screen that was
	 * stopped closes on return.
	 */
	private Intent intent;
	private String targetURL;
	private String screenPath;

	public static final int TYPE_PIC = 34;// type 图片
	public static final int TYPE_MOVIE = 51;// type 视频
	public static final int TYPE_NONE = 68;// 错误的type

	// 分享渠道代码
	private final String weChat = "wechat";
	private final String weiBo = "weibo";
	private final String QQ = "qq";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
		if (dismissAnition) {
			setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		} else {
			setTheme(R.style.MyDialogStyleTop2);
		}
		setContentView(R.layout.act_share_dialog);
		getData();
		init();
		thirdPlatformProxy = new ThirdPlatformProxy(new WBPlatformUtils(mActivity, receiveShareHandler));
	}

	/**
	 * Copies the launch extras into fields; missing strings become null, missing booleans false,
	 * and a missing type becomes TYPE_NONE.
	 */
	private void getData() {
		intent = getIntent();

		if ((null == intent)) {
			finish();
		}
		screenPath = intent.getStringExtra("screenPath");
		Utils.LOGE(TAG,"screenPath========" + screenPath);
		videoPath = intent.getStringExtra("videoPath");
		Utils.LOGE(TAG,"videoPath========" + videoPath);
		haveTargetURL = intent.getBooleanExtra("haveTargetURL", false);
		targetURL = intent.getStringExtra("targetURL");
		title = intent.getStringExtra("title");
		deco = intent.getStringExtra("deco");
		dismissAnition = intent.getBooleanExtra("dismissAnition", false);
		mType = intent.getIntExtra("type", TYPE_NONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.LOGD(TAG, "onresume  + (null == intent) = "+(null == intent));
		if ((null == intent)) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		intent = null;

	}

	/**
	 * Sizes everything from the screen height; for a 1920 px screen the icons are 142 px (1920 *
	 * 0.074), the bottom bar 288 px and the preview 791 x 1194 px with a 119 px top margin.
	 */
	private void init() {
		int sreenHeight = Common.getScreenHeight(this);
		int iconWith = (int)(sreenHeight * 0.074);
		// icon 下面字体的大小
		int textsize = Utils.px2dip(this, iconWith/4);

		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.share_lin);
		ViewGroup.LayoutParams param = bottomLayout.getLayoutParams();
		param.height = (int)(sreenHeight * 0.15);
		bottomLayout.setLayoutParams(param);
		
		
		// 编页面消失逻辑
		View view_dismiss = findViewById(R.id.view_dismiss_area_id);
		view_dismiss.setOnClickListener(otherListener);

		RelativeLayout noAnimationLayout = (RelativeLayout) findViewById(R.id.rl_has_show_pic);
		ImageView mIvBack = (ImageView) findViewById(R.id.iv_back_id);
		mIvBack.setOnClickListener(otherListener);
		ImageView mIvShowPic = (ImageView) findViewById(R.id.iv_show_pic);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvShowPic.getLayoutParams();
		params.width = (int)(sreenHeight * 0.412);
		params.height = (int)(sreenHeight * 0.622);
		params.topMargin = (int)(sreenHeight * 0.062);
		mIvShowPic.setLayoutParams(params);

		TextView hasSave = (TextView) findViewById(R.id.tv_has_save);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) hasSave.getLayoutParams();
		// Centres the label in the band left over when the top bar height is subtracted from 13%
		// of the screen height.
		params1.topMargin = (int)((sreenHeight * 0.13 - getResources().getDimensionPixelOffset(R.dimen.dim_topbar_height_value)) / 2);
		hasSave.setLayoutParams(params1);
		// 图片保存的字体的大小
		hasSave.setTextSize(Utils.px2dip(this, sreenHeight * 0.027f));

		// Only the preview mode decodes the screenshot; the dialog mode shows the tap-outside area
		// instead.
		if (dismissAnition) {
			view_dismiss.setVisibility(View.GONE);
			noAnimationLayout.setVisibility(View.VISIBLE);
			mShowBitmap = Utils.safeCreateBitmap(this, screenPath);
			mIvShowPic.setImageBitmap(mShowBitmap);
		} else {
			view_dismiss.setVisibility(View.VISIBLE);
			noAnimationLayout.setVisibility(View.GONE);
		}

		// Any version other than "2" sets up the QQ, QZone, WeChat, Moments and Weibo buttons;
		// version "2" sets up only Facebook.
		if (!CommonVariable.sCurrentVersion.equals("2")) {
			ImageView QQ = (ImageView) findViewById(R.id.QQ);
			param = QQ.getLayoutParams();
			param.width = iconWith;
			param.height = iconWith;
			QQ.setLayoutParams(param);
			TextView tvqq = (TextView) findViewById(R.id.tv_qq);
			tvqq.setTextSize(textsize);
			QQ.setOnClickListener(listenerQQ);

			ImageView QZone = (ImageView) findViewById(R.id.QZone);
			param = QZone.getLayoutParams();
			param.width = iconWith;
			param.height = iconWith;
			QZone.setLayoutParams(param);
			TextView tvqzon = (TextView) findViewById(R.id.tv_qzon);
			tvqzon.setTextSize(textsize);
			QZone.setOnClickListener(listenerQZone);

			ImageView wechat = (ImageView) findViewById(R.id.wechat);
			param = wechat.getLayoutParams();
			param.width = iconWith;
			param.height = iconWith;
			wechat.setLayoutParams(param);
			TextView tvwechat = (TextView) findViewById(R.id.tv_wechat);
			tvwechat.setTextSize(textsize);
			wechat.setOnClickListener(listenerwechat);

			ImageView wechatmoments = (ImageView) findViewById(R.id.wechatmoments);
			param = wechatmoments.getLayoutParams();
			param.width = iconWith;
			param.height = iconWith;
			wechatmoments.setLayoutParams(param);
			TextView tvWechatmoments = (TextView) findViewById(R.id.tv_wechatmoments);
			tvWechatmoments.setTextSize(textsize);
			wechatmoments.setOnClickListener(listenerwechatmoments);

			ImageView weibo_pic = (ImageView) findViewById(R.id.weibo_pic_id);
			param = weibo_pic.getLayoutParams();
			param.width = iconWith;
			param.height = iconWith;
			weibo_pic.setLayoutParams(param);
			TextView tvWeibo_pic = (TextView) findViewById(R.id.tv_weibo);
			tvWeibo_pic.setTextSize(textsize);
			weibo_pic.setOnClickListener(listener_weibo_pic);
		}
		if(CommonVariable.sCurrentVersion.equals("2")){
			ImageView Facebook=(ImageView)findViewById(R.id.Facebook);
			param = Facebook.getLayoutParams();
			param.width = iconWith;
			param.height = iconWith;
			Facebook.setLayoutParams(param);
			TextView tvFacebook = (TextView)findViewById(R.id.tv_facebook);
			tvFacebook.setTextSize(textsize);
			Facebook.setOnClickListener(listenerFacebook);
			// The callback manager exists only in version "2", which is why onActivityResult
			// checks the same condition before using it.
			callbackManager=CallbackManager.Factory.create();
			shareDialog=new ShareDialog(this);
		}
	}

	/**
	 * The back icon and the outside area both close the screen, first dismissing any wheel dialog
	 * left by a pending upload.
	 */
	View.OnClickListener otherListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back_id:
			case R.id.view_dismiss_area_id:
				Common.dismissWheelDialog();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing when offline. With a link, it tags the link with "weibo" and shares it; for a
	 * picture without a link it uploads and returns, and sharing happens in mTaskHandlerUpLoad;
	 * otherwise it shares screenPath with the current targetURL.
	 */
	View.OnClickListener listener_weibo_pic = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Common.isNetworkConnected(mContext)) {
				if (null == thirdPlatformProxy
						|| !thirdPlatformProxy.isWBPlatformUtils()) {
					thirdPlatformProxy = new ThirdPlatformProxy(
							new WBPlatformUtils(mActivity, receiveShareHandler));
				}
				if(!Utils.DEBUG){
					//友盟分享统计
					MobclickAgent.onEvent(ShareActivity.this, "WeiboShare");
					MobclickAgent.onEventValue(getApplicationContext(), "WeiboShare", null, 1);
				}
				if (haveTargetURL) {
					targetURL = checkBonusUrl(weiBo);
				} else if(mType == TYPE_PIC){
					uplodVideo(screenPath);
					return;
				}
				thirdPlatformProxy.share(screenPath, title, deco,
						targetURL);
			}
		}
	};

	View.OnClickListener listenerQQ = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Common.isNetworkConnected(mContext)) {
				// The helper is replaced unless it is already a QQ helper in QQ-share mode, so a
				// QZone-mode helper left by the other button is swapped out.
				if (null == thirdPlatformProxy
						|| !thirdPlatformProxy.isQQPlatformUtils()
						|| !thirdPlatformProxy.getQQPlatformUtils().isQQPlatformShare()) {
					thirdPlatformProxy = new ThirdPlatformProxy(
							new QQPlatformUtils(mActivity, receiveShareHandler));
				}
				if(!Utils.DEBUG){
					//友盟分享统计
					MobclickAgent.onEvent(ShareActivity.this, "QQShare");
					MobclickAgent.onEventValue(getApplicationContext(), "QQShare", null, 1);

				}
				if (haveTargetURL) {
					targetURL = checkBonusUrl(QQ);
				} else if(mType == TYPE_PIC){
					uplodVideo(screenPath);
					return;
				}

				thirdPlatformProxy.share(screenPath, title, deco,
						targetURL);
			}
		}
	};

	/**
	 * Builds the QQ helper with false and replaces a helper in QQ-share mode. Unlike the other
	 * buttons, it shares nothing when there is no link and the type is not a picture.
	 */
	View.OnClickListener listenerQZone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Common.isNetworkConnected(mContext)) {
				if (null == thirdPlatformProxy
						|| !thirdPlatformProxy.isQQPlatformUtils()
						|| thirdPlatformProxy.getQQPlatformUtils().isQQPlatformShare()) {
					thirdPlatformProxy = new ThirdPlatformProxy(
							new QQPlatformUtils(mActivity, receiveShareHandler,
									false));
				}
				if(!Utils.DEBUG){
					//友盟分享统计
					MobclickAgent.onEvent(ShareActivity.this, "QZoneShare");
					MobclickAgent.onEventValue(getApplicationContext(), "QZoneShare", null, 1);
				}
				if (haveTargetURL) {
					targetURL = checkBonusUrl(QQ);
					thirdPlatformProxy.share(screenPath, title,
							deco, targetURL);
				}else if(mType == TYPE_PIC){
					uplodVideo(screenPath);
				}

				}
			}
	};

	private boolean isWxShare = false;

	View.OnClickListener listenerwechat = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Common.isNetworkConnected(mContext)) {
				// The receiver is registered on each tap, and isWxShare tells onDestroy to
				// unregister it.
				IntentFilter filter = new IntentFilter(WXUtils.TAG);
				registerReceiver(mWXReceiver, filter);
				isWxShare = true;
				// The WeChat helper is built with true and the Moments helper with false; a helper of
				// the other kind is replaced.
				if (null == thirdPlatformProxy
						|| !thirdPlatformProxy.isWeiChatPlatformUtils()
						|| !thirdPlatformProxy.getWeiChatPlatformUtils().isWeiChat()) {
					thirdPlatformProxy = new ThirdPlatformProxy(
							new WeiChatPlatformUtils(mActivity,
									receiveShareHandler, true));
				}
				if(!Utils.DEBUG){
					//友盟分享统计
					MobclickAgent.onEvent(ShareActivity.this, "wecharShare");
					MobclickAgent.onEventValue(getApplicationContext(), "wecharShare", null, 1);
				}

				if (haveTargetURL) {
					targetURL = checkBonusUrl(weChat);
				} else if(mType == TYPE_PIC){
					uplodVideo(screenPath);
					return;
				}
				
				thirdPlatformProxy.share(screenPath, title, deco, targetURL);
			}
		}
	};

	View.OnClickListener listenerwechatmoments = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Common.isNetworkConnected(mContext)) {
				// Same flow as the WeChat button, but it requires the helper built with false, so
				// the two buttons swap helpers when used one after the other.
				isWxShare = true;
				IntentFilter filter = new IntentFilter(WXUtils.TAG);
				registerReceiver(mWXReceiver, filter);

				if (null == thirdPlatformProxy
						|| !thirdPlatformProxy.isWeiChatPlatformUtils()
						|| thirdPlatformProxy.getWeiChatPlatformUtils().isWeiChat()) {
					thirdPlatformProxy = new ThirdPlatformProxy(
							new WeiChatPlatformUtils(mActivity,
									receiveShareHandler, false));
				}
				if(!Utils.DEBUG){
					//友盟分享统计
					MobclickAgent.onEvent(ShareActivity.this, "wechatmomentsshare");
					MobclickAgent.onEventValue(getApplicationContext(), "wechatmomentsshare", null, 1);
				}
				if (haveTargetURL) {
					targetURL = checkBonusUrl(weChat);
				} else if(mType == TYPE_PIC){
					uplodVideo(screenPath);
					return;
				}
				thirdPlatformProxy.share(screenPath, title, deco, targetURL);
			}
		}
	};
	
	View.OnClickListener listenerFacebook = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (Common.isNetworkConnected(mContext)) {
				if(!Utils.DEBUG){
					//友盟分享统计
					MobclickAgent.onEvent(ShareActivity.this, "FacebookShare");
					MobclickAgent.onEventValue(getApplicationContext(), "FacebookShare", null, 1);
				}
				// Decodes the screenshot, wraps it as a single captioned photo in media content
				// and lets the SDK pick the dialog mode; if the dialog cannot show, a toast is
				// shown for 2000 ms.
				Bitmap bmp= BitmapFactory.decodeFile(screenPath);
				final SharePhoto content =new SharePhoto.Builder().setBitmap(bmp).setCaption("3Doll").build();
			    if(ShareDialog.canShow(ShareContent.class)){
				    final ShareContent shareContent = new ShareMediaContent.Builder()
			                .addMedium(content)
			                .build();
				shareDialog.show(shareContent,ShareDialog.Mode.AUTOMATIC);
			    }else{
			    	 ToastUtil.showToast(ShareActivity.this,R.string.str_order_confirm_FB_not_install_api_not_support_value, 2000);
			    }
			}
		}
	};

	/**
	 * Both outcomes finish the activity; the toast is skipped when the message text is empty.
	 */
	TaskService.TaskHandler receiveShareHandler = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			SHARE_SUCCESS = true;
			if (!TextUtils.isEmpty(msg.obj.toString())) {
				ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
			}
			finish();
		}

		@Override
		public void onTaskFailed(Message msg) {
			SHARE_SUCCESS = false;
			if (!TextUtils.isEmpty(msg.obj.toString())) {
				ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
			}
			finish();
		}
	};

	BroadcastReceiver mWXReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing code reads as -99; codes other than the three listed are ignored and leave
			// the screen open.
			int errCode = intent.getIntExtra("errCode", -99);
			String msg = intent.getStringExtra("msg");
			switch (errCode) {
			case 0:// 成功
				receiveShareHandler.sendSucessMessage(msg);
				break;
			case -2:// 用户取消
			case -4:// 认证被拒绝
				receiveShareHandler.sendFailedMessage(msg);
				break;
			}
		}
	};
	CallbackManager callbackManager;
	ShareDialog shareDialog;

	// ///////////////////////////////////////////上传视频的逻辑处理------------------------------------------------------
	private TaskService.TaskHandler mTaskHandlerUpLoad = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			switch (msg.arg1) {
			case 4661:// 七牛上传完成
				Common.dismissWheelDialog();
				QiniuManager.QiniuUploadCommplete qiniuUploadCommplete = (QiniuManager.QiniuUploadCommplete) msg.obj;
				JSONObject jsonObject = qiniuUploadCommplete.getResponse();
				try {
					String image_url = jsonObject.getString("url");
					Utils.LOGE(TAG,"jsonObject = " + jsonObject.toString());
					thirdPlatformProxy.share(screenPath, "专为自拍症患者定制的APP,药可以停,自拍不能停.", "人类进化史上“醉”吊APP，只为专注自拍的你",
							image_url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;

			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			if (msg.obj != null) {
				ToastUtil.showToast(mActivity, msg.obj.toString());
			}
			Common.dismissWheelDialog();

		}
	};

	/**
	 * Shows the wheel dialog, which either upload callback dismisses, and uploads with the user's
	 * token; the upload type is 4 for TYPE_MOVIE and 3 for anything else.
	 */
	private void uplodVideo(final String uploadPath) {
		int uploadType = 3;
		if(this.mType == TYPE_MOVIE){
			uploadType = 4; 
		}
		Common.showWheelDialog(ShareActivity.this);
		// 开始传递过去
		QiniuManager.getInstance().uploadCommon(mActivity, mTaskHandlerUpLoad, UserInfoUtils.getsUserToken(mActivity), uploadType, uploadPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when a WeChat button registered the receiver, since unregistering an
		// unknown receiver throws.
		if (isWxShare) {
			unregisterReceiver(mWXReceiver);
		}
		
		Utils.recyleBitmap(mShowBitmap);
	}

	@Override
	public void onWbShareSuccess() {
		Utils.LOGE(TAG,"微博分享成功。");
		receiveShareHandler.sendSucessMessage("微博分享成功。");
	}

	@Override
	public void onWbShareCancel() {
		Utils.LOGE(TAG,"微博分享取消。");
		receiveShareHandler.sendFailedMessage("微博分享取消。");

	}

	@Override
	public void onWbShareFail() {
		Utils.LOGE(TAG,"微博分享失败。");
		receiveShareHandler.sendFailedMessage("微博分享失败。");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Utils.LOGE(TAG,"发送微博请求结果！" + intent.toString());
		if(thirdPlatformProxy.isWBPlatformUtils()){
			thirdPlatformProxy.getWBPlatformUtils().mWeiboShareAPI
			.doResultIntent(intent, this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CommonVariable.sCurrentVersion.equals("2")) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Changes only links containing "bonus.do" and also stores the result in targetURL; for
	 * example, "bonus.do" with "weibo" becomes "bonus.do?share_channel=weibo", and "bonus.do?id=5"
	 * becomes "bonus.do?id=5&share_channel=weibo".
	 */
	private String checkBonusUrl(String targetChannelCode) {
		if (targetURL.contains("bonus.do")) {
			if (!targetURL.contains("?")) {
				targetURL += "?share_channel=" + targetChannelCode;
			} else {
				targetURL += "&share_channel=" + targetChannelCode;
			}
		}

		return targetURL;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
