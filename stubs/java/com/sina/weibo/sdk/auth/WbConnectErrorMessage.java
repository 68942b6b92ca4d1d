// Stand-in for the Weibo SDK: an authorization error.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
	public String getErrorMessage() {
		// This is always null here, while the Weibo SDK gives the error's message.
		return null;
	}
}
