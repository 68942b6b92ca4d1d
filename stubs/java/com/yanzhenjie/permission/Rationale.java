// Stand-in for the AndPermission library: lets the app go on with (resume) a request after
// explaining it.
package com.yanzhenjie.permission;

public interface Rationale {
	void resume();
}
