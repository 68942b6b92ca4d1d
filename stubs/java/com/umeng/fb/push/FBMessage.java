// Stand-in for the Umeng feedback SDK: a pushed feedback message.
package com.umeng.fb.push;

public class FBMessage {
	public FBMessage(String custom) {
	}
}
