/*
 * Runnable that stores the given Activity as its context; its run method does nothing.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;

public class ExceptionCrashTask implements Runnable {
	private String TAG = "ExceptionCrashTask";
	private Context context;

	public ExceptionCrashTask(Activity con) {
		context = con;
	}

	@Override
	public void run() {
	}

}
