/*
 * Binds a phone number to a third-party login. The user asks for an SMS code, enters it, and after
 * the server verifies the code a login task runs with the stored third-party uid, then the home
 * page opens. The Get code button starts a countdown and a check request whose result goes to
 * mTaskHandlerCode. Submit sends the verify request to verifyHandler, which chains UserLoginTask
 * into loginHandler. mLoginType comes from the intent in onCreate; it picks the stored third-party
 * record and is sent as the login type. An SmsUtil content observer is given the code field and is
 * registered on the SMS provider for the life of the activity.
 */
package com.lanlebex.dollprint.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.ConnectServerTask;
import com.lanlebex.dollprint.thread.GetCodeTimerTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.thread.UserLoginTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.KeyBoardUtils;
import com.lanlebex.dollprint.utils.SmsUtil;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ThirdLoginInfoUtils;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class UserThirdBindPhoneActivity extends BaseActivity
{
    private String TAG = "UserThridBindPhoneActivity";
    @ViewInject(click = "onClick", id = R.id.lin_back)
    LinearLayout lin_back;
    @ViewInject(click = "onClick", id = R.id.mTelephoneNumInput)
    EditText mTelephoneNumInput;
    @ViewInject(click = "onClick", id = R.id.mCodeInput)
    EditText mCodeInput;
    @ViewInject(click = "onClick", id = R.id.mGetCode)
    TextView mGetCode;
    @ViewInject(click = "onClick", id = R.id.mSubmit)
    Button mSubmit;
    
    private TextView mTitle;
    
    /**
     * Replaced on each code request by startTimer and cancelled in onDestroy.
     */
    private GetCodeTimerTask mTimerTask;
    
    private int mLoginType = 0;
    
    /**
     * On success it shows the server's "msg" text. On failure it restores the Get code label and
     * makes the button clickable again, so the user can ask again.
     */
    private TaskService.TaskHandler mTaskHandlerCode = new TaskService.TaskHandler()
    {
        public void onTaskOk(Message msg)
        {
            super.onTaskOk(msg);
            try
            {
                // msg.obj is cast to JSONObject. If the "msg" key is missing, the JSONException is
                // only printed and no toast appears.
                JSONObject resultJson = (JSONObject) msg.obj;
                String jsonResult = resultJson.getString("msg");
                ToastUtil.showToast(getApplicationContext(), jsonResult);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onTaskFailed(Message msg)
        {
            mGetCode.setText(getResources().getString(R.string.str_GetCode_value));
            mGetCode.setClickable(true);
            ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
        }
        
    };
    
    private TaskService.TaskHandler verifyHandler = new TaskService.TaskHandler()
    {
        public void onTaskOk(Message msg)
        {
            // The user is verified by the code, and then a third-party login runs with the stored
            // Uid for mLoginType and the entered phone; mLoginType is also the login type stored.
            String Uid = ThirdLoginInfoUtils.readThridLoginInfo(getApplicationContext(), mLoginType).Uid;
            String[][] params = new String[][]
            {
                    { "lang", CommonVariable.sCurrentCountry },
                    { "puid", Uid },
                    { "sex", UserInfoUtils.getsUserGender(getApplicationContext()) },
                    { "telephone", mTelephoneNumInput.getText().toString().trim() },
                    { "nickname", UserInfoUtils.getNickName(getApplicationContext()) },
                    { "type", "" + mLoginType } };
            // The wheel dialog shown by submit stays open here. loginHandler closes it in both of
            // its branches.
            TaskService.newTask(new UserLoginTask(UserThirdBindPhoneActivity.this, loginHandler, params, mLoginType));
        };
        
        @Override
        public void onTaskFailed(Message msg)
        {
            // Closes the wheel dialog that submit opened before sending the verify request.
            Common.dismissWheelDialog();
            ToastUtil.showToast(mContext, msg.obj.toString());
        }
        
    };
    
    TaskService.TaskHandler loginHandler = new TaskService.TaskHandler()
    {
        public void onTaskOk(Message msg)
        {
            // On success the entered phone is stored both as the user name and as the bound phone,
            // the account is marked bound, and HomePageAct opens with "isUser" set to true.
            MaterialSelectPopWindow.is_click_login_success = true;
            final String telNumber = mTelephoneNumInput.getText().toString().trim();
            UserInfoUtils.setUserName(mContext, telNumber);
            UserInfoUtils.setUserBindPhoneNum(mContext, telNumber);
            UserInfoUtils.setUserAlreadyBind(mContext, true);
            Common.dismissWheelDialog();
            ToastUtil.showToast(mContext, msg.obj.toString());
            Bundle bdl = new Bundle();
            bdl.putBoolean("isUser", true);
            Common.JumpActivity(UserThirdBindPhoneActivity.this, HomePageAct.class, bdl, true);
            
        };
        
        @Override
        public void onTaskFailed(Message msg)
        {
            Common.dismissWheelDialog();
            // A failed login clears the stored user info.
            ToolUtil.clearUserInfo(UserThirdBindPhoneActivity.this);
            ToastUtil.showToast(mContext, msg.obj.toString());
        };
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_updatephone);
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws. If the "login_type" key is missing, getInt returns 0.
        mLoginType = getIntent().getExtras().getInt("login_type");
        mTitle = (TextView) findViewById(R.id.title_id);
        mTitle.setText("手机号绑定");
        mTelephoneNumInput.addTextChangedListener(watcher);
        mCodeInput.addTextChangedListener(watcher);
        content = new SmsUtil(this, new TaskService.TaskHandler(), mCodeInput);
        // The observer watches the SMS provider URI and its descendants. onDestroy unregisters it.
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
    }
    
    protected void onResume()
    {
        super.onResume();
        // Submit is enabled only while both fields are non-empty, as the text watcher decides.
        watcher.afterTextChanged(null);
    }

    /**
     * For login type 2 this only writes a log entry. Other types do nothing.
     */
    public void cancelPhoneBind() {
        if (mLoginType == 2) {
            Utils.LOGE(TAG, "执行了微博退出授权");
        }
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lin_back:
            	cancelPhoneBind();
                UserThirdBindPhoneActivity.this.finish();
                break;
            case R.id.mTelephoneNumInput:
                mTelephoneNumInput.setCursorVisible(true);
                break;
            case R.id.mCodeInput:
                mCodeInput.setCursorVisible(true);
                break;
            case R.id.mGetCode:
                // The code request is sent only after the phone passes checkPhoneNum. The button
                // is disabled and the countdown starts before the request goes out.
                if (ToolUtil.checkPhoneNum(getApplicationContext(), mTelephoneNumInput.getText().toString().trim()))
                {
                    mGetCode.setClickable(false);
                    mCodeInput.requestFocus();
                    startTimer();
                    TaskService.newTask(new ConnectServerTask(UserThirdBindPhoneActivity.this, mTaskHandlerCode,
                            CommonVariable.WEB_SERVER_ADDR + "/app/check.aspx?act=phone", new String[][]
                            { { "lang", "" + Common.getCountry(getApplicationContext()) },
                                    { "mobile", mTelephoneNumInput.getText().toString().trim() }, { "type", "ver" } }));
                }
                break;
            case R.id.mSubmit:
                // The phone number is checked again here. The code is not checked locally beyond
                // the text watcher's non-empty test.
                if (ToolUtil.checkPhoneNum(getApplicationContext(), mTelephoneNumInput.getText().toString().trim()))
                {
                    String verifyMobileStr[][] = new String[][]
                    {
                            { "lang", CommonVariable.sCurrentCountry },
                            { "user_mobile", mTelephoneNumInput.getText().toString().trim() },
                            { "code", mCodeInput.getText().toString().trim() } };
                    Common.showWheelDialog(UserThirdBindPhoneActivity.this);
                    TaskService.newTask(new ConnectServerTask(UserThirdBindPhoneActivity.this, verifyHandler,
                            CommonVariable.WEB_SERVER_ADDR + "/app/reg.aspx?act=verify", verifyMobileStr));
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Each tick writes the seconds left followed by a suffix string, for example 5 becomes "5"
     * plus that suffix. At zero or below, the button becomes clickable again with the resend text.
     */
    private void startTimer()
    {
        mTimerTask = new GetCodeTimerTask(mContext);
        mTimerTask.startTimer(new GetCodeTimerTask.TimerListener()
        {
            
            @Override
            public void onCountdown(int time_left)
            {
                if (time_left <= 0)
                {
                    mGetCode.setClickable(true);
                    mGetCode.setText(getApplicationContext().getResources().getString(R.string.str_resend_value));
                }
                else
                {
                    mGetCode.setText(time_left + getApplicationContext().getResources().getString(R.string.str_miao_value));
                }
                
            }
        });
    }
    
    private TextWatcher watcher = new TextWatcher()
    {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            // The Editable argument is ignored and both fields are read directly, so calling this
            // with null is allowed.
            if (mTelephoneNumInput.getText().toString().trim().equals("") || mCodeInput.getText().toString().trim().equals(""))
            {
                mSubmit.setBackgroundResource(R.drawable.draw_general_btngray);
                mSubmit.setClickable(false);
            }
            else
            {
                mSubmit.setBackgroundResource(R.drawable.act_general_dialogbtn1);
                mSubmit.setClickable(true);
            }
            
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // super is not called, so back handling is only what is done here. Every key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	cancelPhoneBind();
            finish();
        }
        return false;
    }
    
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch that no child view consumes hides the keyboard for both input fields.
        KeyBoardUtils.closeKeybord(mTelephoneNumInput, getApplicationContext());
        KeyBoardUtils.closeKeybord(mCodeInput, getApplicationContext());
        return super.onTouchEvent(event);
    }
    
    SmsUtil content;
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The observer registered in onCreate is removed here so it stops writing into mCodeInput.
        this.getContentResolver().unregisterContentObserver(content);
        // The countdown runs on while the screen is paused and stops here.
        if (mTimerTask != null)
        {
            mTimerTask.cancelTimer();
        }
    }
    
}
