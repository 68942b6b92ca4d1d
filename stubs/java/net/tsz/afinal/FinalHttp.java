// Stand-in for the afinal library (net.tsz.afinal): asynchronous HTTP GET / form POST / file
// download over java.net.HttpURLConnection (see net.tsz.afinal.http.HttpHandler).
package net.tsz.afinal;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

/**
 * Unlike afinal's FinalHttp, this stub has no header, cookie, timeout or retry configuration, and
 * each request runs on its own new thread.
 */
public class FinalHttp {

	public FinalHttp() {
	}

	/** 参数拼在查询串上；onSuccess 收到响应正文（String） */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		new HttpHandler<T>("GET", url, null, null, false, callBack).start();
	}

	/** 表单 POST；onSuccess 收到响应正文（String） */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String body = params == null ? "" : params.getParamString();
		new HttpHandler<T>("POST", url, body, null, false, callBack).start();
	}

	/** 下载到 target；isResume 时从已有文件长度处续传 */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>("GET", url, null, new File(target), isResume, callBack);
		handler.start();
		return handler;
	}
}
