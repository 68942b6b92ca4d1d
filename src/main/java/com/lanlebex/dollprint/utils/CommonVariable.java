/*
 * Keeps process-wide state as public static fields that any class reads and assigns directly: the
 * server base address, default model, hair and glasses IDs, the user's current choices, login and
 * notice codes, and one-shot flags. The nested AppServcice turns WEB_SERVER_ADDR into complete
 * endpoint URLs when that nested class is first initialised. So the address has to be settled,
 * through the system property or an earlier assignment, before any endpoint field is read.
 */
package com.lanlebex.dollprint.utils;

import android.graphics.Bitmap;

import com.quaranor.db.entity.ShoppingCartEntity;

import java.util.ArrayList;

/**
 * 全局变量：服务器地址、接口地址、标准模型 ID 及运行时状态。
 */
public class CommonVariable {

	/** 唯一的服务器地址设置（结尾不带 "/"），可用系统属性 dollprint.server 改写 */
	public static String WEB_SERVER_ADDR = System.getProperty("dollprint.server", "http://127.0.0.1:8090");

	/** 网页加载失败时显示的本地页面 */
	public static String ERRORURL = "file:///android_asset/error.html";

	/** 语言："ch" 中文，"en" 英文（由 Common.getCountry 得出） */
	public static String sCurrentCountry = "ch";
	/** 产品版本："1" 国内版，"2" 海外版 */
	public static String sCurrentVersion = "1";
	/** 订单版本号 */
	public static int sOrderVersion = 1;
	/** 海报列表的状态参数（已发布） */
	public static String sPosterStatus = "1";

	/** 标准模型 ID（启动时由 InitDataBase 按 assets 中的 basemodel 改写） */
	public static int STANDARD_MAN_ID = 1;
	/**
	 * The defaults 1 to 5 follow the body types of sBodyType in the same order, so a body type's
	 * default model ID equals its code until they are rewritten.
	 */
	public static int STANDARD_WOMAN_ID = 2;
	public static int STANDARD_BOY_ID = 3;
	public static int STANDARD_GIRL_ID = 4;
	public static int STANDARD_DOUBLE_ID = 5;
	/** 标准头发 ID（同上，取 basemodel 中的 relatedHairId） */
	public static int STANDARD_MAN_HAIR_ID = 101;
	/**
	 * Hair defaults are 100 plus the body type code, for example 104 for the girl type (4).
	 */
	public static int STANDARD_WOMAN_HAIR_ID = 102;
	public static int STANDARD_BOY_HAIR_ID = 103;
	public static int STANDARD_GIRL_HAIR_ID = 104;
	public static int STANDARD_DOUBLE_HAIR_ID = 105;
	/** 标准眼镜 ID（basedeco 中的眼镜） */
	public static int STANDARD_GLASSES_ID = 201;

	/** 用户在模型库中选中的身体、头发、眼镜（0 = 未选） */
	public static int USER_CUSTOM_TYPE_MODEL_SERVER_ID = 0;
	public static int USER_CUSTOM_TYPE_HAIR_SERVER_ID = 0;
	public static int USER_CUSTOM_TYPE_GLASSES_SERVER_ID = 0;

	/** 当前身体类型：1 男，2 女，3 男童，4 女童，5 情侣 */
	public static int sBodyType = 1;

	/** 更新用户设备信息时的操作类型 */
	public static String sUser_Type_Login = "0";
	/**
	 * The three operation codes are kept as the strings "0", "1" and "2", not as ints.
	 */
	public static String sUser_Type_Thrid_login = "1";
	public static String sUser_Type_Reg_Email = "2";

	/** 登录入口：从首页进入 */
	public static final int UserHomePage = 0;
	/**
	 * Unlike UserHomePage, LoginType is not final, so it can be set to another entry value; it
	 * starts at 0.
	 */
	public static int LoginType = UserHomePage;
	/** 修改昵称完成的消息标识 */
	public static final int UserNameUpdateComplete = 10030;

	/** 通知类型（NOTIFY_TYPE）：1 活动，2 订单，3 其它 */
	public static int sNoticeType_Act = 1;
	public static int sNoticeType_Order = 2;
	public static int sNoticeType_Other = 3;
	/** 未读通知数量 */
	public static int sNoticeNum = 0;

	/**
	 * Starts null, so anything drawing the icon must handle the case where no icon has been
	 * loaded.
	 */
	public static Bitmap sUserIconBitmap = null;
	/** 待下单的购物车条目 */
	public static ArrayList<ShoppingCartEntity> sModelOrderList = null;

	/**
	 * All four flags start false in each new process, and nothing in this class sets them.
	 */
	public static boolean Downloading = false;
	public static boolean alreadyCheckAppUpdate = false;
	public static boolean sHasCheckCreation = false;
	public static boolean ALREADY_SYNC_BD2SDCard = false;

	/** 服务器接口完整地址 */
	public static class AppServcice {
		/**
		 * Joins the base, the constant path segment and the name, so api("order") gives the base
		 * followed by /platform/api/order.do; a base ending in "/" would produce a double slash.
		 */
		private static String api(String name) {
			return WEB_SERVER_ADDR + "/platform/api/" + name + ".do";
		}

		/**
		 * Each URL is computed once, in declaration order, while AppServcice is statically
		 * initialised, using the value WEB_SERVER_ADDR has at that moment; changing the address
		 * afterwards leaves every string here as it was.
		 */
		public static String cancelOrder = api("cancelOrder");
		public static String checkDeviceInfo = api("checkDeviceInfo");
		public static String checkFCode = api("checkFCode");
		public static String checkVersionUpdate = api("checkVersionUpdate");
		public static String consigneeOperation = api("consigneeOperation");
		public static String createAlipayDeal = api("createAlipayDeal");
		public static String createWXPayDeal = api("createWXPayDeal");
		public static String del7nFile = api("del7nFile");
		public static String get7nDownloadToken = api("get7nDownloadToken");
		public static String get7nUploadToken = api("get7nUploadToken");
		public static String getAllRelateModels = api("getAllRelateModels");
		public static String getBonus = api("getBonus");
		public static String getBonusList = api("getBonusList");
		public static String getLatestVersion = api("getLatestVersion");
		public static String getModelListInfo = api("getModelListInfo");
		public static String getOrderInfo = api("getOrderInfo");
		public static String getOrderTrace = api("getOrderTrace");
		public static String getServerBusyLevel = api("getServerBusyLevel");
		public static String getShareBonus = api("getShareBonus");
		public static String help = api("help");
		public static String listAllActivities = api("listAllActivities");
		public static String listClass = api("listClass");
		public static String listConsignee = api("listConsignee");
		public static String listCreation = api("listCreation");
		public static String listDecoAttr = api("listDecoAttr");
		public static String listExpression = api("listExpression");
		public static String listModelByTheme = api("listModelByTheme");
		public static String listNotify = api("listNotify");
		public static String listOrder = api("listOrder");
		public static String listPoster = api("listPoster");
		public static String listPosterType = api("listPosterType");
		public static String listRoleByClass = api("listRoleByClass");
		public static String listShippingInfo = api("listShippingInfo");
		public static String order = api("order");
		public static String payOrder = api("payOrder");
		public static String processDoubleHead = api("processDoubleHead");
		public static String processHead = api("processHead");
		public static String updateUserDeviceInfo = api("updateUserDeviceInfo");
		public static String updateUserInfo = api("updateUserInfo");
		public static String uploadModel = api("uploadModel");
		public static String userCreateHeadBusy = api("userCreateHeadBusy");
		public static String userFeedback = api("userFeedback");
	}
}
