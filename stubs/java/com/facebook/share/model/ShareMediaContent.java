// Stand-in for the Facebook SDK: shared content made of photos/videos.
package com.facebook.share.model;

public final class ShareMediaContent extends ShareContent {
	private ShareMediaContent() {
	}

	public static final class Builder {
		public Builder addMedium(ShareMedia medium) {
			// Discards the medium; the built content is empty.
			return this;
		}

		public ShareMediaContent build() {
			return new ShareMediaContent();
		}
	}
}
