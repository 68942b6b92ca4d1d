/*
 * Maps one decoration record to the SQLite table tab_deco through afinal annotations. The record
 * holds names and description, popularity counters, a server id and version, file locations, size
 * and checksum, 3D coordinates and a type. Fields marked @Transient, the two need-to flags and the
 * download state and progress, live only in memory and are not part of the row. When a record is
 * rebuilt from the table, those fields are back at false or 0. Every other field is stored,
 * including decoVersionOnlineTime, which is declared further down among the accessors. Accessors
 * only store and return values, with no checks.
 */
package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

//DECO 数据库表记录
@Table(name ="tab_deco")
public class DbTabDeco  {
		@Id(column = "id")
	    private int id;
	    private String deco_name;           //装饰物名字
	    private String deco_Desc;           //装饰物简单描述
	    private int deco_action;					//保留字段
	    private int deco_rank_hot;          //装饰物热度
	    private int deco_download_hot;      //装饰物下载热度
	    private int deco_share_hot;         //装饰物晒单热度
	    private int deco_order_hot;         //装饰物配单热度 
	    private int deco_server_id;         //装饰物在服务器对应的ID

	    /**
	     * decoVersionCode is a stored column, so it survives a reload, while the need-to flags
	     * that depend on version comparisons do not.
	     */
	    private int decoVersionCode; 			//装饰物版本号  
	    private String deco_sdcard_url;       //装饰物地址
	    private String deco_down_url;       //装饰物下载地址
	    private int decoModelSize;         //装饰物包大小
	    /**
	     * The checksum is kept as a plain string. Nothing in this class computes or compares it
	     * against a file.
	     */
	    private String deco_MD5;

	    /**
	     * The coordinates are stored floats that default to 0, so a decoration saved without
	     * setting them sits at the origin.
	     */
	    private float deco_X;           //装饰物的X坐标
	    private float deco_Y;           //装饰物的Y坐标
	    private float deco_Z;           //装饰物的Z坐标
	    private int deco_type;            //装饰物类型
	    /**
	     * Height and price share one String column whose format is neither built nor parsed here.
	     * The model entity keeps the matching value only in memory.
	     */
	    private String deco_height_price;
	    private String deco_nails_url;  // 小图标文件名字
	    
	    /**
	     * Both need-to flags start false on every new object and are not read back from the table.
	     * After loading, they stay false until code sets them again.
	     */
	    @Transient
	    private boolean isNeed2Down = false;
	    @Transient
	    private boolean isNeed2UpdateInfo = false;
	    
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
	    /**
	     * Download state is in memory only. After a reload, a decoration that was downloading
	     * reads as not downloading, not downloaded, and at progress 0.
	     */
	    @Transient
	    private boolean deco_downind; //当前正在下载
	    
	    @Transient
	    private boolean deco_downed; //是否已下载
	    
	    @Transient
	    private int deco_down_progress;//当前下载的进度
	    
	    
		public boolean isNeed2Down() {
			return isNeed2Down;
		}
		public void setNeed2Down(boolean isNeed2Down) {
			this.isNeed2Down = isNeed2Down;
		}
		public boolean isNeed2UpdateInfo() {
			return isNeed2UpdateInfo;
		}
		public void setNeed2UpdateInfo(boolean isNeed2UpdateInfo) {
			this.isNeed2UpdateInfo = isNeed2UpdateInfo;
		}
		public int getDecoVersionCode() {
			return decoVersionCode;
		}
		public void setDecoVersionCode(int decoVersionCode) {
			this.decoVersionCode = decoVersionCode;
		}
		public int getDecoVersionOnlineTime() {
			return decoVersionOnlineTime;
		}
		public void setDecoVersionOnlineTime(int decoVersionOnlineTime) {
			this.decoVersionOnlineTime = decoVersionOnlineTime;
		}
		public int getDecoModelSize() {
			return decoModelSize;
		}
		public void setDecoModelSize(int decoModelSize) {
			this.decoModelSize = decoModelSize;
		}
		private int decoVersionOnlineTime;//服务器上的上架时间
	
		public String getDeco_nails_url() {
			return deco_nails_url;
		}
		public void setDeco_nails_url(String deco_nails_url) {
			this.deco_nails_url = deco_nails_url;
		}

		public int getDeco_share_hot() {
			return deco_share_hot;
		}
		public void setDeco_share_hot(int deco_share_hot) {
			this.deco_share_hot = deco_share_hot;
		}
		public boolean isDeco_downed() {
			return deco_downed;
		}
		public void setDeco_downed(boolean deco_downed) {
			this.deco_downed = deco_downed;
		}
		public boolean isDeco_downind() {
			return deco_downind;
		}
		public void setDeco_downind(boolean deco_downind) {
			this.deco_downind = deco_downind;
		}
		public int getDeco_down_progress() {
			return deco_down_progress;
		}
		public void setDeco_down_progress(int deco_down_progress) {
			this.deco_down_progress = deco_down_progress;
		}

		public String getDeco_name() {
			return deco_name;
		}
		public void setDeco_name(String deco_name) {
			this.deco_name = deco_name;
		}
		public String getDeco_Desc() {
			return deco_Desc;
		}
		public void setDeco_Desc(String deco_Desc) {
			this.deco_Desc = deco_Desc;
		}
	
		public String getDeco_sdcard_url() {
			return deco_sdcard_url;
		}
		public void setDeco_sdcard_url(String deco_sdcard_url) {
			this.deco_sdcard_url = deco_sdcard_url;
		}
	
		public int getDeco_server_id() {
			return deco_server_id;
		}
		public void setDeco_server_id(int deco_server_id) {
			this.deco_server_id = deco_server_id;
		}
	
		public String getDeco_down_url() {
			return deco_down_url;
		}
		public void setDeco_down_url(String deco_down_url) {
			this.deco_down_url = deco_down_url;
		}
		
		public String getDeco_MD5() {
			return deco_MD5;
		}
		public void setDeco_MD5(String deco_MD5) {
			this.deco_MD5 = deco_MD5;
		}
		public int getDeco_type() {
			return deco_type;
		}
		public void setDeco_type(int deco_type) {
			this.deco_type = deco_type;
		}
		public float getDeco_X() {
			return deco_X;
		}
		public void setDeco_X(float deco_X) {
			this.deco_X = deco_X;
		}
		public float getDeco_Y() {
			return deco_Y;
		}
		public void setDeco_Y(float deco_Y) {
			this.deco_Y = deco_Y;
		}
		public float getDeco_Z() {
			return deco_Z;
		}
		public void setDeco_Z(float deco_Z) {
			this.deco_Z = deco_Z;
		}
	
	
		public String getDeco_height_price() {
			return deco_height_price;
		}
		public void setDeco_height_price(String deco_height_price) {
			this.deco_height_price = deco_height_price;
		}
		public int getDeco_action() {
			return deco_action;
		}
		public void setDeco_action(int deco_action) {
			this.deco_action = deco_action;
		}
		public int getDeco_download_hot() {
			return deco_download_hot;
		}
		public void setDeco_download_hot(int deco_download_hot) {
			this.deco_download_hot = deco_download_hot;
		}
		public int getDeco_order_hot() {
			return deco_order_hot;
		}
		public void setDeco_order_hot(int deco_order_hot) {
			this.deco_order_hot = deco_order_hot;
		}
		public int getDeco_rank_hot() {
			return deco_rank_hot;
		}
		public void setDeco_rank_hot(int deco_rank_hot) {
			this.deco_rank_hot = deco_rank_hot;
		}
	    

}
