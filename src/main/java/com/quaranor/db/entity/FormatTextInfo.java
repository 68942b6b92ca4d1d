/*
 * Stores settings for drawing a piece of text: font name, content, color, size, line spacing, a
 * maximum count, a box size, a pivot point, gravity and a vertical flag. It only holds values; no
 * setter checks a range or adjusts another field, so a caller has to keep them consistent.
 */
package com.quaranor.db.entity;

public class FormatTextInfo {
	private String fontName = "";
	private String textString = "";
	/**
	 * textColor starts as the hex string "#000000", which is black, so text is black unless
	 * setTextColor is called; the setter stores any string without parsing it.
	 */
	private String textColor = "#000000";
	/**
	 * Every float field below starts at 0.0f until its setter is called.
	 */
	private float textSize;
	private float textLineSpacing;
	private int textMaxNum;
	private float tvHeight;
	private float tvWidth;
	private float pivotX;
	private float pivotY;
	/**
	 * tvGravity starts at 1 and isVertical at 0; both are plain ints, and their setters store any
	 * value passed in.
	 */
	private int tvGravity = 1;
	private int isVertical = 0;
	public String getTextString() {
		return textString;
	}
	public void setTextString(String textString) {
		this.textString = textString;
	}
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	public float getTvHeight() {
		return tvHeight;
	}
	public void setTvHeight(float tvHeight) {
		this.tvHeight = tvHeight;
	}
	public float getTvWidth() {
		return tvWidth;
	}
	public void setTvWidth(float tvWidth) {
		this.tvWidth = tvWidth;
	}
	public float getPivotX() {
		return pivotX;
	}
	public void setPivotX(float pivotX) {
		this.pivotX = pivotX;
	}
	public float getPivotY() {
		return pivotY;
	}
	public void setPivotY(float pivotY) {
		this.pivotY = pivotY;
	}
	public String getTextColor() {
		return textColor;
	}
	/**
	 * The parameter is named tvColor, but the method writes textColor.
	 */
	public void setTextColor(String tvColor) {
		this.textColor = tvColor;
	}
	public int getTvGravity() {
		return tvGravity;
	}
	public void setTvGravity(int tvGravity) {
		this.tvGravity = tvGravity;
	}
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public float getTextLineSpacing() {
		return textLineSpacing;
	}
	public void setTextLineSpacing(float textLineSpacing) {
		this.textLineSpacing = textLineSpacing;
	}
	public int getTextMaxNum() {
		return textMaxNum;
	}
	public void setTextMaxNum(int textMaxNum) {
		this.textMaxNum = textMaxNum;
	}
	public int getIsVertical() {
		return isVertical;
	}
	public void setIsVertical(int isVertical) {
		this.isVertical = isVertical;
	}
	
}
