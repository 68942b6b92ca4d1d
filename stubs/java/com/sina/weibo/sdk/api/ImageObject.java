// Stand-in for the Weibo SDK: a shared picture.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	/**
	 * This keeps no picture here, unlike the Weibo SDK.
	 */
	public void setImageObject(Bitmap bitmap) {
	}
}
