/*
 * Describes one line of an order: text for specification, material and a note, a size, a quantity,
 * a price, image ids, a URL, an Android Drawable, and int ids for material, creation and model
 * body. Fields declared without private have package access, so other classes in
 * com.quaranor.db.entity can read and write them directly without going through the setters.
 */
package com.quaranor.db.entity;

import android.graphics.drawable.Drawable;

public class OrderInfo {
	String specifications;
	private String material;
	String listNote;
	private int modelSize;
	int num;
	/**
	 * price is stored on its own; nothing in this class multiplies it by num, so a line total such
	 * as 2.5 × 3 = 7.5 is not computed here.
	 */
	double price;//价格
	String prodSmallImageId;//素材小缩略图
	String LargeImageId;//大缩略图
	String picUrl;
	/**
	 * picDrawable holds a live android.graphics.drawable.Drawable object rather than a string
	 * reference like the image ids and picUrl.
	 */
	Drawable picDrawable;//缩略图
	int materialId;
	private int creationId;
	private String creationName;
	private int modelBodyId;
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public int getMaterialId() {
		return materialId;
	}
	/**
	 * The parameter is named material, but the method sets materialId; the String field material
	 * is changed only through setMaterial.
	 */
	public void setMaterialId(int material) {
		this.materialId = material;
	}
	public String getSpecifications() {
		return specifications;
	}
	public void setSpecifications(String specifications) {
		this.specifications = specifications;
	}
	
	public String getListNote() {
		return listNote;
	}
	public void setListNote(String listNote) {
		this.listNote = listNote;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getProdSmallImageId() {
		return prodSmallImageId;
	}
	public void setProdSmallImageId(String prodSmallImageId) {
		this.prodSmallImageId = prodSmallImageId;
	}
	public String getLargeImageId() {
		return LargeImageId;
	}
	public void setLargeImageId(String largeImageId) {
		LargeImageId = largeImageId;
	}
	public void setPicDrawable(Drawable d) {
		picDrawable = d;
	}
	public Drawable getPicDrawable() {
		return picDrawable;
	}
	public String getMaterial() {
		return material;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	public int getModelSize() {
		return modelSize;
	}
	public void setModelSize(int modelSize) {
		this.modelSize = modelSize;
	}
	public int getCreationId() {
		return creationId;
	}
	public void setCreationId(int creationId) {
		this.creationId = creationId;
	}
	public String getCreationName() {
		return creationName;
	}
	public void setCreationName(String creationName) {
		this.creationName = creationName;
	}
	public int getModelBodyId() {
		return modelBodyId;
	}
	public void setModelBodyId(int modelBodyId) {
		this.modelBodyId = modelBodyId;
	}
	
	
}
