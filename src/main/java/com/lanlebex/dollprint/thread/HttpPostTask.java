/*
 * Sends one form POST with afinal's FinalHttp and passes the outcome to the caller's handler as a
 * String: the response's toString() on success, or the library's error message on failure, both
 * with arg code 0.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;

import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpPostTask extends Task {

	private String TAG = "HttpPostTask";
	private AjaxParams mParams;
	private Context mContext;
	private String mUrl;
	private TaskService.TaskHandler mHanlder;

	public HttpPostTask(Context ctx, AjaxParams params, String url, TaskService.TaskHandler hanlder) {
		super(ctx, hanlder);
		this.mParams = params;
		this.mContext = ctx;
		this.mUrl = url;
		this.mHanlder = hanlder;
	}

	@Override
	public void run() {
		// A new FinalHttp is made for every run, so no client state is shared between posts.
		FinalHttp finalHttp = new FinalHttp();
		// No looper is prepared on this pooled worker thread (a second prepare on a reused thread
		// throws), so FinalHttp delivers the callbacks on the main looper and run() returns at once.
		finalHttp.post(mUrl, mParams, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				Utils.LOGE(TAG, " post请求成功" + t.toString());
				// The response is turned into text with toString, so callers always receive a
				// String.
				mHanlder.sendObjectMessage(Task.TASK_OK, t.toString(), 0);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Utils.LOGE(TAG, " post请求失败 " + strMsg);
				// Only strMsg is passed on; the Throwable and errorNo stay here.
				mHanlder.sendObjectMessage(Task.TASK_FAILED, strMsg, 0);
			}
		});
	}
}
