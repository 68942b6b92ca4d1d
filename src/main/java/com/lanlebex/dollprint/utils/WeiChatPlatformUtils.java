/*
 * Shares content to WeChat, either to a friend or to Moments as chosen at construction, through
 * WXUtils, and passes the result handler along so results reach the caller.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.dollprint.wxapi.WXUtils;
import com.lanlebex.dollprint.interfaces.ThirdPlatformInterfaces;

/**
 * 第三方 —— 微信
 */
public class WeiChatPlatformUtils extends ThirdPlatformInterfaces{

	private Context mContext;
	private TaskService.TaskHandler mReceiveShareHandler;
	/**
	 * Picks the scene: true sends to a friend, false to Moments.
	 */
	private boolean mIsWeiChat = true;
	
	public WeiChatPlatformUtils(Context mContext,TaskService.TaskHandler handler,boolean isWeiChat) {
		super();
		this.mIsWeiChat = isWeiChat;
		this.mContext = mContext;
		this.mReceiveShareHandler = handler;
	}

	public boolean isWeiChat() {
		return mIsWeiChat;
	}

	@Override
	public void share(String screenPath, String text, String hint,
			String traget_url) {
		// Scene value 1 is for a friend chat and 2 is for Moments, following the inline note; both
		// go to WXUtils unchanged.
		int scene_type = mIsWeiChat?1:2;// 微信类型(朋友/朋友圈)
		
		// Only when all four values are present is the share a webpage. Any gap falls back to
		// sharing the image at screenPath, even if that path is empty.
		if (!TextUtils.isEmpty(screenPath)
				&& !TextUtils.isEmpty(text)
				&& !TextUtils.isEmpty(hint)
				&& !TextUtils.isEmpty(traget_url)) {// 分享多媒体
			WXUtils.shareWebpage(mContext, mReceiveShareHandler, text, hint, traget_url, screenPath,scene_type);
		}else {// 分享图片
			WXUtils.wechatShareImage(mContext, mReceiveShareHandler, screenPath, scene_type);
		}
	}
	@Override
	public void login() {
		
	}
	@Override
	public void autologin() {
		
	}
	@Override
	public void bind() {
		
	}
	@Override
	public void exitlogin() {
		
	}

}
