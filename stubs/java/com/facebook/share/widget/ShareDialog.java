// Stand-in for the Facebook SDK's ShareDialog: any content can be shown, and show() completes
// at once.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class ShareDialog {
	public enum Mode {
		AUTOMATIC
	}

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	/**
	 * This does nothing here, while the Facebook SDK opens a share dialog.
	 */
	public void show(ShareContent content, Mode mode) {
	}
}
