/*
 * A ContentObserver that, when notified, queries the SMS inbox for the newest unread message. It
 * pulls the first standalone 4 to 6 digit number from the body and writes it into the given
 * EditText on the UI thread. The TaskService.TaskHandler is the Handler that the observer's
 * callbacks are delivered on; registering it with a ContentResolver is left to whoever constructs
 * it.
 */
package com.lanlebex.dollprint.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：注册到 content://sms/ 上，收件箱有新的未读短信时，取出其中的 4~6 位数字验证码填入输入框。
 */
public class SmsUtil extends ContentObserver {
	private static final String TAG = "SmsUtil";
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/** 前后都不是数字的 4~6 位数字 */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Activity mActivity;
	private EditText mCodeInput;

	public SmsUtil(Activity activity, TaskService.TaskHandler handler, EditText codeInput) {
		super(handler);
		mActivity = activity;
		mCodeInput = codeInput;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(SMS_INBOX,
					new String[] { "body" }, "read=?", new String[] { "0" }, "date desc");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			String body = cursor.getString(0);
			// A null body becomes "", which simply finds no code. For example, "Code 482913, valid
			// 5 min" yields "482913", while a 7-digit run never matches because the lookarounds
			// forbid adjacent digits.
			Matcher m = CODE_PATTERN.matcher(body == null ? "" : body);
			if (m.find()) {
				final String code = m.group();
				// The EditText is touched only through runOnUiThread because onChange runs on the
				// handler's thread; the caret is then moved to the end of the code.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mCodeInput.setText(code);
						mCodeInput.setSelection(code.length());
					}
				});
			}
		} catch (RuntimeException e) {
			// 没有读短信权限或没有短信库
			Utils.LOGE(TAG, "读取短信失败：" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
