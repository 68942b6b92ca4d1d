// Stand-in for the QQ (Tencent) SDK: answer of login, profile and share calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
