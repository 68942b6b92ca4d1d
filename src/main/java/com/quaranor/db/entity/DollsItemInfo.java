/*
 * Pairs a name string with an image path string. The constructor takes both, and the setters can
 * replace either one later.
 */
package com.quaranor.db.entity;

public class DollsItemInfo {
	private String m_str_doll_name;
	private String m_str_doll_img_path;

	public String get_str_doll_name() {
		return m_str_doll_name;
	}

	public void set_str_doll_name(String m_str_doll_name) {
		this.m_str_doll_name = m_str_doll_name;
	}

	public String get_str_doll_img_path() {
		return m_str_doll_img_path;
	}

	public void set_str_doll_img_path(String m_str_doll_img_path) {
		this.m_str_doll_img_path = m_str_doll_img_path;
	}

	/**
	 * This is the only constructor, so every instance is built with both values passed in,
	 * although either may still be null.
	 */
	public DollsItemInfo(String m_str_doll_name, String m_str_doll_img_path) {
		super();
		this.m_str_doll_name = m_str_doll_name;
		this.m_str_doll_img_path = m_str_doll_img_path;
	}

}
