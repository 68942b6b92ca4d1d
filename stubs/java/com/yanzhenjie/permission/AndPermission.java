// Stand-in for the AndPermission library: asks Android for the permissions through the
// (support) Fragment's requestPermissions and answers the app's PermissionListener. The support
// Fragment stand-in hands the system's answer back through onRequestPermissionsResult.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndPermission {
	private static final Map<String, Request> sPending = new HashMap<String, Request>();

	public static Request with(android.support.v4.app.Fragment fragment) {
		return new Request(fragment);
	}

	public static SettingService defineSettingDialog(final Activity activity, final int requestCode) {
		return new SettingService() {
			@Override
			public void execute() {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivityForResult(intent, requestCode);
			}

			@Override
			public void cancel() {
			}
		};
	}

	/** Called by the support Fragment stand-in with the system's answer. */
	public static void onRequestPermissionsResult(Fragment fragment, int requestCode,
			String[] permissions, int[] grantResults) {
		Request request = sPending.remove(key(fragment, requestCode));
		if (request != null) {
			request.answer();
		}
	}

	private static String key(Fragment fragment, int requestCode) {
		return System.identityHashCode(fragment) + ":" + requestCode;
	}

	public static class Request implements Rationale {
		private final Fragment mFragment;
		private int mRequestCode;
		private String[] mPermissions = new String[0];
		private RationaleListener mRationaleListener;
		private PermissionListener mListener;

		Request(Fragment fragment) {
			mFragment = fragment;
		}

		public Request requestCode(int requestCode) {
			mRequestCode = requestCode;
			return this;
		}

		public Request permission(String... permissions) {
			mPermissions = permissions;
			return this;
		}

		public Request rationale(RationaleListener listener) {
			mRationaleListener = listener;
			return this;
		}

		public Request callback(PermissionListener listener) {
			mListener = listener;
			return this;
		}

		public void start() {
			if (denied().isEmpty()) {
				answer();
				return;
			}
			boolean explain = false;
			for (String p : denied()) {
				explain |= mFragment.shouldShowRequestPermissionRationale(p);
			}
			if (explain && mRationaleListener != null) {
				mRationaleListener.showRequestPermissionRationale(mRequestCode, this);
			} else {
				resume();
			}
		}

		@Override
		public void resume() {
			sPending.put(key(mFragment, mRequestCode), this);
			mFragment.requestPermissions(mPermissions, mRequestCode);
		}

		private List<String> denied() {
			List<String> list = new ArrayList<String>();
			for (String p : mPermissions) {
				if (mFragment.getActivity().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
					list.add(p);
				}
			}
			return list;
		}

		void answer() {
			if (mListener == null) {
				return;
			}
			List<String> denied = denied();
			if (denied.isEmpty()) {
				List<String> granted = new ArrayList<String>();
				for (String p : mPermissions) {
					granted.add(p);
				}
				mListener.onSucceed(mRequestCode, granted);
			} else {
				mListener.onFailed(mRequestCode, denied);
			}
		}
	}
}
