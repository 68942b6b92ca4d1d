/*
 * Shows a bundled HTML page in a WebView and shares an image the page hands over through a
 * JavaScript bridge. The page calls showInfoFromJs with a "platform;imageData" string. A
 * background task decodes the image, writes it to a fixed JPEG file and posts the path and share
 * type back to the handler with tag 17. doShareByType then passes the file to the QQ or WeChat
 * helpers or to the Weibo flow. Weibo replies come back through onResponse, which shows a toast
 * and closes the activity.
 */
package com.lanlebex.dollprint.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.BaseTask;
import com.lanlebex.dollprint.utils.BitmapUtil;
import com.lanlebex.dollprint.utils.CommonUtil;
import com.lanlebex.dollprint.utils.QQShareUtil;
import com.lanlebex.dollprint.utils.StorageUtil;
import com.lanlebex.dollprint.utils.StringUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.WeixinShareUtil;
import com.sina.weibo.sdk.api.ImageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implementing the SDK callback interface lets weiboApi deliver share results to onResponse.
 */
public class TestBoundActivity extends BaseActivity implements com.sina.weibo.sdk.api.a.f.b_2 {
	WebView webView;
	/**
	 * Stays null until onCreate, and onNewIntent and shareImage both dereference it.
	 */
	com.sina.weibo.sdk.api.a.g weiboApi = null;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.umeng.a.f.d(getApplicationContext());

		setContentView(R.layout.act_setting_advice);
		intent = getIntent();

		// The API object is built before initWebView, so it exists by the time page script can
		// trigger a Weibo share.
		weiboApi = com.sina.weibo.sdk.api.a.t.a(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.d();

		// The incoming intent goes to the SDK here only when the activity is recreated from saved
		// state; otherwise replies arrive through onNewIntent.
		if (savedInstanceState != null) {
			weiboApi.a(intent, this);
		}

		initWebView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		weiboApi.a(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.web_help_id);
		webView.setClickable(false);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);

