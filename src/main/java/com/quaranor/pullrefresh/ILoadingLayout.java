package com.quaranor.pullrefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows you to change the properties of a Loading Layout.
 * 
 * Interface that可以允许你改变载入分层的属性。
 */
public interface ILoadingLayout {

	/**
	 * Set the Label that is shown during Pull to Refresh.
	 * 
	 * 设置Label是显示在 Pull to Refresh 的说明。
	 * 
	 * @param pullLabel
	 *            - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the Label that is shown during Refreshing.
	 * 
	 * Set that Label 是显示在 刷新。
	 * 
	 * 
	 * @param refreshingLabel
	 *            - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the Label that is shown during the transition from
	 * "Pull to Refresh" to "Release to Refresh".
	 * 
	 * 设置那 Label 在过渡时间里显示
	 * 
	 * @param releaseLabel
	 *            - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set's the last updated label, shown underneath the heading
	 * 
	 * 设置最后更新标签，在下面显示标题
	 * 
	 * @param label
	 *            - Label to set
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the drawable used in the loading layout.
	 * 
	 * 设置载入分层使用绘制。
	 * 
	 * @param imageDrawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Set's the Typeface of the Text displayed in this Layout.
	 * 
	 * 设置文本的字型，显示在该布局。
	 * 
	 * 
	 * @param tf
	 *            - Typeface to set
	 */
	public void setTextTypeface(Typeface tf);

}
