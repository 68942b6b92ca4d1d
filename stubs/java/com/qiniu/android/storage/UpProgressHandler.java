// Stand-in for the Qiniu SDK: upload progress (0.0 to 1.0).
package com.qiniu.android.storage;

public interface UpProgressHandler {
	void progress(String key, double percent);
}
