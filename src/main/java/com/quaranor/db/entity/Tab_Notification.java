/*
 * Holds one notification or message record as a bean that afinal maps to the SQLite table
 * tab_notification, with the @Id field key as the primary key and id as a separate message number.
 * The pair type and typePic sorts a record into message kinds, and several text fields carry a
 * second meaning for comment records, as their two-part labels show. The notify_ text fields and
 * change_time start as empty strings, so a fresh record reads "" there, while action,
 * noticeDetailInfo and the noti_ fields start as null.
 */
package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "tab_notification")
public class Tab_Notification {
		private String noti_modelRoleInfo;// 模特信息
		private String noti_theme_back;// 主题背景
		private String noti_theme_name;// 主题名称
		private String noti_theme_deco;// 主题装饰
		public String getNoti_theme_back() {
			return noti_theme_back;
		}
		public void setNoti_theme_back(String noti_theme_back) {
			this.noti_theme_back = noti_theme_back;
		}
		public String getNoti_theme_name() {
			return noti_theme_name;
		}
		public void setNoti_theme_name(String noti_theme_name) {
			this.noti_theme_name = noti_theme_name;
		}
		public String getNoti_theme_deco() {
			return noti_theme_deco;
		}
		public void setNoti_theme_deco(String noti_theme_deco) {
			this.noti_theme_deco = noti_theme_deco;
		}

		public String getNoti_modelRoleInfo() {
			return noti_modelRoleInfo;
		}

		public void setNoti_modelRoleInfo(String noti_modelRoleInfo) {
			this.noti_modelRoleInfo = noti_modelRoleInfo;
		}
		
		private String noticeDetailInfo;//消息详细信息
		public String getNoticeDetailInfo() {
			return noticeDetailInfo;
		}

		public void setNoticeDetailInfo(String noticeDetailInfo) {
			this.noticeDetailInfo = noticeDetailInfo;
		}



		/**
		 * The key column, not id, is the primary key, so two records may carry the same message id
		 * as long as their key differs.
		 */
		@Id(column = "key")
		private int key;//数据库中的键值
		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		//消息的类型
		//type		typePic
		//留言消息：1	0
		//系统消息：0	1
		//美型包消息:0	0
		private int type;//0미系统消息 1미留言消息。
		/**
		 * Neither setter checks type against typePic and both accept any int, so callers must keep
		 * the pair matching one row of the table above.
		 */
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		//系统消息：0미非确定类型
		//系统消息：1
		//系统消息：2미无活动
		//系统消息：3미有活动
		private int typePic;
		public int getTypePic() {
			return typePic;
		}

		public void setTypePic(int typePic) {
			this.typePic = typePic;
		}

		/**
		 * Holds the message number for notifications and the comment number for comment records,
		 * and reads 0 until set.
		 */
		private int id;// 消息编号//留言编号
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		/**
		 * Serves as the notification title or the comment title depending on the record kind,
		 * starting as "" so a getter never returns null unless null was set.
		 */
		private String notify_title = "";// 标题//留言标题
		public String getNotify_title() {
			return notify_title;
		}

		public void setNotify_title(String notify_title) {
			this.notify_title = notify_title;
		}

		private String notify_desc = "";//消息说明//评论内容
		public String getNotify_desc() {
			return notify_desc;
		}

		public void setNotify_desc(String notify_desc) {
			this.notify_desc = notify_desc;
		}

		private String notify_end_time = "";//消息结束时间//评论时间
		public String getNotify_end_time() {
			return notify_end_time;
		}

		public void setNotify_end_time(String notify_end_time) {
			this.notify_end_time = notify_end_time;
		}

		/**
		 * Its second label marks post content, so for comment records this column may hold text
		 * rather than a start time.
		 */
		private String notify_start_time = "";//消息开始时间//发帖内容
		public String getNotify_start_time() {
			return notify_start_time;
		}

		public void setNotify_start_time(String notify_start_time) {
			this.notify_start_time = notify_start_time;
		}

		private String  notify_time = "";//评论收到的时间//评论转发
		public String getNotify_time() {
			return notify_time;
		}


		public void setNotify_time(String notify_time) {
			this.notify_time = notify_time;
		}

		private String action;
		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		/**
		 * Selection flag that starts false on each new instance and changes only through
		 * setChecked.
		 */
		private boolean checked = false;//是否选中
		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		/**
		 * Starts as "" like the other time strings, so an unchanged record returns an empty string
		 * here.
		 */
		private String change_time = "";
		public String getChange_time() {
			return change_time;
		}

		public void setChange_time(String change_time) {
			this.change_time = change_time;
		}
}
