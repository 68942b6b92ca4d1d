// Stand-in for the Facebook SDK: a shared photo.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto extends ShareMedia {
	private SharePhoto() {
	}

	public static final class Builder {
		/**
		 * Discarded here, as is the caption below.
		 */
		public Builder setBitmap(Bitmap bitmap) {
			return this;
		}

		public Builder setCaption(String caption) {
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto();
		}
	}
}
