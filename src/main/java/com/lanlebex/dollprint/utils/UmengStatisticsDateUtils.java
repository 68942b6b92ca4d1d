/*
 * Gathers the event ids that the app reports to Umeng analytics and sends one click event per
 * call. Callers pass a ClickEvent constant to sendUmengClickEvent, which reports only when
 * Utils.DEBUG is false.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件
 */
public class UmengStatisticsDateUtils {
	
	/**
	 * The string value, not the field name, is what reaches Umeng; for example show_user_guide_act
	 * sends "show_user_guide".
	 */
	public static class ClickEvent{
		//左侧大图
		public static final String click_left_pic = "click_left_pic";
		//****************第1个页面****************
		//启动页面-最初始的引导页
		public static final String show_user_guide_act = "show_user_guide";
		//全身「男/女」变身页面
		public static final String click_sex_boy_id = "click_sex_boy_id";
		/**
		 * Boy and girl ids are for the full-body transform page; man and woman below are for the
		 * half-body page.
		 */
		public static final String click_sex_girl_id = "click_sex_girl_id";
		//半身「男/女/男孩/女孩」变身页面
		public static final String click_sex_man_id = "click_sex_man_id";
		public static final String click_sex_woman_id = "click_sex_woman_id";
		//****************第2个页面****************
		//双击创造页面,单击/双击创造点击计数
	    public static final String click_double_create_click = "click_double_create_click";
	    /**
	     * Single and double create clicks are counted as separate events.
	     */
	    public static final String click_single_create_click = "click_single_create_click";
	    
	    //****************第3个页面****************
	    //编辑头发发色，累积使用数量、饰品库且收藏的使用数量；
	    public static final String click_edit_hair = "click_edit_hair";
	    //使用饰品库的使用次数 
	    public static final String click_model_library = "click_model_library";
	    //饰品库选中数量；
	    public static final String click_modlibrary_focus = "click_modlibrary_focus";
	    //编辑页面点击左侧表情包
	    public static final String click_edit_expression = "click_edit_expression";
		//****************第4个页面****************
	    //保存本地的点击计数
	    public static final String click_save_photo = "click_save_photo";
	    //友盟统计数据
	    //创建--创作工具使用分布
	    public static final String click_creation = "click_creation";//创作点击数统计
	    //创作中涂鸦变12笔画次数，使用后未得到分享的数量；
	    public static final String click_douou_use_raiders = "click_douou_use_raiders";
	    //创建--创作风格（涂鸦画） 的分布
	    //5种风格-创作页面
	    public static final String click_creation_lib = "click_creation_lib";
	    
	    //玩法--3D打印点击数统计
	    public static final String click_3d_print = "click_3d_print";
	    //玩法--分享至「微信好友/微信朋友圈」 /新浪微博使用数量；
	    //1种风格-作品分享页面
	    public static final String click_share_friend = "click_share_friend";
	    //右侧上方图片
	    public static final String click_right_up_pic = "click_right_up_pic";
	    //右侧下方图片
	    public static final String click_right_down_pic = "click_right_down_pic";
	}
	
	/**
	 * 发送友盟统计用户点击事件
	 * @param context
	 * @param event_id 事件id
	 */
	public static void sendUmengClickEvent(Context context, String event_id) {
		// Debug builds report nothing, which keeps test clicks out of the statistics.
		if(!Utils.DEBUG){
			// Each call records the event twice: once as a plain count here, and once with a
			// numeric value of 1 and no attribute map on the next line.
			MobclickAgent.onEvent(context, event_id);
			MobclickAgent.onEventValue(context, event_id, null, 1);
		}
	}
}
