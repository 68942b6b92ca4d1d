/*
 * Maps one shopping cart line to the "tab_ShoppingCart" table through the afinal annotations.
 * Fields without @Transient are stored as columns. model_Num_tmp, isEdit and isSelect are marked
 * @Transient and live only in memory, so rows read back from the table give 0 and false for them.
 * The accessors store and return values unchanged, and the class does no price or quantity
 * arithmetic.
 */
package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "tab_ShoppingCart")
public class ShoppingCartEntity {
	/**
	 * id is the primary key column "id" and has no getter or setter, so only code that reaches
	 * fields directly, as the ORM does, touches it.
	 */
	@Id(column = "id")
	private int id;
	private int service_creation_id;//系列或创意id
	/**
	 * creationName and net_thumb_nails_url start as "", while the other string fields start as
	 * null until set.
	 */
	private String creationName = "";

	private String net_thumb_nails_url = "";
	private String model_name;
	private String model_Style;
	private String model_Material;
	private String screen_shot_url;
	private int model_Num;// 购买者已经选择人型号数量
	@Transient
	private int model_Num_tmp;//原来数量
	/**
	 * Both prices are stored as given. Nothing here compares them or works out a discount, so
	 * values such as 80.0 and 100.0 are kept exactly as set.
	 */
	private double model_Price;// 价格
	private double model_Original_Price;// 原价
	/**
	 * model_body_id is a String here, while OrderInfo keeps modelBodyId as an int, so copying a
	 * cart line into an order line needs a parse.
	 */
	private String model_body_id;
	@Transient
	private boolean isEdit;//是否编辑
	@Transient
	private boolean isSelect;//是否选中
	
	/**
	 * model_image, model_Material_id and model_size are plain int columns that start at 0.
	 */
	private int model_image;
	private int model_Material_id;// 材质id
	private int model_size;//型号id
	
	public int getService_creation_id() {
		return service_creation_id;
	}
	public void setService_creation_id(int service_creation_id) {
		this.service_creation_id = service_creation_id;
	}
	
	public String getNet_thumb_nails_url() {
		return net_thumb_nails_url;
	}
	public void setNet_thumb_nails_url(String net_thumb_nails_url) {
		this.net_thumb_nails_url = net_thumb_nails_url;
	}
	public String getCreationName() {
		return creationName;
	}
	public void setCreationName(String creationName) {
		this.creationName = creationName;
	}
	public String getModel_name() {
		return model_name;
	}
	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}
	public String getModel_Style() {
		return model_Style;
	}
	public void setModel_Style(String model_Style) {
		this.model_Style = model_Style;
	}
	public String getModel_Material() {
		return model_Material;
	}
	public void setModel_Material(String model_Material) {
		this.model_Material = model_Material;
	}
	public double getModel_Price() {
		return model_Price;
	}
	public void setModel_Price(double model_Price) {
		this.model_Price = model_Price;
	}
	/**
	 * The selection accessors use the boolean bean form isSelect and setSelect; the value they
	 * expose is not stored in the table.
	 */
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public int getModel_image() {
		return model_image;
	}
	public int getModel_Num() {
		return model_Num;
	}
	public void setModel_Num(int model_Num) {
		this.model_Num = model_Num;
	}
	public void setModel_image(int model_image) {
		this.model_image = model_image;
	}
	public int getModel_size() {
		return model_size;
	}
	public void setModel_size(int model_size) {
		this.model_size = model_size;
	}
	public int getModel_Material_id() {
		return model_Material_id;
	}
	public void setModel_Material_id(int model_Material_id) {
		this.model_Material_id = model_Material_id;
	}
	
	public boolean isEdit() {
		return isEdit;
	}
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	public String getScreen_shot_url() {
		return screen_shot_url;
	}
	public void setScreen_shot_url(String screen_shot_url) {
		this.screen_shot_url = screen_shot_url;
	}
	public double getModel_Original_Price() {
		return model_Original_Price;
	}
	public void setModel_Original_Price(double model_Original_Price) {
		this.model_Original_Price = model_Original_Price;
	}
	/**
	 * These accessors reach the unsaved model_Num_tmp; reading it from an object loaded from the
	 * table returns 0 until it is set.
	 */
	public int getModel_Num_tmp() {
		return model_Num_tmp;
	}
	public void setModel_Num_tmp(int model_Num_tmp) {
		this.model_Num_tmp = model_Num_tmp;
	}
	public String getModel_body_id() {
		return model_body_id;
	}
	public void setModel_body_id(String model_body_id) {
		this.model_body_id = model_body_id;
	}
	
}
