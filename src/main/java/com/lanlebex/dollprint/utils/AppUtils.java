package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 应用与设备信息。
 */
public class AppUtils {
	private static final String TAG = "AppUtils";
	/** 渠道号在清单 meta-data 中的名字 */
	private static final String CHANNEL_META = "UMENG_CHANNEL";
	/** 没有配置渠道时使用的渠道号 */
	private static final String DEFAULT_CHANNEL = "official";

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Utils.LOGE(TAG, "getPackageInfo: " + e);
			return null;
		}
	}

	/** 版本号，取不到时为 0 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 版本名，取不到时为 "" */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 应用名 */
	public static String getAppName(Context context) {
		try {
			return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 渠道号：清单 meta-data UMENG_CHANNEL，没有时为 "official" */
	public static String getChannelCode(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get(CHANNEL_META) != null) {
				return String.valueOf(ai.metaData.get(CHANNEL_META));
			}
		} catch (Exception e) {
			Utils.LOGE(TAG, "getChannelCode: " + e);
		}
		return DEFAULT_CHANNEL;
	}

	/** 产品 ID：1 国内版，2 海外版（即 CommonVariable.sCurrentVersion） */
	public static int getProductID(Context context) {
		try {
			return Integer.parseInt(CommonVariable.sCurrentVersion);
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** 由硬件参数拼成的设备标识码 */
	public static String getAndroidOnlyCode() {
		String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT;
		return "35" + Integer.toHexString(info.hashCode()) + Integer.toHexString(Build.FINGERPRINT.hashCode());
	}

	/** 手机厂商 */
	public static String getPhoneFactory() {
		return Build.MANUFACTURER;
	}

	/** 内部存储的总容量与可用容量 */
	public static String getRomInfo() {
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			return "total:" + FileSizeUtil.FormetFileSize(stat.getTotalBytes()) + ",available:"
					+ FileSizeUtil.FormetFileSize(stat.getAvailableBytes());
		} catch (Exception e) {
			Utils.LOGE(TAG, "getRomInfo: " + e);
			return "";
		}
	}

	/** WIFI 网卡 MAC 地址，取不到时为 "" */
	@SuppressWarnings("deprecation")
	public static String getWlanMAC(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			Utils.LOGE(TAG, "getWlanMAC: " + e);
		}
		return "";
	}

	/** 打开安装界面安装下载好的 apk */
	public static void installApk(File apk, Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(ApkProvider.getUri(context, apk), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			Utils.LOGE(TAG, "installApk: " + e);
		}
	}
}
