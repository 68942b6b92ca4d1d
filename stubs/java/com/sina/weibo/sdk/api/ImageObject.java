// Stand-in for the Weibo SDK: a shared picture.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public Bitmap imageBitmap;

	public void setImageObject(Bitmap bitmap) {
		imageBitmap = bitmap;
	}
}
