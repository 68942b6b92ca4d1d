// Stand-in for the Facebook SDK: the result of a login.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
	private final AccessToken mAccessToken;
	private final Set<String> mGranted;
	private final Set<String> mDeclined;

	public LoginResult(AccessToken accessToken, Set<String> granted, Set<String> declined) {
		mAccessToken = accessToken;
		mGranted = granted;
		mDeclined = declined;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public Set<String> getRecentlyGrantedPermissions() {
		return mGranted;
	}

	public Set<String> getRecentlyDeniedPermissions() {
		return mDeclined;
	}
}
