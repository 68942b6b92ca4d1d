package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 模型库的主题，由 afinal 缓存在表 "tab_model_theme"，按 themeId 去重。
 */
@Table(name = "tab_model_theme")
public class ModelThemeEntity {
	@Id(column = "id")
	private int id;
	private int themeId;	//服务器上的主题id

	public int getThemeId() {
		return themeId;
	}
}
