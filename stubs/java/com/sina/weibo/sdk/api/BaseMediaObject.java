// Stand-in for the Weibo SDK: base of the shared media objects.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;

	/**
	 * This keeps no thumbnail here, unlike the Weibo SDK.
	 */
	public void setThumbImage(Bitmap bitmap) {
	}
}
