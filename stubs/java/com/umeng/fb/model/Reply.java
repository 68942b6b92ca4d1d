// Stand-in for the Umeng feedback SDK: one message of a feedback conversation.
package com.umeng.fb.model;

public class Reply {
	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String STATUS_SENDING = "sending";
	public static final String STATUS_SENT = "sent";

	public String content;
	public String type;
	public String status;
	public long created_at;
}
