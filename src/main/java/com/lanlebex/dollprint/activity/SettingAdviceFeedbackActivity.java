/*
 * Shows a feedback screen where the user types advice and sends it to the server, with a help page
 * in an embedded WebView. The text watcher turns the submit button on or off, and onResume runs it
 * again so the button matches the current text. Submitting starts a background task whose handler
 * clears the field and shows a toast for success or failure. The WebView keeps app pages inside
 * itself and sends other links to a browser, while a JavaScript bridge opens a web activity at
 * most once per resume, guarded by isClicked.
 */
package com.lanlebex.dollprint.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.UrlTools;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class SettingAdviceFeedbackActivity extends BaseActivity 
{
	/**
	 * The afinal ViewInject annotation binds each field to its view id, and click = "onClick"
	 * sends that view's clicks to onClick below.
	 */
	@ViewInject(id = R.id.mImg_back, click = "onClick")
	ImageView mImg_back;
	@ViewInject(id = R.id.mAdvice_text)
    EditText mAdvice_text; // 输入原因
	@ViewInject(id = R.id.submit_advice, click = "onClick")
	Button   submit_advice;
	private WebView mWebHelp;
	/**
	 * Set when the JavaScript bridge opens a page and cleared in onResume, so repeated script
	 * calls open only one activity until the user returns.
	 */
	private boolean isClicked=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting_advice);
		mAdvice_text.addTextChangedListener(watcher);
		initWebview();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		isClicked=false;
		// Passing null works because afterTextChanged reads mAdvice_text directly and never uses
		// its argument.
		watcher.afterTextChanged(null);
	};
	//添加js交互
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview()
	{
		mWebHelp=(WebView) findViewById(R.id.web_help_id);
		
		mWebHelp.setClickable(false);
	    WebSettings setting = this.mWebHelp.getSettings();
	    setting.setJavaScriptEnabled(true);
	    setting.setRenderPriority(WebSettings.RenderPriority.HIGH);  
	    // A cached copy of the help page is used whenever one exists, even if it is stale, and the
	    // network is used only otherwise.
	    setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    setting.setSupportZoom(true);
	    setting.setBuiltInZoomControls(false);
	    
	    // Page scripts reach the bridge under the name "AndroidWebView", and only methods marked
	    // with JavascriptInterface can be called.
	    this.mWebHelp.addJavascriptInterface(new JsInterface(), "AndroidWebView");
        this.mWebHelp.setWebChromeClient(new WebChromeClient() 
        {
		    public void onProgressChanged(WebView view, int progress) 
		    {
			    super.onProgressChanged(view, progress);
		    }
    	 });
    
    	this.mWebHelp.setWebViewClient(new WebViewClient() 
    	{
	        @Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    	{
	    		// 站外网页交给浏览器打开
	    		if (!UrlTools.isAppPage(url)) {
	    			// Returning true stops the WebView from also loading the outside URL itself.
	    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    			return true;
	    		}
	    		// An app page is loaded into this same view, so links never leave the screen.
	    		mWebHelp.loadUrl(url);
	    		return true;
	    	}
	    	
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	    	{
	    		super.onPageStarted(view, url, favicon);
 	 	 	    // The wait dialog stays up from the start of each page load until onPageFinished
 	 	 	    // dismisses it.
 	 	 	    Common.showWheelDialog(SettingAdviceFeedbackActivity.this);
	    	}
	    	
	    	public void onPageFinished(WebView view, String url) 
	    	{
	    		super.onPageFinished(view, url);
	    		Common.dismissWheelDialog();
	    	}
	    	
	    	public void onReceivedError(WebView view, int errorCode,
	    	String description, String failingUrl) 
	    	{
	    		super.onReceivedError(view, errorCode, description, CommonVariable.ERRORURL);
	        }
    	 });
    	// If there is no connection when the screen is created, the error page loads instead of
    	// the help page.
    	if(Common.isNetworkConnected(this))
    	{    
    	  mWebHelp.loadUrl(CommonVariable.AppServcice.help);
    	}else
    	{
          mWebHelp.loadUrl(CommonVariable.ERRORURL);
    	}
        
	}
	
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		    case R.id.mImg_back:
			  finish();
		    break;   
		    case R.id.submit_advice:
			  uploadAdvice(); //上传更新接口
		    break;
		}
	}
	
	private void uploadAdvice() 
	{
		if(NetUtils.isConnected(this))
		{
		  if(!getEdittext(mAdvice_text).equals(""))
		  {
			  // The request sends name and value pairs for language, device id, token and the
			  // advice text, and the result comes back through mTaskHandler.
			  TaskService.newTask(new ConnectServerTask(this, mTaskHandler,
		  	  CommonVariable.AppServcice.userFeedback, new String[][] {{"lang",CommonVariable.sCurrentCountry},
		      {"dev_info_id",UserInfoUtils.getsReg_Dev_Id(getApplicationContext())+""},
		      {"token",UserInfoUtils.getsUserToken(getApplicationContext())},{"appDesc",getEdittext(mAdvice_text)}}));
		  }else
		  {
			  ToastUtil.showToast(getApplicationContext(), R.string.str_sumbit_content_notempty_value);
		  }
		}else
		{
			ToastUtil.showToast(getApplicationContext(), R.string.str_not_intenet_value);
		}
	}
	
	private TaskService.TaskHandler mTaskHandler=new TaskService.TaskHandler()
	{
		@Override
		public void onTaskOk(Message msg)
		{
			super.onTaskOk(msg);
			//返回数据
			mAdvice_text.setText("");
			KeyBoardUtils.closeKeybord(mAdvice_text, getApplicationContext());
			mAdvice_text.setText("");
			KeyBoardUtils.closeKeybord(mAdvice_text, getApplicationContext());
			ToastUtil.showToast(getApplicationContext(), R.string.str_Feedback_success_tip_value);
		}
		
		@Override
		public void onTaskFailed(Message msg)
		{
			// The failure text is taken from msg.obj, so the task must put a message object there.
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
	};
	
	//监听文字输入
   private TextWatcher watcher = new TextWatcher()
   {
	  @Override
	  public void onTextChanged(CharSequence s, int start, int before,
	  int count)
      {
      }
	
	  @Override
	  public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	  {
      }
	  @Override
	  public void afterTextChanged(Editable s)
	  {
		// Text made only of spaces counts as empty, so typing "   " leaves the button gray and not
		// clickable.
		if(!mAdvice_text.getText().toString().trim().equals(""))
		{
		  submit_advice.setBackgroundResource(R.drawable.act_general_dialogbtn1);
		  submit_advice.setClickable(true);
		}else
		{
		  submit_advice.setBackgroundResource(R.drawable.draw_general_btngray);
		  submit_advice.setClickable(false);
		}
	  }
   };
   
   @Override
   public boolean onTouchEvent(MotionEvent event) 
   {
	   //点击手指
     KeyBoardUtils.closeKeybord(mAdvice_text, getApplicationContext());
	 return super.onTouchEvent(event);
   }
   
   private class JsInterface 
   {
	   @JavascriptInterface
	   public void showInfoFromJs(String name)
	   {
		 if(!isClicked)
		 {
		   isClicked=true;
		   Bundle bundle=new Bundle();
		   // The name from the script is added to the server address, so "faq" opens
		   // WEB_SERVER_ADDR followed by "faq".
		   bundle.putString("webUrl", CommonVariable.WEB_SERVER_ADDR+name);
		   Common.JumpActivity(SettingAdviceFeedbackActivity.this, AppOwnWebActivity.class,bundle);
		 }
	   }
   }
}
