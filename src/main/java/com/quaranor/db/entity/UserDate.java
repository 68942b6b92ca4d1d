/*
 * Keeps the login and phone-binding state of one user in memory; it has no afinal annotations, so
 * it is not mapped to a table. A new instance reads as logged out and unbound with empty name and
 * phone strings, and each setter replaces one field without checking the others.
 */
package com.quaranor.db.entity;

public class UserDate {
	// 用户是否登录
	private boolean UserAlreadyLogin = false;

	// 用户名称
	private String UserName = "";
	
	//绑定手机号
	private String UserBindPhoneNum = "";
	
	//绑定手机否
	private boolean UserAlreadyBind = false;
	
	public boolean isUserAlreadyLogin() {
		return UserAlreadyLogin;
	}

	public void setUserAlreadyLogin(boolean userAlreadyLogin) {
		UserAlreadyLogin = userAlreadyLogin;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
	
	public String getUserBindPhoneNum() {
		return UserBindPhoneNum;
	}

	public void setUserBindPhoneNum(String userBindPhoneNum) {
		UserBindPhoneNum = userBindPhoneNum;
	}

	public boolean isUserAlreadyBind() {
		return UserAlreadyBind;
	}

	public void setUserAlreadyBind(boolean userAlreadyBind) {
		UserAlreadyBind = userAlreadyBind;
	}

}
