/*
 * Drives the login screen: it sizes the layout as fractions of the screen, enables the login
 * button only once the account field holds a mobile number or email and the password is not empty,
 * and starts a login either from those fields or from a third-party authorization. Every path ends
 * in startLogin, which stores the login type in LOGIN_TYPE and queues a UserLoginTask whose result
 * comes back to loginHandler. loginHandler then reads LOGIN_TYPE to choose between finishing,
 * opening a bind screen, or saving the typed credentials. The version flag in CommonVariable
 * decides at creation whether the QQ, weibo and wechat buttons or the Facebook LoginButton are
 * wired up. A wheel dialog is shown when a login starts, and the result and failure handlers
 * dismiss it.
 */
package com.lanlebex.dollprint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galdarix.dollprint.R;
import com.galdarix.dollprint.wxapi.WXUtils;
import com.lanlebex.dollprint.interfaces.ThirdPlatformProxy;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.thread.UserLoginTask;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.FacebookPlatformUtils;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.QQPlatformUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ThirdLoginInfoUtils;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.WBPlatformUtils;
import com.lanlebex.dollprint.view.CommonEdittext;

import java.util.Arrays;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 用户登录界面
 */
public class UserLoginActivity extends BaseActivity{
	
	@ViewInject(id = R.id.mEdit_loginname)
	CommonEdittext mEdit_loginname;//用户名输入框
	
	@ViewInject(id = R.id.mEdit_loginpwd)
	CommonEdittext mEdit_loginpwd;//密码输入框
	
	@ViewInject(id = R.id.mFind_pwd ,click = "onClick")
	TextView mFind_pwd;//忘记密码
	
	@ViewInject(id = R.id.lin_back ,click = "onClick")
	LinearLayout lin_back;//返回
	
	@ViewInject(id = R.id.lin_register ,click = "onClick")
	LinearLayout lin_register;//注册
	
	@ViewInject(id = R.id.login ,click = "onClick")
	Button mLogin;//登录
	
	@ViewInject(id = R.id.mShowPwd ,click = "onClick")
	ImageView mShowPwd;//是否显示密码
	
	@ViewInject(id = R.id.mVersion)
	TextView mVersion;//软件版本
	
	LinearLayout mWehatLayout,mQQLayout,mWeiboLayout;
	ImageView mLogo_wechat,mLogo_QQ,mLogo_weibo;
	TextView mText_wechat,mText_QQ,mText_weibo;
	
	/**
	 * Kept between clicks so a repeated QQ or weibo login reuses its wrapper, and so
	 * onActivityResult can forward the weibo SSO result to the same instance that started it.
	 */
	private ThirdPlatformProxy thirdPlatformProxy;
	private UserLoginTask userLoginTask;
	/**
	 * Mirrors the shared-preference flag "isSelectShowPwd", so the show-password choice persists
	 * across launches; the mShowPwd click re-reads it before toggling.
	 */
	private boolean isSelectShowPwd;
	/**
	 * Shared by the click handlers, startLogin, loginHandler and onDestroy. As assigned in this
	 * class, 0 is QQ, 1 wechat, 2 weibo or Facebook, 3 mobile and 4 email. loginHandler treats 0,
	 * 1, 2 and 5 as third-party results.
	 */
	private int LOGIN_TYPE = 3;//默认是手机号码登录
	
	/**
	 * email登录类型
	 */
	public static final String LOGIN_TYPE_STR_EMAIL = "email";
	/**
	 * mobile登录类型
	 */
	public static final String LOGIN_TYPE_STR_MOBILE = "mobile";
	
