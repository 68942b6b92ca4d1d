// Stand-in for the Umeng feedback SDK: the conversation and user details stay on the device.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private static UserInfo sUserInfo;
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void openFeedbackPush() {
	}

	public void closeAudioFeedback() {
	}

	public Conversation getDefaultConversation() {
		return Conversation.getDefault(mContext);
	}

	public UserInfo getUserInfo() {
		return sUserInfo;
	}

	public void setUserInfo(UserInfo info) {
		sUserInfo = info;
	}

	public void updateUserInfo() {
	}
}
