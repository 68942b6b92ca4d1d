/*
 * Shows a web page inside a pull-to-refresh WebView. The page URL comes from the launching intent
 * and gets a type flag and, when the user is logged in, the user token. Share settings (allow
 * flag, title, description, image) are read from that URL's query. The share button, or a page
 * script calling the "AndroidWebView" bridge, opens ShareActivity with a bundle of screenPath,
 * title, deco and targetURL. Later, if ShareActivity.SHARE_SUCCESS is set and a token or valid
 * phone number was present, onResume asks the server for a share bonus and toasts its reply.
 */
package com.lanlebex.dollprint.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.fregment.HomePageFragment;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.ActionOperaUtils;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.Img2Base64;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.UrlTools;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.pullrefresh.PullToRefreshWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOwnWebActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mBackImg;
	private RelativeLayout mShareImg;
	private WebView mWeb;
	/**
	 * Kept as a field so onPageFinished can lift the network image block set up in initWebview.
	 */
	WebSettings settings;

	/**
	 * Final page URL with the type flag and token; the phone handler sends it as targetURL and
	 * getShareBag sends it as the action parameter.
	 */
	private String mWebUrl;

	/** webView下拉刷新相关变量 **/
	PullToRefreshWebView mPullRefreshWebView;

	/**
	 * Set only by dealUrlParams; it decides whether onResume shows the share button and whether
	 * doShareAct opens ShareActivity.
	 */
	private boolean isAllowShare = false;

	private String mScreenPath = ""; // 分享图片地址
	private String mTitle = ""; // 分享标题
	private String mDeco = ""; // 分享详细描述
	/**
	 * Raw intent URL, taken before the type flag and token are appended, so shared links carry
	 * neither.
	 */
	private String mTargetUrl = ""; // 分享目标网址

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_app_web);

		mBackImg = (RelativeLayout) findViewById(R.id.backImg_id);
		mBackImg.setOnClickListener(this);
		mShareImg = (RelativeLayout) findViewById(R.id.shareImg_id);
		mShareImg.setOnClickListener(this);

		if (getIntent().getExtras() != null) {
			mWebUrl = getIntent().getExtras().getString("webUrl");
			// Runs on the untouched intent URL, so mTargetUrl keeps the original query.
			dealUrlParams(mWebUrl);

			// Example: "a.html" becomes "a.html?3dtype=1" and "a.html?x=1" becomes
			// "a.html?x=1&3dtype=1"; either way a '?' now exists, so the token below is joined
			// with '&'.
			if (!mWebUrl.contains("?"))
				mWebUrl = mWebUrl + "?3dtype=1";
			else
				mWebUrl = mWebUrl + "&3dtype=1";

			if (UserInfoUtils.isUserAlreadyLogin(getApplicationContext())) {
				mWebUrl = mWebUrl
						+ "&token="
						+ UserInfoUtils.getsUserToken(getApplicationContext());
			} else {
				Utils.LOGE(TAG, "用户未登陆");
			}

		} else {
			// Without extras, dealUrlParams never runs, so sharing stays disabled while the error
			// page loads.
			mWebUrl = CommonVariable.ERRORURL;
		}

		Utils.LOGE(TAG, mWebUrl);
		initWebview();

	}

	/**
	 * 从url参数中获取分享相关的字段
	 * 
	 * @param paramsUrl
	 */
	public void dealUrlParams(String paramsUrl) {
		Map<String, String> params = UrlTools.getUrlParamMap(paramsUrl);
		Utils.LOGE(TAG, "## paramsUrl = " + paramsUrl);
		mTargetUrl = paramsUrl;
		if (params != null) {

			// The lookup key is the lowercase "isallowshare"; only the value "1" enables sharing,
			// and any other value or no value turns it off.
			String mAllowShare = params.get("isAllowShare".toLowerCase());
			if (mAllowShare != null && mAllowShare.equals("1")) {
				isAllowShare = true;
			} else {
				isAllowShare = false;
			}

			// Each share field is overwritten only by a non-empty parameter; otherwise it stays ""
			// until doShareAct fills in a default.
			String decoStr = params.get("deco");
			if (!StringHelper.isEmpty(decoStr)) {
				mDeco = decoStr;
			}

			String mTittleStr = params.get("title");
			if (!StringHelper.isEmpty(mTittleStr)) {
				mTitle = mTittleStr;
			}

			String mImageStr = params.get("image");
			if (!StringHelper.isEmpty(mImageStr)) {
				mScreenPath = mImageStr;
			}
		}
	}

	@SuppressLint("JavascriptInterface")
	private void initWebview() {
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.web_id);
		// The inner WebView of the pull-to-refresh wrapper; all settings, clients and the bridge
		// are applied to it.
		mWeb = mPullRefreshWebView.getRefreshableView();
		settings = mWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images stay blocked while a page loads and are unblocked in onPageFinished.
		settings.setBlockNetworkImage(true);
		// 设置WebView的缓存模式
		if (NetUtils.isConnected(getApplicationContext())) {
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 设置可自由缩放网页
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		mWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		mWeb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 站外网页交给浏览器打开
				if (!UrlTools.isAppPage(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				mWeb.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// The loading wheel opens on every page start; onPageFinished or isFinish closes
				// it.
				Common.showWheelDialog(AppOwnWebActivity.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				settings.setBlockNetworkImage(false);
				Common.dismissWheelDialog();
				// 加载完毕后 再 显示 页面 提升用户体验
				mBackImg.setVisibility(View.VISIBLE);

				// Ends the pull-to-refresh animation started by the user's pull.
				mPullRefreshWebView.onRefreshComplete();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Any load error replaces the current page with the error URL.
				mWeb.loadUrl(CommonVariable.ERRORURL);
			}
		});

		if (Common.isNetworkConnected(this)) {
			// When sCurrentVersion is "1", the remote URL loads as built. Otherwise, URLs
			// containing happy.html, photo.html or strategy.do map to bundled asset pages by
			// substring match, and other URLs load unchanged.
			if (CommonVariable.sCurrentVersion.equals(("1"))) {
				// 拼接url后的地址(加载简体的网页)
				mWeb.loadUrl(mWebUrl);
			} else {
				// 只有环境变量中配置国机获取本地.在这里改变URL
				if (mWebUrl.contains("happy.html")) {
					mWeb.loadUrl("file:///android_asset/infomationPage/happy.html");
				} else if (mWebUrl.contains("photo.html")) {
					mWeb.loadUrl("file:///android_asset/infomationPage/photo.html");
				} else if (mWebUrl.contains("strategy.do")) {
					mWeb.loadUrl("file:///android_asset/infomationPage/help.html");
				} else {
					mWeb.loadUrl(mWebUrl);
				}
			}
		} else {
			mWeb.loadUrl(CommonVariable.ERRORURL);
		}

		// Page scripts reach the JsInterface methods under the name AndroidWebView.
		mWeb.addJavascriptInterface(new JsInterface(), "AndroidWebView");
	}

	private void doShareAct() {
		if (isAllowShare) {
			String token = UserInfoUtils
					.getsUserToken(getApplicationContext());
			if (TextUtils.isEmpty(token)) {
				// Remembers whether a token was present, so checkShareView requests the bonus
				// after the user returns from ShareActivity.
				isShareGetBag = false;
			} else {
				isShareGetBag = true;
			}

			// The shared link is mTargetUrl cut by StringHelper.getSubStringLeft at the
			// "&isAllowShare" marker.
			String mUrlTemp = StringHelper.getSubStringLeft(mTargetUrl,
					"&isAllowShare", false);
			// Defaults are written back into the fields, so later shares from this screen reuse
			// them.
			if (TextUtils.isEmpty(mScreenPath))
				mScreenPath = Sdcard3DprintUtil.getAppHomePath() + "bonus.jpg";
			if (TextUtils.isEmpty(mDeco))
				mDeco = "点击领取最高大上的3D打印产品红包，多多优惠，真正接近3D打印产品。";
			if (TextUtils.isEmpty(mTitle))
				mTitle = "逗偶-3D打印红包来喽~";
			Bundle bundle = new Bundle();
			bundle.putBoolean("haveTargetURL", true);
			bundle.putString("targetURL", mUrlTemp);
			bundle.putString("title", mTitle);
			bundle.putString("deco", mDeco);
			bundle.putString("screenPath", mScreenPath);
			JumpActivity(ShareActivity.class, bundle, false);

		} else {
			ToastUtil.showToast(getApplicationContext(), "分享操作请稍后再试哦,如有不便，敬请见谅！");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg_id:
			finish();
			break;
		case R.id.shareImg_id:
			doShareAct();
			break;
		}

	}

	private class JsInterface {

		/**
		 * Runs on the handler side of the shareInterface task; arg1 17 carries the prepared bundle
		 * to ShareActivity, and any failure just shows a toast.
		 */
		TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
			public void onTaskFailed(Message msg) {
				ToastUtil.showToast(AppOwnWebActivity.this, "暂时无法分享噜~");
				return;
			};

			public void onTaskOk(Message msg) {
				switch (msg.arg1) {
				case 17:
					Bundle bdl = (Bundle) msg.obj;
					Common.JumpActivity(AppOwnWebActivity.this,
							ShareActivity.class, bdl);
				}
			};

		};

		@JavascriptInterface
		public void jumpActivityNoArg(String className) {
			// The page passes a simple class name that is resolved inside the activity package; an
			// unknown name only prints a stack trace.
			String classname = "com.lanlebex.dollprint.activity." + className;
			@SuppressWarnings("rawtypes")
			Class clazz;
			try {
				clazz = Class.forName(classname);
				Common.JumpActivity(AppOwnWebActivity.this, clazz, true);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void jumpActivityByJson(String detailsJson) {
			try {
				// The JSON from the page is parsed, converted by HomePageFragment.paserActJson and
				// executed by ActionOperaUtils; malformed JSON is printed and ignored.
				ActionOperaUtils.actionOpera(AppOwnWebActivity.this,
						HomePageFragment.paserActJson(new JSONObject(
								detailsJson)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("resource")
		@JavascriptInterface
		public void shareInterface(String result) {
			// Expected format is "title,imageUrl,description,targetUrl"; only the first two parts
			// are checked before the task starts, and the task reads indexes 2 and 3 for deco and
			// targetURL.
			final String[] webInfo = result.split(",");
			if (webInfo != null && webInfo.length >= 2
					&& !ToolUtil.isEmpty(webInfo[0])
					&& !ToolUtil.isEmpty(webInfo[1])) {
				// The image download and file write run in a TaskService task named "doShare", and
				// the result goes back through mHandler.
				TaskService.newTask(new Task(AppOwnWebActivity.this, mHandler) {
					public void run() {
						Bitmap bitmap = Img2Base64
								.getNetImg2BitMap(webInfo[1]);
						String sreenPath = ImageHelper.getDirectory()
								+ "sharePic.jpg";
						File f = new File(sreenPath);
						// Deleting the old sharePic.jpg first means every share overwrites the
						// same file, written as JPEG at quality 100.
						f.delete();
						try {
							FileOutputStream fos = new FileOutputStream(f);
							bitmap.compress(Bitmap.CompressFormat.JPEG,
									100, fos);
							fos.flush();
							fos.close();
							Bundle bdl = new Bundle();
							bdl.putString("screenPath", sreenPath);
							bdl.putBoolean("haveTargetURL", true);
							bdl.putString("title", webInfo[0]);
							bdl.putString("deco", webInfo[2]);
							bdl.putString("targetURL", webInfo[3]);
							// The 17 passed here is the arg1 that onTaskOk switches on.
							mHandler.sendObjectMessage(
									Task.TASK_OK, bdl,
									17);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// File errors become a failed message, which mHandler shows as a
							// toast.
							mHandler.sendEmptyFailedMessage();
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.sendEmptyFailedMessage();
						}
					}
				}, "doShare");
			} else {
				ToastUtil.showToast(AppOwnWebActivity.this, "暂时无法分享噜~");
			}
		}
	}

	// 用户输入手机号
	private String telePhoneNumber = ""; // 输入手机号
	private boolean isShareGetBag = false; // 是否刚才分享点击了

	// 从分享页面回来以后就可以执行领取红包操作了
	private void checkShareView() {
		if (isShareGetBag && ShareActivity.SHARE_SUCCESS) {
			Utils.LOGE(TAG, "获取分享红包");
			// The static flag is cleared before the request, so one successful share triggers one
			// bonus request.
			ShareActivity.SHARE_SUCCESS = false;
			getShareBag(telePhoneNumber);
		}
	}

	/**
	 * Receives the edit dialog's text. A valid number opens ShareActivity with mWebUrl as target
	 * and arms the bonus request. An invalid number shows a toast and reopens the same dialog with
	 * this handler, so the prompt repeats for each bad entry.
	 */
	private TaskService.TaskHandler mInputPhoneHandler = new TaskService.TaskHandler() {
		public void onTaskObject(Message msg) {
			if (ToolUtil.isMobileNO(getApplicationContext(), msg.obj.toString())) {
				// 手机号正确则跳转分享页面
				Bundle bundle = new Bundle();
				bundle.putBoolean("haveTargetURL", true);
				bundle.putString("targetURL", mWebUrl);
				bundle.putString("title", mTitle);
				bundle.putString("deco", mDeco);
				bundle.putString("screenPath", mScreenPath);

				JumpActivity(ShareActivity.class, bundle, false);
				telePhoneNumber = msg.obj.toString();
				isShareGetBag = true;
			} else {
				ToastUtil.showToast(getApplicationContext(), "您输入的手机号不正确，请重新输入！");
				DialogUtil.showEditDialog(AppOwnWebActivity.this,
						"输入手机号分享可以再次得到红包哦！", mInputPhoneHandler);
				return;
			}

		};
	};

	// 每次显示都需要判断是否有分享红包操作
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, which covers returning from ShareActivity.
		if (isAllowShare) {
			mShareImg.setVisibility(View.VISIBLE);
			checkShareView();
		}
	}

	// 请求领取分享红包
	public void getShareBag(String phoneNumber) {
		// Name/value pairs for the request; action is mWebUrl, including the token when one was
		// appended.
		String[][] param = {
				{ "lang", CommonVariable.sCurrentCountry },
				{ "channel_id",
						AppUtils.getChannelCode(getApplicationContext()) },
				{ "dev_info_id",
						UserInfoUtils
								.getsReg_Dev_Id(getApplicationContext()) },
				{ "phone", phoneNumber },
				{ "action", mWebUrl },
				{ "token",
						UserInfoUtils.getsUserToken(getApplicationContext()) } };
		// The server's answer arrives in getShareBagHandler.
		TaskService.newTask(new ConnectServerTask(getApplicationContext(),
				getShareBagHandler, CommonVariable.AppServcice.getShareBonus,
				param));
	}

	private TaskService.TaskHandler getShareBagHandler = new TaskService.TaskHandler() {
		public void onTaskOk(Message msg) {
			JSONObject jsonObject = (JSONObject) msg.obj;
			try {
				// The server's "msg" field is toasted; if it is missing, the JSONException is
				// printed and no toast appears.
				String jsonMsg = jsonObject.getString("msg").toString().trim();
				ToastUtil.showToast(getApplicationContext(), jsonMsg);
				Utils.LOGE(TAG, "jsonObject = " + jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};

		public void onTaskFailed(Message msg) {
			// On failure the message object's text is shown directly.
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		};

	};

	/**
	 * 判断finish()之前是否需要做额外的操作
	 * 
	 * @return
	 */
	private boolean isFinish() {
		// Returns false when it had to stop a refresh or close the loading wheel, so the first
		// back press only cancels those and a later press finishes the activity.
		boolean isFinish = true;
		if (mPullRefreshWebView.isRefreshing()) {
			mPullRefreshWebView.onRefreshComplete();
			isFinish = false;
		}

		if (Common.isWheelDislogShow()) {
			Common.dismissWheelDialog();
			isFinish = false;
		}
		return isFinish;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			if (isFinish()) {
				finish();
			}
		}
		// Every key, BACK included, returns false without calling super.
		return false;
	}

}
