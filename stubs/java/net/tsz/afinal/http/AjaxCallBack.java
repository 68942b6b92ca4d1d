// Stand-in for the afinal library (net.tsz.afinal): callbacks of FinalHttp, delivered on the
// looper of the thread that started the request (the main looper when that thread has none).
package net.tsz.afinal.http;

/**
 * This callback lacks afinal's onStart() and progress(boolean, int).
 */
public abstract class AjaxCallBack<T> {

	/** 下载进度；只在知道总长度（count > 0）时回调 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo 为 HTTP 状态码，网络异常时为 0 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
