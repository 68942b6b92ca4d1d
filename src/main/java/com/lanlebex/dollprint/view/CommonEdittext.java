/*
 * Checks text as it is typed and reverts any change that is too long or has characters not allowed
 * for the field's declared type. The type comes from the common_edittext styleable attribute read
 * in the constructor: username, password, nickname or free text, the default. The watcher works
 * with MemoUtils, which keeps the latest trimmed text per view id: afterTextChanged saves it after
 * each change, and onTextChanged puts the saved value back when an edit is rejected. An optional
 * TextChangeListener gets the same callbacks plus empty and non-empty notices, and the keyboard's
 * Done key hides the soft keyboard.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.MemoUtils;
import com.lanlebex.dollprint.utils.StringHelper;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;

public class CommonEdittext extends EditText implements OnEditorActionListener {

	private String TAG = CommonEdittext.class.getSimpleName(); // 日志TAG
	private EditText mEditText;
	private Context mContext;
	private TextChangeListener textWatcherListener;
	/**
	 * Codes for the styleable value stored in edittext_type; any other value falls to the default
	 * branch and is checked for length only.
	 */
	private final static int username = 0;
	private final static int password = 1;
	private final static int nickname = 2;
	private final static int text = 3;
	/**
	 * One of the codes above, read once in the constructor; it defaults to text when the attribute
	 * is absent.
	 */
	private int edittext_type;

	/** 单个EDITTEXT的最大值 */
	private int max_length = 20;
	private TextWatcher watcher = new TextWatcher() {

		@Override
		// 监听当前输入的每个字符
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// When CommonVariable.sCurrentVersion is "2" the limit rises to 32 and stays there for
			// this view, because max_length is assigned nowhere else.
			if (CommonVariable.sCurrentVersion.equals("2")) {
				max_length = 32;
			}
			String mEditTextStr = mEditText.getText().toString();
			// Example: with the limit 20, typing a 21st character fails this test, a toast shows,
			// and the text saved by the last afterTextChanged is put back with the cursor at its
			// end.
			if (max_length < mEditTextStr.length()) {
				ToastUtil.showToast(mContext, "字符长度超过限制");
				mEditTextStr = (String) MemoUtils.GetInstance().getMeno(
						mEditText.getId());
				Utils.LOGE(TAG, "editable = " + mEditTextStr);
				// setText runs this watcher again on the restored text, which passes through the
				// same checks and is saved again by afterTextChanged; since the saved text is
				// trimmed, leading and trailing spaces are lost.
				mEditText.setText(mEditTextStr);
				mEditText.setSelection(mEditTextStr.length());
			} else {
				boolean isIllegal = false;
				// Empty text skips the type checks and goes straight to the listener.
				if (!TextUtils.isEmpty(mEditTextStr)) {
					switch (edittext_type) {
					case username:
						if (!StringHelper.isLegalUserName(mEditTextStr)) {
							isIllegal = true;
						}
						break;
					case password:
						if (!StringHelper.isLegalPassWord(mEditTextStr)) {
							isIllegal = true;
						}
						break;
					case nickname:
						if (StringHelper.isIllegalStr(mEditTextStr)){
							isIllegal = true;
						}
						break;
					case text:
						break;
					default:
						break;
					}
					// A rejected character is undone the same way as an over-long entry; the
					// cursor is only moved when the restored text is non-empty, since setSelection
					// is skipped for empty text.
					if (isIllegal) {
						ToastUtil.showToast(mContext, "非法字符");
						mEditTextStr = (String) MemoUtils.GetInstance().getMeno(
								mEditText.getId());
						Utils.LOGE(TAG, "editable = " + mEditTextStr);
						mEditText.setText(mEditTextStr);
						if (!TextUtils.isEmpty(mEditTextStr)) {
							mEditText.setSelection(mEditTextStr.length());
						}
					}
				}
				// The listener hears onTextChanged only for edits within the length limit; an
				// over-long edit is not passed on here, only the nested call made by the restoring
				// setText.
				if(textWatcherListener != null){
					textWatcherListener.onTextChanged(s, start, before, count);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(textWatcherListener != null){
				textWatcherListener.beforeTextChanged(s, start, count, after);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Saving after every change makes this the value onTextChanged restores when the next
			// edit is rejected.
			MemoUtils.GetInstance().uploadMeno(
					mEditText.getText().toString().trim(), mEditText.getId());
			if(textWatcherListener != null){
				textWatcherListener.afterTextChanged(s);
				// Reads the view's current text rather than s; text of only spaces counts as
				// non-empty here even though it is saved trimmed.
				if(!TextUtils.isEmpty(mEditText.getText().toString())){
					textWatcherListener.textChangeNoEmpty();
				}else{
					textWatcherListener.textChangeIsEmpty();
				}
			}

		}

	};

	public CommonEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 设置软键盘回车键为完成
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setOnEditorActionListener(this);
		// mEditText is this view itself, so the watcher reads and restores the widget it is
		// attached to.
		mEditText = this;
		mEditText.addTextChangedListener(watcher);
		// 添加完watcher之后记录初始内容
		MemoUtils.GetInstance().uploadMeno(
				mEditText.getText().toString().trim(), mEditText.getId());
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.common_edittext);
		// Index 0 is the first attribute of the common_edittext styleable; if unset, the field is
		// treated as free text and only the length is checked.
		edittext_type = ta.getInt(0, text);
	}

	public void addTextWatcherListener(TextChangeListener textChangeListener) {
		// Only one listener is kept; a later call replaces the earlier one.
		textWatcherListener = textChangeListener;
	}

	/**
	 * 该类是实际上是自定义EdittextView的监听事件
	 * 
	 * 
	 */
	public static class TextChangeListener implements TextWatcher {
		/**
		 * All methods are empty, so a subclass overrides only the callbacks it needs; the watcher
		 * calls textChangeNoEmpty or textChangeIsEmpty right after afterTextChanged.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		public void textChangeNoEmpty()
		{
			
		}
		
		public void textChangeIsEmpty()
		{
		
		}
	}

	/**
	 * 设置软键盘的完成按钮
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes the Done action; any other action returns false so the default
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// 隐藏软键盘
			Utils.LOGE(TAG, "点击了软键盘的完成按键。");
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when the input method reports an active view.
			if (imm.isActive())
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			return true;
		}
		return false;
	}

}
