/*
 * Holds the SN and KEY identity values and the string names of the user head, model picture, shop
 * logo and shop banner image variants. Every field is public static and not final, so any code can
 * reassign one and every later reader sees the new value.
 */
package com.norvivex.http;

/**
 * SystemConstants is used to define a lot of constants used for
 * communication between client and server.
 *
 */
public class SystemConstants {

	/**
	 * 用户信息
	 * 
	 * SystemConstants.SN
	 * KEY
	 */
	/**
	 * 当前系统唯一标识符
	 */
	public static String SN = "1234567";
	
	/**
	 * 密钥
	 */
	public static String KEY = "YOUR_KEY";

	/**
	 * 图片说明：
	 * 
	 * 用户头像：
	 * SystemConstants.USER_HEAD
	 * SystemConstants.USER_HEAD_SMALL
	 * SystemConstants.USER_HEAD_MIDDLE
	 * SystemConstants.USER_HEAD_BIG
	 * 
	 * 成品图：
	 * SystemConstants.MODEL_PICS
	 * SystemConstants.MODEL_PICS_SMALL
	 * SystemConstants.MODEL_PICS_MIDDLE
	 * SystemConstants.MODEL_PICS_BIG
	 * 
	 * 商家logo：
	 * SystemConstants.SHOP_LOGO
	 * SystemConstants.SHOP_LOGO_SMALL
	 * SystemConstants.SHOP_LOGO_MIDDLE
	 * SystemConstants.SHOP_LOGO_BIG
	 * 
	 * 商家背景图：
	 * SystemConstants.SHOP_BANNER
	 * SystemConstants.SHOP_BANNER_BIG
	 * 
	 */
	
	/**
	 * 用户头像
	 */
	public static String USER_HEAD_SMALL = "user_head_small";
	/**
	 * Each image group uses a base name plus _small, _middle and _big suffixes, except the banner
	 * group, which has only the base and a _big variant.
	 */
	public static String USER_HEAD_MIDDLE = "user_head_middle";
	public static String USER_HEAD_BIG = "user_head_big";
	public static String USER_HEAD = "user_head";
	
	/**
	 * 成品图：
	 */
	public static String MODEL_PICS_SMALL = "model_pics_small";
	public static String MODEL_PICS_MIDDLE = "model_pics_middle";
	public static String MODEL_PICS_BIG = "model_pics_big";
	public static String MODEL_PICS = "model_pics";
	
	/**
	 * 商家LOGO
	 */
	public static String SHOP_LOGO_SMALL = "shop_logo_small";
	public static String SHOP_LOGO_MIDDLE = "shop_logo_middle";
	public static String SHOP_LOGO_BIG = "shop_logo_big";
	public static String SHOP_LOGO = "shop_logo";
	
	/**
	 * 商家背景图
	 */
	public static String SHOP_BANNER_BIG = "shop_banner_big";
	public static String SHOP_BANNER = "shop_banner";
}
