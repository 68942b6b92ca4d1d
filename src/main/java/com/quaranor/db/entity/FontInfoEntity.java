/*
 * Carries three strings for a font: a name, an id and a download URL. Each starts as "" rather
 * than null, so a getter called before its setter returns an empty string.
 */
package com.quaranor.db.entity;

public class FontInfoEntity {
	private String fontName = "";
	private String fontId = "";
	private String downloadURL = "";
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public String getFontId() {
		return fontId;
	}
	public void setFontId(String fontId) {
		this.fontId = fontId;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
}
