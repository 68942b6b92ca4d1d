/*
 * Validates sign-up and login input, shows a toast naming the first rule that fails and returns
 * false; it also clears the stored login state and resolves a Uri to a file path. checkPhoneRegist
 * and checkEmailRegist check the account first and then checkSettingPwd, so each attempt shows at
 * most one message.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.thread.UserInfoUtils;


/**
 * 常用判断：空串、手机号、邮箱、密码校验，以及清除本地用户信息。
 */
public class ToolUtil {
	private static final String TAG = "ToolUtil";
	/** 密码长度范围 */
	private static final int PWD_MIN = 6;
	private static final int PWD_MAX = 20;

	/** null、空白串和 "null"（JSON 中的 null 读成的文本）都算空 */
	public static boolean isEmpty(String str) {
		// Trimming happens before both tests, so "  null " also counts as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/** 手机号：国内版为 1 开头的 11 位数字，海外版为 6 到 15 位数字 */
	public static boolean isMobileNO(Context context, String mobile) {
		if (isEmpty(mobile)) {
			return false;
		}
		// A sCurrentVersion of "2" selects the looser pattern with an optional leading +. Any
		// other value requires 1, then 3–9, then nine digits: "13812345678" passes and
		// "12812345678" fails. The context argument is not used.
		if ("2".equals(CommonVariable.sCurrentVersion)) {
			return mobile.trim().matches("\\+?[0-9]{6,15}");
		}
		return mobile.trim().matches("1[3-9][0-9]{9}");
	}

	public static boolean isEmail(String email) {
		return !isEmpty(email) && email.trim().matches("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
	}

	/** 校验手机号，不合格时提示 */
	public static boolean checkPhoneNum(Context context, String phone) {
		// Empty and malformed numbers get separate messages; the second comes from a string
		// resource.
		if (isEmpty(phone)) {
			ToastUtil.showToast(context, "请输入手机号");
			return false;
		}
		if (!isMobileNO(context, phone)) {
			ToastUtil.showToast(context, R.string.str_phonenum_format_error_value);
			return false;
		}
		return true;
	}

	/** 校验设置的密码及确认密码，不合格时提示 */
	public static boolean checkSettingPwd(Context context, String pwd, String confirmPwd) {
		if (isEmpty(pwd)) {
			ToastUtil.showToast(context, "请输入密码");
			return false;
		}
		// Length is taken on the untrimmed string in UTF-16 chars; 6 to 20 inclusive is accepted.
		if (pwd.length() < PWD_MIN || pwd.length() > PWD_MAX) {
			ToastUtil.showToast(context, "密码长度应为" + PWD_MIN + "到" + PWD_MAX + "位");
			return false;
		}
		// Each rule stops at its first failure, so a too-short password reports only its length
		// even if it also differs from the confirmation.
		if (!StringHelper.isLegalPassWord(pwd)) {
			ToastUtil.showToast(context, "密码含有非法字符");
			return false;
		}
		// A null confirmPwd makes equals return false, which counts as a mismatch.
		if (!pwd.equals(confirmPwd)) {
			ToastUtil.showToast(context, "两次输入的密码不一致");
			return false;
		}
		return true;
	}

	/** 手机注册（或重设密码）：手机号和两次密码 */
	public static boolean checkPhoneRegist(Context context, String phone, String pwd, String confirmPwd) {
		// The && short-circuits, so the password is not checked and no second toast appears when
		// the phone number fails.
		return checkPhoneNum(context, phone) && checkSettingPwd(context, pwd, confirmPwd);
	}

	/** 邮箱注册：邮箱和两次密码 */
	public static boolean checkEmailRegist(Context context, String email, String pwd, String confirmPwd) {
		// isEmail also rejects empty input, so an empty email gets the format message rather than
		// a separate prompt.
		if (!isEmail(email)) {
			ToastUtil.showToast(context, "邮箱格式不正确");
			return false;
		}
		return checkSettingPwd(context, pwd, confirmPwd);
	}

	/** 登录：用户名和密码都已填写 */
	public static boolean checkUserNameAndPassword(Context context, String name, String pwd) {
		// Only presence is checked here, not format.
		if (isEmpty(name)) {
			ToastUtil.showToast(context, "请输入账号");
			return false;
		}
		if (isEmpty(pwd)) {
			ToastUtil.showToast(context, "请输入密码");
			return false;
		}
		return true;
	}

	/**
	 * 清除本地保存的登录信息（偏好设置和内存中的缓存），第三方平台的授权信息不动。
	 */
	public static void clearUserLocalDate(Context context) {
		// A null context returns before any field is touched, because every setter below needs it.
		if (context == null) {
			return;
		}
		Utils.LOGD(TAG, "clearUserLocalDate");
		UserInfoUtils.setUserAlreadyLogin(context, false);
		UserInfoUtils.setsLogin_Type(context, "");
		UserInfoUtils.setNickName(context, "");
		UserInfoUtils.setUserBindPhoneNum(context, "");
		UserInfoUtils.setUserAlreadyBind(context, false);
		UserInfoUtils.setsUserIconImg(context, "");
		UserInfoUtils.setNohasPhonePassword(context, false);
		UserInfoUtils.setHasBindQQ(context, false);
		UserInfoUtils.setHasBindWechat(context, false);
		UserInfoUtils.setHasBindWeibo(context, false);
		// 以下几项加密保存，直接写空
		Common.setSPString(context, "userName", "");
		Common.setSPString(context, "userPw", "");
		Common.setSPString(context, "sUserToken", "");
		UserInfoUtils.clearUserInfo(context);
	}

	/** 退出登录：清除本地用户信息和头像 */
	public static void clearUserInfo(Context context) {
		clearUserLocalDate(context);
		// The cached avatar bitmap is dropped after the stored data, so the in-memory icon does
		// not remain after logout.
		CommonVariable.sUserIconBitmap = null;
	}

	/** 由 Uri 得到文件路径（file:// 或媒体库的 content://），取不到时为 null */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Other Uris are queried for the MediaStore DATA column. A provider without that
			// column makes getColumnIndexOrThrow throw, which is logged and gives null, the same
			// as an empty cursor.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			Utils.LOGE(TAG, "getPath: " + e);
		} finally {
			// The cursor is closed on every path, including the early return with a result.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** 删除单个文件 */
	public static boolean deleteFile(String path) {
		// Deletion is delegated to FileSizeUtil.deleteFile.
		return FileSizeUtil.deleteFile(path);
	}
}
