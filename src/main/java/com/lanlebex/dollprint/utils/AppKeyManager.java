/*
 * Supplies configuration strings (hosts, IDs, keys) that are kept in encoded form and turned into
 * plain text on first request. Each public static field starts as a fixed sentinel literal. Its
 * getter compares the field with that literal and, while they still match, reads the data
 * DecodeDataManager.readData returns for the field's own DecodeDataManager constant. It passes
 * that data to DESEncoder.decryptDES with the code from getDesCode, and stores the result back in
 * the field. Later calls return the stored string, apart from the two WX getters. The fields are
 * public and writable, so any code that assigns them changes what the getters return.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;

import com.norvivex.http.DESEncoder;

public class AppKeyManager {

	/**
	 * Each field below keeps its sentinel until its getter replaces it, and the getter tests for
	 * that same literal to tell that the value is not yet decoded, so the literal here and the one
	 * in the getter must stay equal.
	 */
	public static String SN = "555555";
	public static String KEY = "666666";
	public static String QQAppKey = "222222";
	public static String WXAppID = "333333";
	public static String WXSecret = "444444";
	public static String  WeiBoAppKey = "777777";
	public static String DevIDHeader = "999999";
	public static String API_HOST = "000000";
	public static String REDIS_HOST = "111111";
	public static String ALIPAY_ID = "AAAAAA";
	public static String ALIPAY_SELLER_ID = "BBBBBB";
	public static String ALIPAY_PRIVATE_KEY = "CCCCCC";
	public static String ALIPAY_PUBLIC_KEY = "DDDDDD";

	/**
	 * Every getter shares this code: DecodeDataManager.CODE is read from storage only while it
	 * still equals its sentinel and is reused after that, so all values decode with the same code.
	 */
	public static String getDesCode(Context context){
		if(DecodeDataManager.CODE.equals("1234")){
			DecodeDataManager.CODE = DecodeDataManager.readCode(context);
		}
		return DecodeDataManager.CODE;
	}




	public static String getApiHost(Context context){
		if(API_HOST.equals("000000")){
			DESEncoder des = new DESEncoder();
			// If decryptDES returns the sentinel literal itself, the field still matches, so the
			// read and decode run again on the next call.
			API_HOST = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.ApiServerHostOft), getDesCode(context));
		}
		return API_HOST;
	}

	public static String getRedisHost(Context context){
		if(REDIS_HOST.equals("111111")){
			DESEncoder des = new DESEncoder();
			REDIS_HOST = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.RedisServerHostOft), getDesCode(context));
		}
		return REDIS_HOST;
	}

	public static String getAlipayID(Context context){
		if(ALIPAY_ID.equals("AAAAAA")){
			DESEncoder des = new DESEncoder();
			ALIPAY_ID = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.AlipayParterIDOft), getDesCode(context));
		}
		return ALIPAY_ID;
	}

	public static String getAlipaySellerID(Context context){
		if(ALIPAY_SELLER_ID.equals("BBBBBB")){
			DESEncoder des = new DESEncoder();
			ALIPAY_SELLER_ID = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.AlipaySellerIDOft), getDesCode(context));
		}
		return ALIPAY_SELLER_ID;
	}

	public static String getAlipayPrivateKey(Context context){
		if(ALIPAY_PRIVATE_KEY.equals("CCCCCC")){
			DESEncoder des = new DESEncoder();
			ALIPAY_PRIVATE_KEY = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.AlipayPrivateKeyOft), getDesCode(context));
		}
		return ALIPAY_PRIVATE_KEY;
	}

	public static String getAlipayPublicKey(Context context){
		if(ALIPAY_PUBLIC_KEY.equals("DDDDDD")){
			DESEncoder des = new DESEncoder();
			ALIPAY_PUBLIC_KEY = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.AlipayPublicKeyOft), getDesCode(context));
		}
		return ALIPAY_PUBLIC_KEY;
	}

	public static String getQQAppKey(Context context){
		if(QQAppKey.equals("222222")){
			DESEncoder des = new DESEncoder();
			QQAppKey = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.QQAppKeyOft), getDesCode(context));
		}
		return QQAppKey ;
	}

	public static String getWXAppID(Context context){
		if(WXAppID.equals("333333")){
			DESEncoder des = new DESEncoder();
			// The read and decode still run on the first call, because the field holds its
			// sentinel, but their result is overwritten before return.
			WXAppID = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.WXAppIDOft), getDesCode(context));
		}

		// the fixed value always replaces the decrypted one
		WXAppID  = "WX_APP_ID_PLACEHOLDER";

		return WXAppID;
	}

	public static String getWXSecret(Context context){
		if(WXSecret.equals("444444")){
			DESEncoder des = new DESEncoder();
			WXSecret = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.WXSecretOft), getDesCode(context));
		}

		// the fixed value always replaces the decrypted one
		WXSecret  = "WX_SECRET_PLACEHOLDER";


		return WXSecret;
	}
	public static String getDevIDHeaderKey(Context context){
		if(DevIDHeader.equals("999999")){
			DESEncoder des = new DESEncoder();
			DevIDHeader = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.DevCodeHeaderOft), getDesCode(context));
		}
		return DevIDHeader;
	}

	public static String getWeiBoAppKey(Context context){
		if(WeiBoAppKey.equals("777777")){
			DESEncoder des = new DESEncoder();
			WeiBoAppKey = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.WeiBoAppKeyOft), getDesCode(context));
		}
		return WeiBoAppKey;
	}

	public static String getSN(Context context){
		if(SN.equals("555555")){
			DESEncoder des = new DESEncoder();
			SN = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.SNOft), getDesCode(context));
		}
		return SN;
	}

	public static String getKey(Context context){
		if(KEY.equals("666666")){
			DESEncoder des = new DESEncoder();
			KEY = des.decryptDES(DecodeDataManager.readData(context,DecodeDataManager.KEYOft), getDesCode(context));
		}
		return KEY;
	}



}
