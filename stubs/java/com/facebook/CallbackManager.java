// Stand-in for the Facebook SDK: routes activity results to callbacks. The stand-in's login
// and share answer directly, so no activity result is waited for.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Always false; the SDK's manager routes results to callbacks.
					return false;
				}
			};
		}
	}
}
