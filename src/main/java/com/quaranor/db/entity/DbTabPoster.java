/*
 * Maps one poster record to an SQLite table through afinal annotations. The record holds type,
 * amount and detail ids, text and model info, three image paths, font info and a haveText int. No
 * field is marked @Transient, so every field is a stored column. Every String field except
 * fontInfo starts as an empty string. On a fresh object those getters return empty text, while
 * getFontInfo returns null.
 */
package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Unlike the other entities, this table is named exactly like the class, DbTabPoster.
 */
@Table(name="DbTabPoster")
public class DbTabPoster {

	@Id(column = "id")
	private int id;
	/**
	 * The poster ids are Strings that start empty, not ints as in the other entities, so an unset
	 * id reads as empty text rather than 0.
	 */
	private String posterTypeID = "";
	private String posterAmountID = "";
	private String posterDetailID = "";
	private String textInfo = "";
	private String modelInfo = "";
	private String posterImgPath = "";
	private String posterImgThmbPath = "";
	/**
	 * The three image paths are independent strings. No method here derives the thumbnail or
	 * parent path from posterImgPath.
	 */
	private String posterImgParenttPath = "";
	/**
	 * fontInfo has no initializer, so it stays null until set.
	 */
	private String fontInfo;
	/**
	 * haveText is an int rather than a boolean. It defaults to 0, and any value passed to the
	 * setter is kept.
	 */
	private int haveText;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPosterTypeID() {
		return posterTypeID;
	}
	public void setPosterTypeID(String posterTypeID) {
		this.posterTypeID = posterTypeID;
	}
	public String getPosterAmountID() {
		return posterAmountID;
	}
	public void setPosterAmountID(String posterAmountID) {
		this.posterAmountID = posterAmountID;
	}
	public String getPosterDetailID() {
		return posterDetailID;
	}
	public void setPosterDetailID(String posterDetailID) {
		this.posterDetailID = posterDetailID;
	}
	public String getTextInfo() {
		return textInfo;
	}
	public void setTextInfo(String textInfo) {
		this.textInfo = textInfo;
	}
	public String getModelInfo() {
		return modelInfo;
	}
	public void setModelInfo(String modelInfo) {
		this.modelInfo = modelInfo;
	}
	public String getPosterImgPath() {
		return posterImgPath;
	}
	public void setPosterImgPath(String posterImgPath) {
		this.posterImgPath = posterImgPath;
	}
	public String getPosterImgThmbPath() {
		return posterImgThmbPath;
	}
	public void setPosterImgThmbPath(String posterImgThmbPath) {
		this.posterImgThmbPath = posterImgThmbPath;
	}
	public int getHaveText() {
		return haveText;
	}
	public void setHaveText(int haveText) {
		this.haveText = haveText;
	}
	public String getPosterImgParenttPath() {
		return posterImgParenttPath;
	}
	public void setPosterImgParenttPath(String posterImgParenttPath) {
		this.posterImgParenttPath = posterImgParenttPath;
	}
	public String getFontInfo() {
		return fontInfo;
	}
	public void setFontInfo(String fontInfo) {
		this.fontInfo = fontInfo;
	}
	
}