		// Page script reaches the bridge under this name. Only the @JavascriptInterface method
		// showInfoFromJs is exposed to it, not doShareByType.
		webView.addJavascriptInterface(new JsInterface(),
				"android_webView_share");

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each followed link loads in this same WebView, and returning true stops the
				// system from handling the URL itself.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start shows the loading indicator and each page finish dismisses it,
				// so an indicator is shown for every navigation.
				CommonUtil.showLoading(TestBoundActivity.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				CommonUtil.dismissLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only the failing URL passed to the base class is replaced here; this callback
				// does not itself load the error page.
				super.onReceivedError(view, errorCode, description,
						"file:///android_asset/errpage/err.html");
			}
		});
		// With no network, the bundled error page is loaded instead of the index page.
		if (CommonUtil.isNetworkAvailable(this)) {
			webView.loadUrl("file:///android_asset/index.html");
		} else {
			webView.loadUrl("file:///android_asset/errpage/err.html");
		}
	}

	private void shareImage(String screenPath) {
		if (!weiboApi.b()) {
			Toast.makeText(this, "您可能没有安装新浪微博哦，暂时不能分享逗偶", Toast.LENGTH_SHORT).show();
			return;
		}
			// 检查微博客户端是否支持多消息分享。
			if (weiboApi.c() >= 10351)
				shareMultiMessage(screenPath);
			else
				shareSingleMessage(screenPath);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void shareMultiMessage(String path) {
		com.sina.weibo.sdk.api.i weiboMessage = new com.sina.weibo.sdk.api.i(); // 初始化微博的分享消息
		ImageObject imageObj = new ImageObject();
		imageObj.b(BitmapUtil.fromFile(path));
		weiboMessage.c = imageObj;
		com.sina.weibo.sdk.api.a.n request = new com.sina.weibo.sdk.api.a.n();  
		request .a = String.valueOf(System.currentTimeMillis()); //用当前时间唯一标识一个请求。  
		request .c = weiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		weiboApi.a(this, request );
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void shareSingleMessage(String path) {
		com.sina.weibo.sdk.api.h weiboMessage = new com.sina.weibo.sdk.api.h(); // 初始化微博的分享消息
		ImageObject imageObject = new ImageObject();
		imageObject.b(BitmapUtil.fromFile(path));
		weiboMessage.a = imageObject;
		
		com.sina.weibo.sdk.api.a.l requset = new com.sina.weibo.sdk.api.a.l();
		requset.c = weiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		weiboApi.a(this, requset);
	}
	
	@Override
	public void onResponse(com.sina.weibo.sdk.api.a.c response) {
		// Codes 0, 1 and 2 each show a toast and finish the activity; any other code leaves it
		// open with no message.
		switch (response.b) {
		case 0:
			ToastUtil.show(this.getApplicationContext(), "分享成功");
			finish();
			break;
		case 1:
			ToastUtil.show(this.getApplicationContext(), "取消分享");
			finish();
			break;
		case 2:
			ToastUtil.show(this.getApplicationContext(), "分享失败");
			finish();
			break;
		}
	}
	
	class JsInterface {
		/**
		 * Receives the task result. Tag 17 marks a finished share file with its type and path; any
		 * other arg1 is ignored.
		 */
		TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
			@Override
			public void onTaskOk(Message msg) {
				switch (msg.arg1) {
				case 17:
					Bundle b = (Bundle) msg.obj;
					int type = b.getInt("type");
					String sreenPath = b.getString("sreenPath");
					doShareByType(type, sreenPath);
					break;
				default:
					break;
				}

			}

			@Override
			public void onTaskFailed(Message msg) {
				ToastUtil.show(TestBoundActivity.this, "暂时无法分享噜~");
			}
		};

		private JsInterface() {
		}

		@JavascriptInterface
		public void showInfoFromJs(final String info) {
			// For example, "2;abc" gives platform "2" and image data "abc". Any parts after the
			// second are ignored, and an empty part is rejected with a toast.
			final String[] arrInfo = info.split(";");// 格式：分享平台;分享图
			if (arrInfo == null || arrInfo.length < 2
					|| StringUtil.isEmpty(arrInfo[0]) || StringUtil.isEmpty(arrInfo[1])) {
				ToastUtil.show(TestBoundActivity.this, "暂时无法分享噜~");
			} else {
				TaskService.execute(new BaseTask(TestBoundActivity.this, null) {
					@Override
					public void run() {
						Bitmap bitmap = BitmapUtil.fromString(arrInfo[1]);
						// The file name is fixed, so each share overwrites the previous image; it
						// is deleted first so no earlier file remains.
						String sreenPath = StorageUtil.getSaveDir() + "sharePic.jpg";
						File file = new File(sreenPath);
						file.delete();// 分享前清除上次图片
						try {
							FileOutputStream out = new FileOutputStream(file);
							// Written as JPEG at quality 100. Flush and close run before the path
							// is posted, so the share target reads a complete file.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();

							Bundle b = new Bundle();
							// The platform text is turned into a numeric type here; doShareByType
							// rejects -1.
							b.putInt("type", CommonUtil.getShareType(arrInfo[0]));
							b.putString("sreenPath", sreenPath);
							mHandler.sendObjectMessage(
									Task.TASK_OK, b, 17);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							mHandler.sendFailedMessage();
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.sendFailedMessage();
						}
					}
				}, "doShare");

			}
		}

		final void doShareByType(int type, String scorllView) {
			// A type of -1 or a null path shows the failure toast, and nothing is shared.
			if (type == -1 || scorllView == null) {
				ToastUtil.show(TestBoundActivity.this, "暂时无法分享噜~");
				return;
			}
			// Types 1 and 2 both go to the QQ helper with that number as its last argument. Type 3
			// takes the Weibo path, type 4 sends a plain WeChat image, type 5 adds text and a
			// link, and any other type does nothing.
			switch (type) {
			case 1:
				QQShareUtil.shareImage(TestBoundActivity.this, null, scorllView, 1);
				break;
			case 2:
				QQShareUtil.shareImage(TestBoundActivity.this, null, scorllView, 2);
				break;
			case 3:
				shareImage(scorllView);
				break;
			case 4:
				WeixinShareUtil.shareImage(TestBoundActivity.this, null, scorllView);
				break;
			case 5:
				String content = "专为自拍症患者定制的APP,药可以停,自拍不能停.";
				String title = "人类进化史上“醉”吊APP，只为专注自拍的你";
				String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app";
				WeixinShareUtil.shareImageWithLink(TestBoundActivity.this, null, scorllView, content, title,
						shareUrl);
				break;
			}
		}
	}
}
