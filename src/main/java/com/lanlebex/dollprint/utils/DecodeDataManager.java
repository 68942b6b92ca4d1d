package com.lanlebex.dollprint.utils;

import android.content.Context;

/**
 * 读取加密的应用密钥数据（供 AppKeyManager 使用）。
 * 加密数据不在本仓库中，所以这里什么也不读、不解密：readCode 和 readData 都返回 ""，
 * AppKeyManager 中的各个密钥因此保持为空。
 */
public class DecodeDataManager {

	/** DES 密钥；"1234" 表示尚未读取 */
	public static String CODE = "1234";

	/** 各项数据在加密数据中的位置 */
	public static final int ApiServerHostOft = 0;
	public static final int RedisServerHostOft = 1;
	public static final int AlipayParterIDOft = 2;
	public static final int AlipaySellerIDOft = 3;
	public static final int AlipayPrivateKeyOft = 4;
	public static final int AlipayPublicKeyOft = 5;
	public static final int QQAppKeyOft = 6;
	public static final int WXAppIDOft = 7;
	public static final int WXSecretOft = 8;
	public static final int DevCodeHeaderOft = 9;
	public static final int WeiBoAppKeyOft = 10;
	public static final int SNOft = 11;
	public static final int KEYOft = 12;

	/**
	 * 读取 DES 密钥。数据不可得，返回 ""（不是 null：AppKeyManager 之后会对 CODE 调用 equals）。
	 */
	public static String readCode(Context context) {
		Utils.LOGD("DecodeDataManager", "key data not available");
		return "";
	}

	/**
	 * 读取指定位置的加密数据（Base64 文本）。数据不可得，返回 ""。
	 */
	public static String readData(Context context, int offset) {
		return "";
	}
}
