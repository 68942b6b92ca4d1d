/*
 * Saves and reads back third-party login credentials in SharedPreferences, with a separate
 * preferences file for each provider. The login type picks the file: QQ, WeChat or Weibo.
 * writeAccessToken, readThridLoginInfo and clear all go through getSharedPreferences for that
 * choice, and ThirdLoginInfo is the plain holder passed in and out.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ThirdLoginInfoUtils {
    /**  QQ sharePerfence 文件名称 */
    private static final String QQ_PREFERENCES_NAME = "QQ_login_android";
    /**  微信 sharePerfence 文件名称 */
    private static final String WX_PREFERENCES_NAME = "WX_login_android";

    private static final String WB_PREFERENCES_NAME = "WB_login_android";

    /** 第三方用户的id */
    public static String KEY_UID = "uid";
    /** 第三方用户的access token */
    public static String KEY_ACCESS_TOKEN = "access_token";
    /** 刷新的access token*/
    public static String KEY_REFRESH_TOKEN = "refresh_token";
    /**  access token 的周期*/
    public static String KEY_EXPIRES_IN = "expires_in";
    /** 第三方登录的类型 */
    public static String KEY_LOGIN_TYPE = "thrid_login_type";

    /** QQ登录的类型标识 */
    public static final int TYPE_LOGIN_QQ = 0;
    /** 微信登录的类型标识 */
    public static final int TYPE_LOGIN_WECHAT = 1;
    /** 微博登录的类型标识 */
    public static final int TYPE_LOGIN_WEIBO = 2;
    /** 手机登录的类型标识 */
    public static final int TYPE_LOGIN_PHONE = 3;
    /** 邮箱登录的类型标识 */
    public static final int TYPE_LOGIN_EMAIL = 4;
    /** Facebook登录的类型标识 */
    public static final int TYPE_LOGIN_FACEBOOK = 5;

    /**
     * The default LoginType of 0 equals TYPE_LOGIN_QQ. ExpiresIn is stored exactly as given, and
     * the shown code gives it no unit.
     */
    public static class ThirdLoginInfo {
        /** 第三方用户的id */
        public String Uid = "";
        /** 第三方用户的access token */
        public String AccessToken = "";
        /** 刷新的access token*/
        public String RefreshToken = "";
        /** access token 的周期*/
        public long ExpiresIn = 0L;
        /** 第三方登录的类型 */
        public int LoginType = 0;

        /**
         * Fields start as empty strings and zeros, never null, which matches the defaults
         * readThridLoginInfo uses.
         */
        public ThirdLoginInfo() {
            this.Uid = "";
            this.AccessToken = "";
            this.RefreshToken = "";
            this.ExpiresIn = 0L;
            this.LoginType = 0;
        }

        public ThirdLoginInfo(String uid, String access_token, String refresh_token, long expires_in, int type) {
            this.Uid = uid;
            this.AccessToken = access_token;
            this.RefreshToken = refresh_token;
            this.ExpiresIn = expires_in;
            this.LoginType = type;
        }
    }


    /**
     * 保存 第三方登录的 AccessToken
     *
     * @param context 上下文对象
     * @param info  需要保存的第三方登录认证时的相关信息
     */
    public static void writeAccessToken(Context context, ThirdLoginInfo info)
    {
        // If either argument is null, nothing is written.
        if (context == null || info == null)
            return;

        // The file is chosen by info.LoginType, so each provider's record replaces only that
        // provider's earlier record.
        SharedPreferences pref = getSharedPreferences(context, info.LoginType);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(KEY_UID, info.Uid);
        editor.putString(KEY_ACCESS_TOKEN, info.AccessToken);
        editor.putString(KEY_REFRESH_TOKEN, info.RefreshToken);
        // The type is also stored inside the file, next to the credentials.
        editor.putInt(KEY_LOGIN_TYPE, info.LoginType);
        editor.putLong(KEY_EXPIRES_IN, info.ExpiresIn);
        // commit() writes to disk synchronously before returning.
        editor.commit();
    }



    /**
     * 获取第三方账号登录的信息
     * @param context 上下文对象
     * @param thrid_type 需要获取的第三方登录类型
     * @return  需要获取的第三方登录类型
     */
    public static ThirdLoginInfo readThridLoginInfo(Context context, int thrid_type) {
        // A null context returns null instead of an empty info.
        if (context == null)
            return null;

        ThirdLoginInfo info = new ThirdLoginInfo();
        SharedPreferences pref = getSharedPreferences(context, thrid_type);
        info.Uid = pref.getString(KEY_UID, "");
        info.AccessToken = pref.getString(KEY_ACCESS_TOKEN, "");
        // Missing keys fall back to defaults. A provider that was never saved reads back empty
        // strings, ExpiresIn 0, and LoginType equal to the requested type.
        info.LoginType = pref.getInt(KEY_LOGIN_TYPE, thrid_type);
        info.RefreshToken = pref.getString(KEY_REFRESH_TOKEN, "");
        info.ExpiresIn = pref.getLong(KEY_EXPIRES_IN, 0L);
        return info;
    }

    /**
     * 获取 第三方登录的SharedPreferences
     * @param context   上下文对象
     * @param thrid_type    第三方登录的类型
     * @return    第三方登录的SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(Context context, int thrid_type)
    {
        SharedPreferences pref = null;
        // Only types 0–2 map to a file; phone (3), email (4), Facebook (5) and any other value
        // leave pref null.
        switch (thrid_type)
        {
            case TYPE_LOGIN_QQ:
                pref = context.getSharedPreferences(QQ_PREFERENCES_NAME, Context.MODE_APPEND);
                break;
            case TYPE_LOGIN_WECHAT:
                pref = context.getSharedPreferences(WX_PREFERENCES_NAME, Context.MODE_APPEND);
                break;

            case TYPE_LOGIN_WEIBO:
                pref = context.getSharedPreferences(WB_PREFERENCES_NAME, Context.MODE_APPEND);
                break;
        };
        return pref;
    }

    /**
     * 清除第三方登录信息
     * @param context   上下文对象
     */
    public static void clear(Context context, int login_type)
    {
        if (context != null) {
            SharedPreferences pref = getSharedPreferences(context, login_type);
            SharedPreferences.Editor editor = pref.edit();
            // Every key in the chosen provider's file is removed; the other providers' files are
            // not touched.
            editor.clear();
            editor.commit();
        }
    }
}
