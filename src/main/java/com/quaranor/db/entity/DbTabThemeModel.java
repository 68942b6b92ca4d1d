/*
 * Holds one row of the "tab_theme_model" table, mapped through the afinal SQLite annotations on
 * the class and its id field. Apart from id, each field has a getter and setter that store and
 * return the value unchanged, with no checking of ranges or links between fields. Int fields start
 * at 0 and string fields at null until set.
 */
package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "tab_theme_model")
public class DbTabThemeModel {
	/**
	 * id is the primary key column "id"; the class gives it no getter or setter, so only code that
	 * reaches fields directly, as the ORM does, can read or write it.
	 */
	@Id(column = "id")
	private int id;
	/**
	 * themeID is set to 0 explicitly, the same value an int field would get by default, so an
	 * object built without setThemeID reports 0.
	 */
	private int themeID = 0;
	private String model_name;
	private String model_Desc;
	private String model_Nails_url;
	/**
	 * model_server_id is an ordinary int column kept apart from the id key, so the two can hold
	 * different numbers for the same row.
	 */
	private int model_server_id;
	private int modaction;
	private String model_Screenshot;
	private int modHotShare;
	private int modHotDown;
	private int modHotOrder;
	private String roleName;

	public int getThemeID() {
		return themeID;
	}

	public void setThemeID(int themeID) {
		this.themeID = themeID;
	}

	public int getModHotShare() {
		return modHotShare;
	}

	public void setModHotShare(int modHotShare) {
		this.modHotShare = modHotShare;
	}

	public int getModHotDown() {
		return modHotDown;
	}

	public void setModHotDown(int modHotDown) {
		this.modHotDown = modHotDown;
	}

	public int getModHotOrder() {
		return modHotOrder;
	}

	public void setModHotOrder(int modHotOrder) {
		this.modHotOrder = modHotOrder;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getModel_Desc() {
		return model_Desc;
	}

	public void setModel_Desc(String model_Desc) {
		this.model_Desc = model_Desc;
	}

	public String getModel_Nails_url() {
		return model_Nails_url;
	}

	public void setModel_Nails_url(String model_Nails_url) {
		this.model_Nails_url = model_Nails_url;
	}

	public int getModel_server_id() {
		return model_server_id;
	}

	public void setModel_server_id(int model_server_id) {
		this.model_server_id = model_server_id;
	}

	public int getModaction() {
		return modaction;
	}

	public void setModaction(int modaction) {
		this.modaction = modaction;
	}

	public String getModel_Screenshot() {
		return model_Screenshot;
	}

	public void setModel_Screenshot(String model_Screenshot) {
		this.model_Screenshot = model_Screenshot;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
