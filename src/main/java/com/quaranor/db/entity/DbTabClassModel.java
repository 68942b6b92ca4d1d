/*
 * Maps one row of the SQLite table tab_class_model through afinal annotations: @Table names the
 * table and @Id marks the key column. Every field is plain data with a getter and a setter. No
 * field is marked @Transient, so all of them, roleName included, belong to the stored row and come
 * back when it is read. Accessors only store and return values, with no checks.
 */
package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

//tab_class_model
@Table(name="tab_class_model")
public class DbTabClassModel  {
	/**
	 * id is the row key in this table, and model_server_id is a separate column, so the two values
	 * need not match. Use model_server_id when relating a row to a server entry.
	 */
	@Id(column = "id")
	private int id;
	private int classID; //当前所属的Class
	/**
	 * The three popularity counters are unbounded ints that nothing here increments. Unlike
	 * tab_model, this table keeps no rank counter.
	 */
	private int modHotShare;
	private int modHotDown;
	private int modHotOrder;
	private String model_name;
	private String model_Desc;
	private String model_Nails_url; 	//模型展示图
	private String model_Screenshot;//模型截图
	private int model_server_id ;
	/**
	 * modaction is stored like any other column even though it is reserved, so its value survives
	 * a save and reload.
	 */
	private int modaction;                     //保留字段

	private String roleName;			//记录当前模型的角色name
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getClassID() {
		return classID;
	}
	public void setClassID(int classID) {
		this.classID = classID;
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
