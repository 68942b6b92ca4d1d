// Stand-in for the AndPermission library: asked to explain a request the user refused before.
package com.yanzhenjie.permission;

public interface RationaleListener {
	void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
