/*
 * Reports connectivity from the ConnectivityManager's active network, and finds the device's first
 * non-loopback IPv4 address by walking every network interface. Both connectivity methods go
 * through getActiveInfo, which returns null for a null context or a missing service, so both treat
 * those cases as having no connection.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络状态。
 */
public class NetUtils {

	private static NetworkInfo getActiveInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否有可用的网络连接 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/** 联网方式："wifi"、"mobile"，无连接时 "none" */
	public static String getConnectType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		}
		// Any other connected type falls through to the name NetworkInfo reports for it, instead
		// of one of the fixed strings.
		return info.getTypeName();
	}

	/** 本机局域网 IPv4 地址，取不到时 "" */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
			while (ifs != null && ifs.hasMoreElements()) {
				Enumeration<InetAddress> addrs = ifs.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// A 4-byte raw address means IPv4, so 16-byte IPv6 addresses are skipped. The
					// first match in enumeration order is returned even when several interfaces
					// qualify.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a SocketException while listing interfaces, is logged, and
			// the method falls back to "".
			Utils.LOGE("NetUtils", "getLocalIpAddress: " + e);
		}
		return "";
	}
}
