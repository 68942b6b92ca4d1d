package com.quaranor.db.entity;

/**
 * 存储空间管理列表中的一项：缩略图、名称、占用大小，以及是否被选中待删除。
 */
public class Memory_Entity {
	private String image;
	private String name;
	private String size;
	private boolean choose;

	/** 所属目录：列表不显示，不保存 */
	public void setDir(String dir) {
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public boolean isChoose() {
		return choose;
	}
	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
