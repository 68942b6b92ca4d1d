package com.lanlebex.dollprint.interfaces;

/**
 * Common actions each third-party platform wrapper provides.
 */
public abstract class ThirdPlatformInterfaces {
    public abstract void share(String shareString, String disc, String titleurl, String siteUrl);

    public abstract void login();

    public abstract void exitlogin();

    public abstract void autologin();

    public abstract void bind();
}
