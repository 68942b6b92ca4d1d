package com.quaranor.db.entity;

/**
 * 服务器建头的结果：建头记录 id 和头部模型包的下载地址。
 */
public class ModelCreate {
	private String id;
	private String original;	//头部模型包下载地址

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
}
