// Stand-in for the Umeng feedback SDK: no developer replies are pushed, so no message is
// taken as feedback.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {
	private static FeedbackPush sInstance;

	public static synchronized FeedbackPush getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FeedbackPush();
		}
		return sInstance;
	}

	public boolean dealFBMessage(FBMessage message) {
		return false;
	}
}
