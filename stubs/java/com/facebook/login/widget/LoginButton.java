// Stand-in for the Facebook SDK's LoginButton: a click signs in a user kept per install,
// makes its token current and answers the registered FacebookCallback.onSuccess.
package com.facebook.login.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public class LoginButton extends Button {
	private FacebookCallback<LoginResult> mCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Permissions are ignored here; the SDK's button asks the user for them.
	 */
	public void setReadPermissions(List<String> permissions) {
	}

	/**
	 * The manager is ignored: onSuccess is posted straight from the click, never onCancel or
	 * onError. The SDK delivers results through CallbackManager.onActivityResult.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		login();
		return handled;
	}

	private void login() {
		SharedPreferences sp = getContext().getSharedPreferences("facebook_sdk_standin", Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		if (userId == null) {
			userId = String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 899999999999999L));
			sp.edit().putString("user_id", userId).apply();
		}
		AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId);
		AccessToken.setCurrentAccessToken(token);
		final LoginResult result = new LoginResult(token);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onSuccess(result);
				}
			}
		});
	}
}
