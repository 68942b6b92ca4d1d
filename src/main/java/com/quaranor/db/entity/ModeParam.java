/*
 * Holds two string ids, one with a man_ prefix and one with a woman_ prefix, plus an int
 * currentMode. Nothing in the class links currentMode to either id. The ints start at 0 and the
 * strings at null until set.
 */
package com.quaranor.db.entity;

public class ModeParam {
	private String man_create_head_log_id;
	private String woman_create_head_log_id;
	private int currentMode;
	public String getWoman_create_head_log_id() {
		return woman_create_head_log_id;
	}
	public void setWoman_create_head_log_id(String woman_create_head_log_id) {
		this.woman_create_head_log_id = woman_create_head_log_id;
	}
	public int getCurrentMode() {
		return currentMode;
	}
	public void setCurrentMode(int currentMode) {
		this.currentMode = currentMode;
	}
	public String getMan_create_head_log_id() {
		return man_create_head_log_id;
	}
	public void setMan_create_head_log_id(String man_create_head_log_id) {
		this.man_create_head_log_id = man_create_head_log_id;
	}
	
}
