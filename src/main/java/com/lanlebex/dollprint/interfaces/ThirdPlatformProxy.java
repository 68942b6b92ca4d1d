package com.lanlebex.dollprint.interfaces;

import com.lanlebex.dollprint.utils.FacebookPlatformUtils;
import com.lanlebex.dollprint.utils.QQPlatformUtils;
import com.lanlebex.dollprint.utils.WBPlatformUtils;
import com.lanlebex.dollprint.utils.WeiChatPlatformUtils;

/**
 * Wraps one platform implementation, with type checks and typed getters for it.
 */
public class ThirdPlatformProxy extends ThirdPlatformInterfaces {

    private ThirdPlatformInterfaces thirdPlatformInterfaces;

    public ThirdPlatformProxy(ThirdPlatformInterfaces thirdPlatformInterfaces) {
        this.thirdPlatformInterfaces = thirdPlatformInterfaces;
    }

    public ThirdPlatformInterfaces getThirdPlatformInterfaces() {
        return thirdPlatformInterfaces;
    }

    public boolean isQQPlatformUtils() {
          // Each is* check and typed getter returns false or null when no implementation is
          // wrapped or it is of another type.
          return isEmpty() ? false : thirdPlatformInterfaces instanceof QQPlatformUtils;
    }

    public boolean isWBPlatformUtils() {
        return isEmpty() ? false : thirdPlatformInterfaces instanceof WBPlatformUtils;
    }

    public WBPlatformUtils getWBPlatformUtils() {
        return isEmpty() ? null : (thirdPlatformInterfaces instanceof WBPlatformUtils ? (WBPlatformUtils) thirdPlatformInterfaces : null);
    }

    public QQPlatformUtils getQQPlatformUtils() {
        return isEmpty() ? null : (thirdPlatformInterfaces instanceof QQPlatformUtils ? (QQPlatformUtils) thirdPlatformInterfaces : null);
    }

    public boolean isWeiChatPlatformUtils() {
        return isEmpty() ? false : thirdPlatformInterfaces instanceof WeiChatPlatformUtils;
    }

    public WeiChatPlatformUtils getWeiChatPlatformUtils() {
        return isEmpty() ? null : (thirdPlatformInterfaces instanceof WeiChatPlatformUtils ? (WeiChatPlatformUtils) thirdPlatformInterfaces : null);
    }

    public boolean isFacebookPlatformUtils() {
        return isEmpty() ? false : thirdPlatformInterfaces instanceof FacebookPlatformUtils;
    }


    public FacebookPlatformUtils getFacebookformUtils() {
        return isEmpty() ? null : (thirdPlatformInterfaces instanceof FacebookPlatformUtils ? (FacebookPlatformUtils) thirdPlatformInterfaces : null);
    }
    public boolean isEmpty() {
        return thirdPlatformInterfaces == null ? true : false;
    }

    /**
     * Unlike the checks above, the forwarding methods do not test isEmpty and throw
     * NullPointerException when nothing is wrapped.
     */
    @Override
    public void share(String shareString, String disc, String titleurl, String siteUrl) {
        thirdPlatformInterfaces.share(shareString, disc, titleurl, siteUrl);
    }

	@Override
	public void login() {
		thirdPlatformInterfaces.login();
	}

	@Override
	public void exitlogin() {
		thirdPlatformInterfaces.exitlogin();
	}

	@Override
	public void autologin() {
		thirdPlatformInterfaces.autologin();
	}
	@Override
	public void bind() {
		thirdPlatformInterfaces.bind();
	}
}
