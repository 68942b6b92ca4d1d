/*
 * Reads the highest photo resolution, in pixels, offered by the first back-facing camera,
 * returning 0 when there is no such camera or it cannot be opened.
 */
package com.lanlebex.dollprint.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机信息。
 */
public class CameraUtils {

	/**
	 * 后置相机支持的最大照片像素数，取不到时为 0。
	 */
	@SuppressWarnings("deprecation")
	public static long getBackPixels() {
		long max = 0;
		Camera camera = null;
		try {
			int count = Camera.getNumberOfCameras();
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < count; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					// Opening fails with an exception if another app holds the camera; the catch
					// then returns whatever max holds, normally 0.
					camera = Camera.open(i);
					List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
					if (sizes != null) {
						for (Camera.Size s : sizes) {
							// The product is taken in long. Example: 4000 x 3000 gives 12,000,000.
							max = Math.max(max, (long) s.width * s.height);
						}
					}
					// Only the first back-facing camera is checked.
					break;
				}
			}
		} catch (Exception e) {
			Utils.LOGE("CameraUtils", "getBackPixels: " + e);
		} finally {
			// The camera is released in finally, so it is freed even when reading its parameters
			// throws.
			if (camera != null) {
				camera.release();
			}
		}
		return max;
	}
}
