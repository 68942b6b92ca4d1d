/*
 * Carries four strings about an app version: an MD5 code, a version name, an update detail text
 * and a download URL. Each starts as null, and each setter stores its value unchanged.
 */
package com.quaranor.db.entity;

public class NewVersionAppEntity {
	private String appMD5Code ;
	private String appVersionName ;
	private String appUpdateDetail ;
	private String appDownloadUrl ;
	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}
	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}
	/**
	 * The MD5 code is only held as a string; the class never hashes or compares anything against
	 * it.
	 */
	public String getAppMD5Code() {
		return appMD5Code;
	}
	public void setAppMD5Code(String appMD5Code) {
		this.appMD5Code = appMD5Code;
	}
	public String getAppUpdateDetail() {
		return appUpdateDetail;
	}
	public void setAppUpdateDetail(String appUpdateDetail) {
		this.appUpdateDetail = appUpdateDetail;
	}
	public String getAppVersionName() {
		return appVersionName;
	}
	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}
	
}
