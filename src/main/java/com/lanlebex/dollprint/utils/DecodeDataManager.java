/*
 * Serves the lookups that AppKeyManager and user-info storage depend on. readCode returns a
 * per-install eight-character code held in shared preferences, and readData returns an empty
 * string whatever the offset. The offset constants 0 to 12 are the positions callers pass to
 * readData.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 读取加密的应用密钥数据（供 AppKeyManager 使用）。
 * 加密数据不在本仓库中，所以这里什么也不读、不解密：readData 返回 ""，AppKeyManager 中的各个密钥
 * 因此保持为空。readCode 的 DES 密钥还用来加密保存用户名、token 和密码（UserInfoUtils），
 * 所以没有密钥数据时为本次安装生成一个随机密钥，存在应用自己的偏好设置里。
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
	 * 读取 DES 密钥。密钥数据不可得：用本次安装的随机密钥（8 个字符，第一次用时生成并保存）。
	 */
	public static String readCode(Context context) {
		// The stored code is read first, so every call after the first returns the same code and
		// text encrypted with it stays readable.
		String code = Common.getSPString(context, "desCode");
		if (ToolUtil.isEmpty(code)) {
			Utils.LOGD("DecodeDataManager", "key data not available, a key for this install");
			// A UUID without dashes is 32 hex characters; the first 8 are kept.
			code = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
			Common.setSPString(context, "desCode", code);
		}
		return code;
	}

	/**
	 * 读取指定位置的加密数据（Base64 文本）。数据不可得，返回 ""。
	 */
	public static String readData(Context context, int offset) {
		return "";
	}
}
