/*
 * Holds one activity record as a plain bean that afinal maps to the SQLite table tab_activity,
 * with every field private and reached only through its getter and setter pair. The @Id field id
 * is the primary key, while tab_id and act_number are ordinary int columns that this class does
 * not require to be unique.
 */
package com.quaranor.db.entity;

import android.provider.ContactsContract;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "tab_activity")
public class Tab_Activity {
	/**
	 * The primary key column keeps the name id, and a new instance holds 0 here until setId is
	 * called.
	 */
	@Id(column = "id")
	private int id;// 记录活动数据库中的id号码，不能与其它数据的id号一样，不然就冲突了。
	/**
	 * Kept apart from the primary key id, so the activity's own identifier is not tied to the row
	 * key.
	 */
	private int tab_id;//记录活动的id
	
	
	public int getTab_id() {
		return tab_id;
	}

	public void setTab_id(int tab_id) {
		this.tab_id = tab_id;
	}

	/**
	 * Stored as a single String column, so any structured model information has to be turned into
	 * text before setModelRoleInfo and parsed again after reading.
	 */
	private String modelRoleInfo;// 模特信息
	public String getModelRoleInfo() {
		return modelRoleInfo;
	}

	public void setModelRoleInfo(String modelRoleInfo) {
		this.modelRoleInfo = modelRoleInfo;
	}

	/**
	 * The three theme strings are independent columns, so each setter changes one without touching
	 * the others.
	 */
	private String act_theme_back;// 主题背景
	private String act_theme_name;// 主题名称
	private String act_theme_deco;// 主题装饰
	public String getAct_theme_back() {
		return act_theme_back;
	}

	public void setAct_theme_back(String act_theme_back) {
		this.act_theme_back = act_theme_back;
	}

	public String getAct_theme_name() {
		return act_theme_name;
	}

	public void setAct_theme_name(String act_theme_name) {
		this.act_theme_name = act_theme_name;
	}

	public String getAct_theme_deco() {
		return act_theme_deco;
	}

	public void setAct_theme_deco(String act_theme_deco) {
		this.act_theme_deco = act_theme_deco;
	}

	/**
	 * As an int, the type reads 0 on a record whose type was never set.
	 */
	private int act_type;// 活动类型
	private String act_des;// 介绍

	public int getAct_type() {
		return act_type;
	}

	public void setAct_type(int act_type) {
		this.act_type = act_type;
	}

	public String getAct_des() {
		return act_des;
	}

	public void setAct_des(String act_des) {
		this.act_des = act_des;
	}

	private String image_url;// 图片url
	private String action;// action

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Unset int columns read 0, so a width or height of 0 can come from a record whose image size
	 * was never filled in.
	 */
	private int act_number;// 活动编号
	private int image_width;// 图片宽
	private int image_height;// 图片高

	public int getAct_number() {
		return act_number;
	}

	public void setAct_number(int act_number) {
		this.act_number = act_number;
	}

	public int getImage_width() {
		return image_width;
	}

	public void setImage_width(int image_width) {
		this.image_width = image_width;
	}

	public int getImage_height() {
		return image_height;
	}

	public void setImage_height(int image_height) {
		this.image_height = image_height;
	}

	private ContactsContract.Contacts.Data act_start_time;// 开始时间
	private ContactsContract.Contacts.Data act_end_time;// 结束时间

	public ContactsContract.Contacts.Data getAct_start_time() {
		return act_start_time;
	}

	public void setAct_start_time(ContactsContract.Contacts.Data act_start_time) {
		this.act_start_time = act_start_time;
	}

	public ContactsContract.Contacts.Data getAct_end_time() {
		return act_end_time;
	}

	public void setAct_end_time(ContactsContract.Contacts.Data act_end_time) {
		this.act_end_time = act_end_time;
	}

	/**
	 * Returns the primary-key value, which is distinct from both getTab_id and getAct_number.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
