// Stand-in for the AndPermission library: sends the user to the app's system settings page.
package com.yanzhenjie.permission;

public interface SettingService {
	void execute();

	void cancel();
}
