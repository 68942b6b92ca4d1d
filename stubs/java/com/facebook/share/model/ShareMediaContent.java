// Stand-in for the Facebook SDK: shared content made of photos/videos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class ShareMediaContent extends ShareContent {
	private final List<ShareMedia> mMedia;

	private ShareMediaContent(Builder builder) {
		mMedia = new ArrayList<ShareMedia>(builder.mMedia);
	}

	public List<ShareMedia> getMedia() {
		return mMedia;
	}

	public static final class Builder {
		private final List<ShareMedia> mMedia = new ArrayList<ShareMedia>();

		public Builder addMedium(ShareMedia medium) {
			mMedia.add(medium);
			return this;
		}

		public ShareMediaContent build() {
			return new ShareMediaContent(this);
		}
	}
}
