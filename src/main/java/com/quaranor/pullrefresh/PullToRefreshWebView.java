package com.quaranor.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 内容为 WebView 的下拉刷新控件。没有设置监听时，下拉刷新即重新加载当前网页，
 * 网页加载完后由调用者 onRefreshComplete()。
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected void onRefreshWithoutListener() {
		getRefreshableView().reload();
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		WebView webView = getRefreshableView();
		float density = getResources().getDisplayMetrics().density;
		int contentHeight = (int) Math.floor(webView.getContentHeight() * density);
		return webView.getScrollY() >= contentHeight - webView.getHeight();
	}
}
