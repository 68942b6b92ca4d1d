/*
 * Holds the logged-in user's profile in static fields and mirrors each value in shared preferences
 * through Common. Getters load lazily: a string is read from preferences while its cached copy is
 * empty, and a boolean while its cached copy is false. User name, token, password and registered
 * device id are stored DES-encrypted with the AppKeyManager key and kept decrypted in memory.
 * Setters write both the cache and preferences, while clearUserInfo resets only memory.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.text.TextUtils;

import com.lanlebex.dollprint.utils.AppKeyManager;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.norvivex.http.DESEncoder;

public class UserInfoUtils {
    public static String TAG = "UserInfoUtils";
    /**
     * Empty strings and false double as "not loaded" markers. A stored empty value or false is
     * therefore indistinguishable from an unloaded one and causes a preferences read on every
     * call.
     */
    private static boolean UserAlreadyLogin = false;
    private static String UserName = "";
    private static String NickName = "";
    private static String UserBindPhoneNum = "";
    private static String sUserToken = "";
    private static boolean UserAlreadyBind = false;
    private static String sUserIconImg = "";
    private static String sUserPwd = "";
    private static String sReg_Dev_Id = "";
    private static String sLogin_Type = "";
    private static String sUserGender = "";

    public static boolean isNohasPhonePassword(Context context) {
        // Once true is cached it is never re-read. While the flag is false, each call reads
        // "nohasPhonePassword" again; the bind-flag getters below work the same way.
        if (!nohasPhonePassword) {
            nohasPhonePassword = Common.getSPBoolean(context, "nohasPhonePassword");
        }
        return nohasPhonePassword;
    }

    public static void setNohasPhonePassword(Context context, boolean nohasPhonePassword) {
        UserInfoUtils.nohasPhonePassword = nohasPhonePassword;
        Common.setSPBoolean(context, "nohasPhonePassword", nohasPhonePassword);
    }

    private static boolean nohasPhonePassword = false;
    /**
     * Maps the cached text to a code: "男" or "m" gives "1", "女" or "f" gives "2", and anything
     * else, including the initial empty string, gives "0". The context is unused and gender is
     * never read from preferences.
     */
    public static String getsUserGender(Context context) {

        String gender = "0";

        if ("男".equals(sUserGender) || "m".equals(sUserGender)) {
            gender = "1";
        } else if ("女".equals(sUserGender) || "f".equals(sUserGender)) {
            gender = "2";
        }
        Utils.LOGE(TAG, "gender = " + gender);

        return gender;
    }

    /**
     * Stores the text only in memory, unlike the other setters, so the value does not survive a
     * process restart.
     */
    public static void setsUserGender(Context context, String sUserGender) {
        UserInfoUtils.sUserGender = sUserGender;
        Utils.LOGE(TAG, "sUserGender = " + sUserGender);
    }

    private static boolean hasBindWeibo = false;
    private static boolean hasBindWechat = false;
    private static boolean hasBindQQ = false;

    public static boolean isHasBindWeibo(Context context) {
        if (!hasBindWeibo) {
            hasBindWeibo = Common.getSPBoolean(context, "hasBindWeibo");
        }
        return hasBindWeibo;
    }

    public static void setHasBindWeibo(Context context, boolean hasBindWeibo) {
        UserInfoUtils.hasBindWeibo = hasBindWeibo;
        Common.setSPBoolean(context, "hasBindWeibo", hasBindWeibo);
    }

    public static boolean isHasBindWechat(Context context) {
        if (!hasBindWechat) {
            hasBindWechat = Common.getSPBoolean(context, "hasBindWechat");
        }
        return hasBindWechat;
    }

    public static void setHasBindWechat(Context context, boolean hasBindWechat) {
        UserInfoUtils.hasBindWechat = hasBindWechat;
        Common.setSPBoolean(context, "hasBindWechat", hasBindWechat);
    }


    public static boolean isHasBindQQ(Context context) {
        if (!hasBindQQ) {
            hasBindQQ = Common.getSPBoolean(context, "hasBindQQ");
        }
        return hasBindQQ;
    }

    public static void setHasBindQQ(Context context, boolean hasBindQQ) {
        UserInfoUtils.hasBindQQ = hasBindQQ;
        Common.setSPBoolean(context, "hasBindQQ", hasBindQQ);

    }

    public static String getLogin_Type(Context context) {
        // "login_type" is kept as plain text, unlike the encrypted values.
        if (ToolUtil.isEmpty(sLogin_Type)) {
            sLogin_Type = Common.getSPString(context, "login_type");
        }
        return sLogin_Type;
    }

    public static void setsLogin_Type(Context context, String sLogin_Type) {
        UserInfoUtils.sLogin_Type = sLogin_Type;
        Common.setSPString(context, "login_type", sLogin_Type);
    }

    public static boolean isUserAlreadyLogin(Context context) {
        // Unlike the other flags, a true read from preferences is not cached. Every call while the
        // field is false reads preferences again.
        return UserAlreadyLogin ? UserAlreadyLogin : Common.getSPBoolean(context,
                "UserAlreadyLogin");
    }

    public static String getUserName(Context context) {
        if (ToolUtil.isEmpty(UserName)) {
            // The stored value is the ciphertext written by setUserName, decrypted with the same
            // AppKeyManager key on first use.
            DESEncoder desEncoder = new DESEncoder();
            String userName = desEncoder.decryptDES(Common.getSPString(context, "userName"),
                    AppKeyManager.getDesCode(context));
            UserName = userName;
        }
        return UserName;
    }

    public static String getNickName(Context context) {
        if (ToolUtil.isEmpty(NickName)) {
            NickName = Common.getSPString(context, "NickName");
        }
        return NickName;
    }

    public static String getUserBindPhoneNum(Context context) {
        if (ToolUtil.isEmpty(UserBindPhoneNum)) {
            UserBindPhoneNum = Common.getSPString(context, "UserBindPhoneNum");
        }
        return UserBindPhoneNum;
    }

    public static String getsUserToken(Context context) {
        // Decrypts the value that setsUserToken saved under "sUserToken". The log line below runs
        // on every call, whether or not the token was cached.
        if (ToolUtil.isEmpty(sUserToken)) {
            DESEncoder desEncoder = new DESEncoder();
            sUserToken = desEncoder.decryptDES(Common.getSPString(context, "sUserToken"),
                    AppKeyManager.getDesCode(context));
        }
        Utils.LOGE(TAG, "sUserToken loaded");
        return sUserToken;
    }

    public static boolean isUserAlreadyBind(Context context) {
        if (!UserAlreadyBind) {
            UserAlreadyBind = Common.getSPBoolean(context, "UserAlreadyBind");
        }
        return UserAlreadyBind;
    }

    public static String getsUserIconImg(Context context) {
        if (ToolUtil.isEmpty(sUserIconImg)) {
            sUserIconImg = Common.getSPString(context, "UserIconUrl");
        }
        return sUserIconImg;
    }

    public static String getsUserPwd(Context context) {
        if (ToolUtil.isEmpty(sUserPwd)) {
            DESEncoder desEncoder = new DESEncoder();
            // The password lives under the key "userPw", not under a name matching the field.
            sUserPwd = desEncoder.decryptDES(Common.getSPString(context, "userPw"),
                    AppKeyManager.getDesCode(context));
        }
        return sUserPwd;
    }

    public static String getsReg_Dev_Id(Context context) {
        // Also reloads when the cached id equals the Android fallback code, so a saved registered
        // id replaces the fallback once one exists. Example: with no "dev_Id" saved, the first
        // call caches and returns AppUtils.getAndroidOnlyCode(). Once "dev_Id" is saved, the next
        // call sees the cached fallback, decrypts the stored id and returns that.
        if (ToolUtil.isEmpty(sReg_Dev_Id) || sReg_Dev_Id.equals(AppUtils.getAndroidOnlyCode())) {
            String dev_id = Common.getSPString(context, "dev_Id");
            if (!TextUtils.isEmpty(dev_id)) {
                DESEncoder desEncoder = new DESEncoder();
                sReg_Dev_Id = desEncoder.decryptDES(dev_id, AppKeyManager.getDesCode(context));
            }
            if (ToolUtil.isEmpty(sReg_Dev_Id)) {
                sReg_Dev_Id = AppUtils.getAndroidOnlyCode();
            }

        }
        Utils.LOGE(TAG, "sReg_Dev_Id = " + sReg_Dev_Id);

        return sReg_Dev_Id;
    }

    /**
     * Resets only the in-memory copies and leaves preferences as they are. Because the getters
     * reload on empty or false, the next read returns the stored data again. Login type, gender,
     * the bind flags and nohasPhonePassword are not reset.
     */
    public static void clearUserInfo(Context context) {

        UserAlreadyLogin = false;
        UserName = "";
        NickName = "";
        UserBindPhoneNum = "";
        sUserToken = "";
        UserAlreadyBind = false;
        sUserIconImg = "";
        sUserPwd = "";
        sReg_Dev_Id = "";

    }

    public static void setUserAlreadyLogin(Context context, boolean userAlreadyLogin) {
        UserAlreadyLogin = userAlreadyLogin;
        Common.setSPBoolean(context, "UserAlreadyLogin", userAlreadyLogin);
    }

    public static void setUserName(Context context, String userName) {
        UserName = userName;
        DESEncoder desEncoder = new DESEncoder();
        // The ciphertext stays in a local variable, so the cache holds the plain name while
        // preferences hold the encrypted form.
        String encodedName = desEncoder.encryptDES(userName, AppKeyManager.getDesCode(context));
        Common.setSPString(context, "userName", encodedName);
    }

    public static void setNickName(Context context, String nickName) {
        NickName = nickName;
        Utils.LOGE(TAG, "nickName = " + nickName);
        Common.setSPString(context, "NickName", nickName);
    }

    public static void setUserBindPhoneNum(Context context, String userBindPhoneNum) {
        Common.setSPString(context, "UserBindPhoneNum", userBindPhoneNum);
        UserBindPhoneNum = userBindPhoneNum;
    }

    public static void setsUserToken(Context context, String sUserToken) {
        // The field is assigned before the parameter is replaced by its ciphertext, so memory
        // keeps the plain token. Swapping these steps would cache the encrypted form instead.
        UserInfoUtils.sUserToken = sUserToken;
        DESEncoder desEncoder = new DESEncoder();
        sUserToken = desEncoder.encryptDES(sUserToken,
                AppKeyManager.getDesCode(context));
        Common.setSPString(context, "sUserToken", sUserToken);
    }

    public static void setUserAlreadyBind(Context context, boolean userAlreadyBind) {
        UserAlreadyBind = userAlreadyBind;
        Common.setSPBoolean(context, "UserAlreadyBind", userAlreadyBind);
    }

    public static void setsUserIconImg(Context context, String sUserIconImg) {
        UserInfoUtils.sUserIconImg = sUserIconImg;
        Common.setSPString(context, "UserIconUrl", sUserIconImg);
    }

    public static void setsUserPwd(Context context, String sUserPwd) {
        // Same order as setsUserToken: the plain password is cached first, then the parameter is
        // replaced by its ciphertext for storage.
        UserInfoUtils.sUserPwd = sUserPwd;
        DESEncoder desEncoder = new DESEncoder();
        sUserPwd = desEncoder.encryptDES(sUserPwd, AppKeyManager.getDesCode(context));
        Common.setSPString(context, "userPw", sUserPwd);
    }

}
