// Stand-in for the support library's Fragment: the framework's own android.app.Fragment
// (which has getContext()); permission results are handed to the AndPermission stand-in.
package android.support.v4.app;

import com.yanzhenjie.permission.AndPermission;

public class Fragment extends android.app.Fragment {

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
