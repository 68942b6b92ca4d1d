// Stand-in for the Umeng push SDK: no push service; the calls do nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent sInstance;

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void onAppStart() {
	}

	public void enable() {
	}
}
