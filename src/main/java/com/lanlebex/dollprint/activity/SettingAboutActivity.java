/*
 * Shows the About screen: the logo, app name, version name and today's date, with its layout sized
 * from the screen height. When the device is online and no download is running, it asks the server
 * about app versions. A reply fills newAppEntity and newAppDir, makes the check row clickable and
 * offers a download dialog. Download progress, failure and success arrive as broadcasts with the
 * three action strings. The receiver stores the extras in fields and then redraws through initView
 * with a state code, 3 to 5, which matches the Downloading, DownloadFail and DownloadSuccess
 * constants. The receiver is registered in onCreate and unregistered in onDestroy, so broadcasts
 * reach it only while this screen exists.
 */
package com.lanlebex.dollprint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.NewVersionDownloadTask;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.NewVersionAppEntity;

import java.io.File;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAboutActivity extends BaseActivity 
{
	@ViewInject(id = R.id.mImg_back, click = "onClick")//退出
	ImageView mImg_back;
	@ViewInject(id = R.id.mQuestion1)//帮助中心
	LinearLayout mQuestion1;
	@ViewInject(id = R.id.mVersion_checkingRelative, click = "onClick")//检查新版本
	RelativeLayout mVersion_checkingRelative;
	@ViewInject(id = R.id.mVersion_checking)//检查新版本
	TextView mVersion_checking;

	@ViewInject(id = R.id.mLogo)//logo
	ImageView mLogo;
	@ViewInject(id = R.id.mName)//名称
	TextView mName;
	@ViewInject(id = R.id.mVersion)//当前版本信息
	TextView mVersion;
	@ViewInject(id = R.id.mDate)//日期
	TextView mDate;
	@ViewInject(id = R.id.mImgNotify)//通知小点
	ImageView mImgNotify;
	@ViewInject(id = R.id.mVersionStatus)//检查状态
	TextView mVersionStatus;
	@ViewInject(id = R.id.rl_icon_text)//图标与名称区域
	RelativeLayout mRlIconAndText;
	@ViewInject(id = R.id.lin_call_us)//联系我们区域
	LinearLayout mLinCallUs;
	@ViewInject(id = R.id.siliao)//私聊
	TextView siliao;
	@ViewInject(id = R.id.gongzong)//公众号
	TextView gongzong;
	@ViewInject(id = R.id.qunliao)//qq群聊
	TextView qunliao;
	@ViewInject(id = R.id.lin1)//中间横线
	View lin1;
	@ViewInject(id = R.id.mProgressText)//进度显示
	TextView mProgressText;
	@ViewInject(id = R.id.mProgressBar)//进度条
	ProgressBar mProgressBar;
	@ViewInject(id = R.id.mDownloadLayout)//下载进度控制区域
	LinearLayout mDownloadLayout;
	/**
	 * Arrow shown or hidden together with the status text by initView states 3 to 5.
	 */
	@ViewInject(id = com.facebook.login.R.id.right)
	ImageView right;
	
	/**
	 * Assigned by both download entry points; nothing in this class reads it back.
	 */
	private NewVersionDownloadTask mNewVersionDownloadTask;
	/**
	 * Progress value, current size and total size, written by the progress broadcast just before
	 * initView(Downloading) reads them for the progress bar and the "current/count" text.
	 */
	private int mProgress;
	private String mCount;
	private String mCurrent;
	/**
	 * State code for the first draw, handled by case 6 of initView.
	 */
	private final int initView=6;
	public static final int APP_CHECK_COMPLETE = 1;
	public static final int APP_CHECK_FAIL = 2;
	/**
	 * These three values are the state codes used by the receiver and the cases of initView.
	 */
	public static final int Downloading = 3;
	public static final int DownloadFail = 4;
	public static final int DownloadSuccess = 5;
	public static final int ARG_APP_UPDATE_SUCESS = 74562;
	/**
	 * Both stay null and empty until onTaskOk parses a reply; the download click and the failure
	 * broadcast read them.
	 */
	NewVersionAppEntity newAppEntity;
	String newAppDir = "";
	/**
	 * Action names must match both the filter built in registerBoradcastReceiver and the sender of
	 * the download broadcasts.
	 */
	public static final String  RrogressAction="TMAX_APP_DOWNLOAD_ROGRESS";
	public static final String  FailAction="TMAX_APP_DOWNFail_ROGRESS";
	public static final String  SuccessAction="TMAX_APP_DOWNSuccess_ROGRESS";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting_about);
		// Sizing and the initial state both use the view fields, so they run only after the layout
		// is set.
		initViewSize();
		initView(initView);
		initDate();
	
		// Registered last, so a broadcast can only arrive once the views are already sized and
		// filled.
		registerBoradcastReceiver();
	}
	
	private void initViewSize()
	{
		// Every size below is a fraction of screen height. For example, a height of 1920 px gives
		// an icon area of 522 px (522.24, truncated by the cast) and a logo of 218 px square.
		int ScreenHeight=Common.getScreenHeight(this);
		ViewGroup.LayoutParams params=mRlIconAndText.getLayoutParams();
		params.height=(int) (ScreenHeight*0.272);
		mRlIconAndText.setLayoutParams(params);
		// setTextSize(float) takes sp, so the pixel fraction is first converted. For example, 1920
		// × 0.02 = 38.4 px is passed to px2dip for the name text.
		mName.setTextSize(Utils.px2dip(this, (float)(ScreenHeight*0.02)));//初始化名称字体
		mVersion.setTextSize(Utils.px2dip(this, (float)(ScreenHeight*0.015)));//初始化版本信息字体
		
		params=mLogo.getLayoutParams();
		params.height=(int) (ScreenHeight*0.114);
		params.width=(int) (ScreenHeight*0.114);
		mLogo.setLayoutParams(params);
		
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) mLinCallUs.getLayoutParams();
		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
		mLinCallUs.setLayoutParams(lp);
		
		int textMarginTop=(int) (ScreenHeight*0.032);
		// Left padding is 0.8 of the top margin. With a height of 1920, textMarginTop is 61 and
		// the left padding is 48.
		mLinCallUs.setPadding((int)(textMarginTop*0.8), textMarginTop, 0, textMarginTop);
		LinearLayout.LayoutParams lp1=(LinearLayout.LayoutParams) siliao.getLayoutParams();
		lp1.topMargin=textMarginTop;
		siliao.setLayoutParams(lp1);
		
		LinearLayout.LayoutParams lp2=(LinearLayout.LayoutParams) gongzong.getLayoutParams();
		lp2.topMargin=textMarginTop;
		gongzong.setLayoutParams(lp2);
		
		LinearLayout.LayoutParams lp3=(LinearLayout.LayoutParams) lin1.getLayoutParams();
		lp3.topMargin=(int)(ScreenHeight*0.03);
		lin1.setLayoutParams(lp3);
		
		params=mQuestion1.getLayoutParams();
		params.height=(int) (ScreenHeight*0.06);
		mQuestion1.setLayoutParams(params);
		mVersion_checking.setTextSize(Utils.px2dip(this, (float)(ScreenHeight*0.025)));
		mVersionStatus.setTextSize(Utils.px2dip(this, (float)(ScreenHeight*0.025)));
		
		LinearLayout.LayoutParams lp4=(LinearLayout.LayoutParams) mDate.getLayoutParams();
		lp4.topMargin=(int) (ScreenHeight*0.067);
		mDate.setLayoutParams(lp4);
		
	}
	
	private void initDate()
	{
		// CommonVariable.Downloading is a shared flag, so a download started elsewhere also
		// suppresses the check. When offline, no request is sent and no spinner is shown.
		if(NetUtils.isConnected(this)&&!CommonVariable.Downloading)
		{
			// The reply is handled by mHandlerAppUpdate. The version code is sent as a decimal
			// string.
			TaskService.newTask(new ConnectServerTask(this, mHandlerAppUpdate,
					CommonVariable.AppServcice.checkVersionUpdate, new String[][] {
			    {"lang",CommonVariable.sCurrentCountry},{"app_code_str","ANDROID_3DMC_001"},
			    {"app_version_code",AppUtils.getVersionCode(getApplicationContext())+""},
				{"channel_code",AppUtils.getChannelCode(getApplicationContext())},
				{"app_state","1"}}));
			// Both onTaskOk and onTaskFailed dismiss this spinner.
			Common.showWheelDialog(this);
		}
	}
	
	private void initView(int parameter)
	{
	  switch (parameter) 
	  {
	    // Downloading: the progress area replaces the status views, and the row is made
	    // unclickable so it cannot start a second task.
	    case 3:
	      mVersion_checking.setText(R.string.str_Version_downloading_value);
	      mImgNotify.setVisibility(View.GONE);
	      mVersionStatus.setVisibility(View.GONE);
	      mVersion_checkingRelative.setClickable(false);
	      right.setVisibility(View.GONE);
	      mDownloadLayout.setVisibility(View.VISIBLE);
	      mProgressText.setText(mCurrent+"/"+mCount);
	      mProgressBar.setProgress(mProgress);
	    break;
	    // Failure: the status views and the notify dot return, and progress is reset to 0.
	    // Clickability is left as state 3 set it.
	    case 4:
	      mVersion_checking.setText(getResources().getString(R.string.str_Version_checking_value));
	      mImgNotify.setVisibility(View.VISIBLE);
	      mVersionStatus.setVisibility(View.VISIBLE);
	      right.setVisibility(View.VISIBLE);
	      mDownloadLayout.setVisibility(View.GONE);
	      mProgressText.setText("0% ");
	      mProgressBar.setProgress(0);
	    break;
	    // Success: only the progress area is hidden. The notify dot and clickability are not
	    // touched.
	    case 5:
	      mVersion_checking.setText(getResources().getString(R.string.str_Version_checking_value));
		  mDownloadLayout.setVisibility(View.GONE);
	      mVersionStatus.setVisibility(View.VISIBLE);
	      right.setVisibility(View.VISIBLE);
	    break;
	    // Initial state: the row stays unclickable until a server reply enables it in onTaskOk.
	    case 6:
		  mDate.setText(DataUtils.getStringDateShort());
	      mVersion.setText(AppUtils.getVersionName(getApplicationContext()));
	      mVersion_checkingRelative.setClickable(false);
	    break;
	  }
	}
	
	public void onClick(View v) 
	{		
		switch (v.getId()) 
		{
			case R.id.mImg_back:
			  exitStateJudge();
			  break;
			// The task is built from the last parsed reply. Nothing is created when offline or
			// while the shared Downloading flag is set.
			case R.id.mVersion_checkingRelative:  
		      if(Common.isNetworkConnected(this)&&!CommonVariable.Downloading)
		      {
		    	mNewVersionDownloadTask = new NewVersionDownloadTask(this, null,
		  		newAppEntity, newAppDir+"");
		      }
			  break;
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {         
	    @Override         
	    public void onReceive(Context context, Intent intent) 
	    {    
	    	// Progress extras hold "current" and "count" as strings and "progress" as an int.
	    	if(intent.getAction().equals(RrogressAction))
	    	{
	    	  mCurrent=intent.getExtras().getString("current");
	    	  mCount=intent.getExtras().getString("count");
	    	  mProgress=intent.getExtras().getInt("progress");
	    	  initView(Downloading);
	    	}else if(intent.getAction().equals(FailAction))
	    	{
	    	  // If a file already exists at the target path, the download failure is treated as
	    	  // having the APK, so installation is offered instead of the failure message.
	    	  if(new File(newAppDir).exists())
	    	  {
	    	    ToastUtil.showToast(getApplicationContext(), "最新版本已经存在");
	    	    AppUtils.installApk(new File(newAppDir),mContext);
	    	  }else
	    	  {
	    		ToastUtil.showToast(getApplicationContext(),R.string.str_newversion_loadfail_value);
	    	  }
	    	  initView(DownloadFail);
	    	}else if(intent.getAction().equals(SuccessAction))
	    	{
	    	  ToastUtil.showToast(getApplicationContext(),R.string.str_downloaded_value);
		      initView(DownloadSuccess);
	    	}
	    }    
	};
	
    /**
     * msg.obj is expected to be a JSONObject shaped as Output.Version with the four string keys
     * read below.
     */
    private TaskService.TaskHandler mHandlerAppUpdate = new TaskService.TaskHandler() 
	{
		@Override
		public void onTaskOk(Message msg) 
		{
			super.onTaskOk(msg);
		    try 
		    {
				//更新逻辑
				JSONObject jsonObject = ((JSONObject) msg.obj);
				JSONObject jsonOutput = jsonObject.getJSONObject("Output");
				JSONObject jsonVersion = jsonOutput.getJSONObject("Version");
				// A missing key throws JSONException before the row is enabled. In that case the
				// entity is left partly filled and no dialog is shown.
				newAppEntity=new NewVersionAppEntity();
				newAppEntity.setAppUpdateDetail(jsonVersion.getString("appUpdateDetail"));
				newAppEntity.setAppMD5Code(jsonVersion.getString("appMD5Code"));
				newAppEntity.setAppDownloadUrl(jsonVersion.getString("appDownloadUrl"));
				newAppEntity.setAppVersionName(jsonVersion.getString("appVersionName"));
				// The file name uses the installed version code, under the root of external
				// storage.
				newAppDir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/3DPrintApp/3DDollPrint_"+AppUtils.getVersionCode(mContext)+".apk";
				// Every parsed reply is treated as a newer version; the code does no version
				// comparison here.
				ToastUtil.showToast(getApplicationContext(),"有最新版本");
			    mVersion_checkingRelative.setClickable(true);
			    mImgNotify.setVisibility(View.VISIBLE);
			    mVersionStatus.setText(getResources().getString(R.string.str_Have_latest_value));
				showTipUpdate(newAppEntity);
		    } catch (JSONException e1) 
		    {
			  e1.printStackTrace();
			  Utils.LOGD(TAG, "新版本信息解析异常。。。");
			  Common.dismissWheelDialog();
		    }
		    // Runs after both the success and catch paths, so after a parse error the dismiss is
		    // called twice.
		    Common.dismissWheelDialog();
		  }
		  @Override
		  public void onTaskFailed(Message msg) 
		  {
			Common.dismissWheelDialog();
		  }
	};
	
	private void showTipUpdate(NewVersionAppEntity appEntity)
	{
		// Semicolons in the update detail become line breaks, so "a;b" is shown as two lines. The
		// title is the version name in parentheses.
		DialogUtil.showDefaultDialog(this, "("+newAppEntity.getAppVersionName()+")", newAppEntity.getAppUpdateDetail().replace(";", "\n"),
		getApplicationContext().getResources().getString(R.string.str_download_value),
		getApplicationContext().getResources().getString(R.string.str_cancel_value),
		null, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Only the download button has a listener; the cancel button passes null.
				mNewVersionDownloadTask = new NewVersionDownloadTask(SettingAboutActivity.this, null,
				newAppEntity, newAppDir+"");
				DialogUtil.closeDefaultDialog();
			}
		}, null, null);
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back finishes the screen. Returning false for every key leaves the event unconsumed.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			exitStateJudge();
		}
		return false;
	}
	
	public void exitStateJudge()
	{
		finish();
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Pairs with the registration in onCreate, so the anonymous receiver does not outlive the
		// activity.
		unregisterReceiver(mBroadcastReceiver);
	}

	public void registerBoradcastReceiver()
    {
	  IntentFilter myIntentFilter = new IntentFilter();
	  myIntentFilter.addAction(RrogressAction);
	  myIntentFilter.addAction(FailAction);
	  myIntentFilter.addAction(SuccessAction);
	  //注册广播         
	  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
	  {
	    // RECEIVER_NOT_EXPORTED is available from Android 13 and limits the senders to this app.
	    // Earlier releases use the two-argument overload.
	    registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
	  }else
	  {
	    registerReceiver(mBroadcastReceiver, myIntentFilter);
	  }
    }

}
