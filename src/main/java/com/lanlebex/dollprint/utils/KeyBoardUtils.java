/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager system service;
 * both methods do nothing if the service is unavailable.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class KeyBoardUtils {

	/** 让输入框获得焦点并弹出软键盘 */
	public static void openKeybord(EditText editText, Context context) {
		// Focus is taken first because showSoftInput acts on the view that has input focus;
		// SHOW_IMPLICIT lets the system decline to show the keyboard.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 收起输入框的软键盘 */
	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hiding goes through the view's window token, so the EditText must be attached to a
			// window; flags 0 puts no condition on hiding.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