	RelativeLayout mUser_layout,mPwd_layout ;//账户输入框和密码输入框
	LinearLayout mThrid_login;//第三方登录
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_login);
		initView(savedInstanceState);
	}
	
	LinearLayout login_up_layout_id;
	RelativeLayout app_logo_layout_id;
	/**
	 * 初始化界面布局
	 */
	private void initView(Bundle savedInstanceState) {
		
		int screenWidth = Common.getScreenWidth(UserLoginActivity.this);
		
		//登录界面logo
		ImageView mLogo = (ImageView)findViewById(R.id.mLogo);
		app_logo_layout_id =  (RelativeLayout)findViewById(R.id.app_logo_layout_id);
		login_up_layout_id =  (LinearLayout)findViewById(R.id.login_up_layout_id);
		ViewGroup.LayoutParams  app_logo_param = app_logo_layout_id.getLayoutParams();
		// Heights are fractions of the screen height. For example, on a 1920-pixel-tall screen the
		// logo area becomes (int)(1920*0.351) = 673 px, while the logo below is a square a quarter
		// of the screen width, 270 px on a 1080-wide screen.
		app_logo_param.height = (int)((double)Common.getScreenHeight(getApplicationContext())* 0.351);
		app_logo_layout_id.setLayoutParams(app_logo_param);
		
		ViewGroup.LayoutParams param = mLogo.getLayoutParams();
		param.height = (int)((double)screenWidth* 0.25);
		param.width  = (int)((double)screenWidth* 0.25);
		mLogo.setLayoutParams(param);
		mVersion.setText(AppUtils.getVersionName(getApplicationContext()));
		
		mUser_layout = (RelativeLayout)findViewById(R.id.user_layout_id);
	    mPwd_layout = (RelativeLayout)findViewById(R.id.pwd_layout_id);
        // One params object is set on both rows, so the account and password rows always share a
        // single height of 7.1% of the screen height.
        ViewGroup.LayoutParams user_pwd_params = mUser_layout.getLayoutParams();
        user_pwd_params.height = (int)((double)Common.getScreenHeight(getApplicationContext())* 0.071);
        mUser_layout.setLayoutParams(user_pwd_params);
        mPwd_layout.setLayoutParams(user_pwd_params);
        
        ViewGroup.LayoutParams login_up_param = login_up_layout_id.getLayoutParams();
        login_up_param.height = (int)((double)Common.getScreenHeight(getApplicationContext())* 0.354);
        login_up_layout_id.setLayoutParams(login_up_param);
        
        LinearLayout.LayoutParams login_btn_params = (LinearLayout.LayoutParams)mLogin.getLayoutParams();
        login_btn_params.topMargin = (int)((double)Common.getScreenHeight(getApplicationContext())* 0.019);
        mLogin.setLayoutParams(login_btn_params);
		
        // Starts unclickable; textChangeListener is the only place that enables it, once both
        // fields pass its checks.
        mLogin.setClickable(false);
        mEdit_loginname.addTextWatcherListener(textChangeListener);
        mEdit_loginpwd.addTextWatcherListener(textChangeListener);
		// The stored preference must be loaded before initBackShow, which uses it to pick the
		// password display mode.
		isSelectShowPwd = Common.getSPBoolean(UserLoginActivity.this, "isSelectShowPwd");
		initBackShow();
		
		
		//版本控制欧版和U版
		mThrid_login = (LinearLayout)findViewById(R.id.thrid_login_id);
		
		// The third-party login bar is 8% of the screen height and spans the full screen width.
		ViewGroup.LayoutParams thrid_login_params = mThrid_login.getLayoutParams();
		thrid_login_params.height = (int)((double)Common.getScreenHeight(getApplicationContext())* 0.08);
		thrid_login_params.width  = Common.getScreenWidth(getApplicationContext());
		
		mThrid_login.setLayoutParams(thrid_login_params);
		
		if(CommonVariable.sCurrentVersion.equals("1")){//欧版
			mWeiboLayout = (LinearLayout)findViewById(R.id.weibo);
			mWeiboLayout.setOnClickListener(thridLoginClick);
			mQQLayout    = (LinearLayout)findViewById(R.id.QQ);
			mQQLayout.setOnClickListener(thridLoginClick);
			mWehatLayout = (LinearLayout)findViewById(R.id.wechat);
			mWehatLayout.setOnClickListener(thridLoginClick);
			
			mLogo_wechat = (ImageView)findViewById(R.id.logo_wechat_id);
			mLogo_QQ = (ImageView)findViewById(R.id.logo_QQ_id);
			mLogo_weibo = (ImageView)findViewById(R.id.logo_weibo_id);
			
			mText_wechat = (TextView)findViewById(R.id.text_wechat_id);
			mText_QQ = (TextView)findViewById(R.id.text_QQ_id);
			mText_weibo = (TextView)findViewById(R.id.text_weibo_id);
			
		    // One params object is shared by all three logos and another by all three labels, so
		    // changing either one resizes every platform button together.
		    LinearLayout.LayoutParams logo_params = (LinearLayout.LayoutParams)mLogo_wechat.getLayoutParams();
		    logo_params.height = (int)((double)Common.getScreenHeight(getApplicationContext())* 0.04);
		    logo_params.width  = (int)((double)Common.getScreenHeight(getApplicationContext())* 0.04);
		    logo_params.leftMargin = (int)((double)Common.getScreenWidth(getApplicationContext())* 0.04);
		    
		    LinearLayout.LayoutParams text_params = (LinearLayout.LayoutParams)mText_wechat.getLayoutParams();
		    text_params.leftMargin = (int)((double)Common.getScreenWidth(getApplicationContext())* 0.026);
		    
			mLogo_wechat.setLayoutParams(logo_params);
			mLogo_wechat.setAdjustViewBounds(true);
			mLogo_wechat.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			mText_wechat.setLayoutParams(text_params);
			// Label text size is a quarter of the bar height, converted from pixels to dip. For
			// example, a 1920-pixel-tall screen gives a 153 px bar, so 38.25 px goes into px2dip.
			mText_wechat.setTextSize(Utils.px2dip(getApplicationContext(),thrid_login_params.height*0.25F));
			
			mLogo_QQ.setLayoutParams(logo_params);
			mLogo_QQ.setAdjustViewBounds(true);
			mLogo_QQ.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			mText_QQ.setLayoutParams(text_params);
			mText_QQ.setTextSize(Utils.px2dip(getApplicationContext(),thrid_login_params.height*0.25F));
			
			mLogo_weibo.setLayoutParams(logo_params);
			mLogo_weibo.setAdjustViewBounds(true);
			mLogo_weibo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			mText_weibo.setLayoutParams(text_params);
			mText_weibo.setTextSize(Utils.px2dip(getApplicationContext(),thrid_login_params.height*0.25F));
			
		}else{//U版
		 // callbackManager is only created in this branch; onActivityResult forwards results to it
		 // only when it is non-null.
		 callbackManager = CallbackManager.Factory.create();
		 mlayoutFacebook =  (LinearLayout)findViewById(R.id.facebookLogin);
     loginButton = (LoginButton) findViewById(R.id.facebook_loginbutton);
     loginButton.setReadPermissions(Arrays.asList("public_profile"));
       
     // On success, a Graph "/me" request runs asynchronously for the listed fields. It is handed
     // mFaceBookHandler, the handler whose onTaskOk starts the platform login.
     loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

      @Override
      public void onSuccess(LoginResult loginResult) {
        Bundle params = new Bundle(); 
        params.putString("fields", "picture,name,id,email,permissions");
        GraphRequest request = new GraphRequest( 
            AccessToken.getCurrentAccessToken(), 
            "/me", 
            params, 
            HttpMethod.GET,
              
            new FacebookPlatformUtils(mActivity, mFaceBookHandler,loginResult.getAccessToken())); 
        request.executeAsync();
      }

      // Cancelling or failing the Facebook login leaves the screen as it is, with no toast shown.
      @Override
      public void onCancel() {
      }

      @Override
      public void onError(FacebookException exception) {
      }
    });
		}
      
	}
	
	/**
	 * 初始化密码是否显示
	 */
	private void initBackShow() {
		// When the flag is off the text is masked; when it is on the characters are shown in plain
		// text.
		if(!isSelectShowPwd){
			mShowPwd.setBackgroundResource(R.drawable.pic_notice_noselect);
			mEdit_loginpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else{
			mShowPwd.setBackgroundResource(R.drawable.pic_notice_select);
			mEdit_loginpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}		

		// After the display mode changes, the caret is put back at the end of the password text.
		CharSequence text = mEdit_loginpwd.getText();

		// 因为用mEditText来做的输入框，所以我们可以通过获取输入框内容的长度，设置光标的位置。

		if (text instanceof Spannable) {

		Spannable spanText = (Spannable) text;

		Selection.setSelection(spanText, text.length());

		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lin_back:
				finish();
				break;
			case R.id.lin_register:
				JumpActivity(UserRegisterActivity.class);
				break;
			case R.id.login://使用系统账户或者邮箱登录
				// The dialog is shown before validation, so each branch that does not start a
				// login has to dismiss it again.
				Common.showWheelDialog(UserLoginActivity.this);
				// Mobile numbers are checked first, so input that would pass both isMobileNO and
				// isEmail takes the mobile path with type 3. Only the mobile path runs
				// checkUserNameAndPassword.
				if(ToolUtil.isMobileNO(getApplicationContext(),mEdit_loginname.getText().toString())){//手机号码登录
					if(ToolUtil.checkUserNameAndPassword(getApplicationContext(),mEdit_loginname.getText().toString(), mEdit_loginpwd.getText().toString())){
						// The mobile login is only sent when CommonVariable.LoginType equals
						// UserHomePage; the request carries an empty user_email along with the
						// trimmed number and password.
						if(CommonVariable.LoginType == CommonVariable.UserHomePage){//首页进入
							String[][] loginParams = { { "lang", CommonVariable.sCurrentCountry },{"user_mobile",mEdit_loginname.getText().toString().trim()} ,{"user_email",""},{"user_password",mEdit_loginpwd.getText().toString().trim()}};
							startLogin(loginParams,3);
						}
					}else{
						Common.dismissWheelDialog();
					}
				}else if(ToolUtil.isEmail(mEdit_loginname.getText().toString())){//邮箱登录
					// Email logins send an empty user_mobile and use type 4.
					String[][] loginParams = { { "lang", CommonVariable.sCurrentCountry },{"user_mobile",""} ,{"user_email",mEdit_loginname.getText().toString().trim()},{"user_password",mEdit_loginpwd.getText().toString().trim()}};
					startLogin(loginParams,4);
				}else{
					Common.dismissWheelDialog();
					ToastUtil.showToast(getApplicationContext(), R.string.str_telephone_format_or_emailerror_value);
				}	
				break;
			case R.id.mFind_pwd:
				JumpActivity(UserForgetPasswordActivity.class,true);
				break;
			case R.id.mShowPwd:
				// The preference is re-read, its inverse is written back and kept in the field,
				// and then initBackShow applies the new mode.
				isSelectShowPwd = Common.getSPBoolean(UserLoginActivity.this, "isSelectShowPwd");
				if(isSelectShowPwd){
					Common.setSPBoolean(UserLoginActivity.this, "isSelectShowPwd", false);
					isSelectShowPwd = false;
				}else{
					Common.setSPBoolean(UserLoginActivity.this, "isSelectShowPwd", true);
					isSelectShowPwd = true;
				}
				initBackShow();
				break;
		}
	}
	
	private View.OnClickListener thridLoginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Common.showWheelDialog(UserLoginActivity.this);
			switch (v.getId()) {
				case R.id.QQ:
					LOGIN_TYPE = 0;
					// The proxy is rebuilt only when it is absent or wraps a different platform,
					// so repeated clicks on the same platform reuse it.
					if(thirdPlatformProxy==null || !thirdPlatformProxy.isQQPlatformUtils()){
						thirdPlatformProxy = new ThirdPlatformProxy(new QQPlatformUtils(mActivity,mQQHandler));
					}
					thirdPlatformProxy.login();
	                break;
				case R.id.weibo:
					LOGIN_TYPE = 2;
					if(thirdPlatformProxy==null || !thirdPlatformProxy.isWBPlatformUtils()){
						thirdPlatformProxy = new ThirdPlatformProxy(new WBPlatformUtils(mActivity,mWBHandler));
					}
					thirdPlatformProxy.login();
					break;
				case R.id.wechat:
					LOGIN_TYPE = 1;
					// The receiver is registered on each wechat click, before the auth request is
					// sent, so that the reply broadcast filtered on WXUtils.TAG reaches
					// mWXReceiver.
					IntentFilter filter = new IntentFilter(WXUtils.TAG);
					registerReceiver(mWXReceiver, filter);
					if (WXUtils.getApi(UserLoginActivity.this) != null) {
						WXUtils.sendAuthReq(UserLoginActivity.this,false);
					}else {
						Common.dismissWheelDialog();
					}
	                break;
			}
		}
	};
	//返回键时需要取消的定时任务
	private final static int TIME_TASK_ID = Task.UserLoginTASK;

	private TaskService.TaskHandler timerHandler =new TaskService.TaskHandler(){
		
		@Override
		public void onTaskFailed(Message msg) {
		}
	};
	
	//Faceboook登录
	
	CallbackManager callbackManager;
	LinearLayout mlayoutFacebook;
	private LoginButton loginButton;
	/**
	 * Handles the Facebook result once the Graph request completes, reusing the weibo login path's
	 * parameters.
	 */
	TaskService.TaskHandler mFaceBookHandler = new TaskService.TaskHandler(){
		
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskOk(msg);
			// Reads the third-party record at index 2 and sends its Uid as puid, along with the
			// stored gender and type "2".
			String uid = ThirdLoginInfoUtils.readThridLoginInfo(getApplicationContext(),2).Uid;
			String[][] loginParams = { { "lang", CommonVariable.sCurrentCountry },{"puid",uid},{"sex",UserInfoUtils.getsUserGender(getApplicationContext())},{"type","2"}};
			startLogin(loginParams,2);
		}
		
		@Override
		public void onTaskFailed(Message msg) {
			Utils.LOGE(TAG,"Facebook授权失败");
			Common.dismissWheelDialog();
		}
	};
	
	TaskService.TaskHandler mWBHandler = new TaskService.TaskHandler(){
		
		@Override
		public void onTaskOk(Message msg) {
			// Same as the Facebook path: it reads the record at index 2, sends type "2" and starts
			// the login with type 2.
			String uid = ThirdLoginInfoUtils.readThridLoginInfo(getApplicationContext(),2).Uid;
			Utils.LOGE(TAG,"uid_WB = "+uid);
			String[][] loginParams = { { "lang", CommonVariable.sCurrentCountry },{"puid",uid},{"sex",UserInfoUtils.getsUserGender(getApplicationContext())},{"type","2"}};
			startLogin(loginParams,2);
		}
		
		@Override
		public void onTaskFailed(Message msg) {
			Utils.LOGE(TAG,"微博授权失败");
			Common.dismissWheelDialog();
		}
	};
	
	TaskService.TaskHandler mQQHandler = new TaskService.TaskHandler(){
		
		@Override
		public void onTaskOk(Message msg) {
			// QQ uses record index 0 and type "0".
			String uid = ThirdLoginInfoUtils.readThridLoginInfo(getApplicationContext(),0).Uid;
			String[][] loginParams = { { "lang", CommonVariable.sCurrentCountry },{"puid",uid},{"sex",UserInfoUtils.getsUserGender(getApplicationContext())},{"type","0"}};
			startLogin(loginParams,0);
		}
		
		@Override
		public void onTaskFailed(Message msg) {
			Utils.LOGE(TAG,"登录出错！！！");
			Common.dismissWheelDialog();
		}
	};
	
	
	TaskService.TaskHandler loginHandler = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			// The success path of every login type passes through here, so the dialog is dismissed
			// first.
			Common.dismissWheelDialog();
			//C客户端的登录方式分为U版和欧版两种版本:
			//欧版：分为QQ/微信/微博/E-mail/手机号
			//U    ：分为Facebook/E-mail，第三方登录时如果返回UserLoginTask.ThridUserNoRegister，则该账号未注册，应该跳转到绑定账号界面，否则可以直接登录
			
			if(LOGIN_TYPE==0 ||LOGIN_TYPE==2 || LOGIN_TYPE==1||LOGIN_TYPE == 5){//第三方登录
				// ThridUserNoRegister means the platform account has no app account yet. In that
				// case the bind screen for the current version is opened, with login_type in the
				// bundle, instead of finishing.
				if(msg.arg1==UserLoginTask.ThridUserNoRegister){
					Bundle bundle = new Bundle();
					bundle.putInt("login_type", LOGIN_TYPE);
					if(CommonVariable.sCurrentVersion.equals("1")){//欧版
						JumpActivity(UserThirdBindPhoneActivity.class,bundle,true);
					}else{//U版
						JumpActivity(UserThirdEmailBindActivity.class,bundle,true);
					}
				}else{
					// For a registered third-party account, msg.obj is shown as a toast, the popup
					// flag is set and the screen closes.
					ToastUtil.showToast(getApplicationContext(),msg.obj.toString());
					MaterialSelectPopWindow.is_click_login_success = true;
					finish();
				}
			}else{//登录成功
				ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
				MaterialSelectPopWindow.is_click_login_success = true;
				// Only account logins (types 3 and 4) save the name and password, read from the
				// fields at the moment the result arrives.
				UserInfoUtils.setUserName(getApplicationContext(), mEdit_loginname.getText().toString().trim());
				UserInfoUtils.setsUserPwd(getApplicationContext(), mEdit_loginpwd.getText().toString().trim());
				finish();
			}	
		}
		
		@Override
		public void onTaskFailed(Message msg) {
			Common.dismissWheelDialog();
			//因为第三方登录的时候如果账号未注册，则会注册一个账号，注册完成后，会紧接着调用登录接口自动登录之后将手机号/邮箱和密码分别保存下来，
			//但是，如果登录报错了，我们需要在此情况下清楚保存到本地的用户信息
			ToolUtil.clearUserInfo(UserLoginActivity.this);
			// ThridUserNoSetPassword opens a dialog whose confirm button closes it and opens the
			// set-password screen, passing the typed account as phoneNumber; any other failure
			// shows msg.obj as a toast.
			if(msg.arg1 == UserLoginTask.ThridUserNoSetPassword){//已注册但没有设置密码
				DialogUtil.showDefaultDialog(UserLoginActivity.this, R.drawable.ico_tips_dialog,
						"手机号已被绑定,请设置密码后登录", "取消","设置密码", null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.closeDefaultDialog();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DialogUtil.closeDefaultDialog();
								Bundle bundle = new Bundle();
								bundle.putString("phoneNumber",mEdit_loginname.getText().toString().trim());
								JumpActivity(UserThirdSetPasswordActivity.class,bundle);
							}
						}, null);
			}else{
				ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if(thirdPlatformProxy!=null && thirdPlatformProxy.isWBPlatformUtils()){
			thirdPlatformProxy.getWBPlatformUtils().onActivityResult(requestCode, resultCode, data);
		}
		if(callbackManager!=null){
			callbackManager.onActivityResult(requestCode, resultCode, data);
			Utils.LOGD(TAG, "Facebook login Success");
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching outside the inputs hides the keyboard for both fields; the event is still
		// passed to the superclass.
		KeyBoardUtils.closeKeybord(mEdit_loginname,getApplicationContext());
		KeyBoardUtils.closeKeybord(mEdit_loginpwd,getApplicationContext());
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The wechat receiver is only registered by the wechat click, so it is unregistered only
		// while LOGIN_TYPE is still 1.
		if(LOGIN_TYPE==1){
			unregisterReceiver(mWXReceiver);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按返回键的时候判断是否关闭定时器
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Utils.LOGE(TAG, "点击了back按键");
			// Back cancels any task registered under TIME_TASK_ID before finishing; returning
			// false leaves the key unconsumed.
			if(TaskService.hasTask(TIME_TASK_ID)){
				TaskService.cancelTask(TIME_TASK_ID);
			}
			finish();
		}
		return false;
	}
	
	/**
	 *  微信登录监听器
	 */
	private BroadcastReceiver mWXReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing errCode becomes -99, which falls through to the default case and changes
			// nothing, so the dialog stays open.
			int result = intent.getIntExtra("errCode", -99);

			switch (result) {
			case 0://授权成功
				// On success, the third-party record at index 1 supplies puid, and the login is
				// sent with type "1".
				String uid = ThirdLoginInfoUtils.readThridLoginInfo(getApplicationContext(),1).Uid;
				String[][] loginParams = { { "lang", CommonVariable.sCurrentCountry },{"puid",uid},{"sex",UserInfoUtils.getsUserGender(getApplicationContext())},{"type","1"}};
				startLogin(loginParams,1);
				break;
			case -2:
				// Both -2 and -4 show the broadcast's "msg" extra and dismiss the dialog.
				ToastUtil.showToast(UserLoginActivity.this, intent.getStringExtra("msg"));
				Common.dismissWheelDialog();
				break;
			case -4:
				ToastUtil.showToast(UserLoginActivity.this, intent.getStringExtra("msg"));
				Common.dismissWheelDialog();
				break;
			default:
				break;
			}
		}
	};
	
	private void startLogin(String[][] loginParams,int login_type){
		// LOGIN_TYPE is set before the task is queued so that loginHandler reads the type of the
		// login that produced the result; each call creates a new UserLoginTask.
		LOGIN_TYPE = login_type;
		userLoginTask = new UserLoginTask(this, loginHandler, loginParams, LOGIN_TYPE);
		TaskService.newTask(userLoginTask);		
	}

	private CommonEdittext.TextChangeListener textChangeListener = new CommonEdittext.TextChangeListener() {
		
		@Override
		public void afterTextChanged(Editable s) {
			// The button is enabled only when the account is a mobile number or email and the
			// trimmed password is not empty; otherwise it turns grey and stops responding to
			// clicks.
			if((ToolUtil.isMobileNO(getApplicationContext(),mEdit_loginname.getText().toString())||ToolUtil.isEmail(mEdit_loginname.getText().toString()))
					&& !TextUtils.isEmpty(mEdit_loginpwd.getText().toString().trim())){
				mLogin.setBackgroundResource(R.drawable.act_general_dialogbtn1);
				mLogin.setClickable(true);
			}else{
				mLogin.setBackgroundResource(R.drawable.draw_general_btngray);
				mLogin.setClickable(false);
			}
		}
	};
}
