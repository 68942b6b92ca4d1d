package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 模型库的分类标签（listClass），由 afinal 缓存在表 "tab_model_class"，按 tagId 去重。
 */
@Table(name = "tab_model_class")
public class ModelClassEntity {
	@Id(column = "id")
	private int id;
	private int tagId;		//服务器上的分类id
	private String tagName;
	private int modelNum;	//分类下的模型数

	public int getTagId() {
		return tagId;
	}
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public int getModelNum() {
		return modelNum;
	}
	public void setModelNum(int modelNum) {
		this.modelNum = modelNum;
	}
}
