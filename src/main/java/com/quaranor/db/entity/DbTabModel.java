/*
 * Maps one model record to the SQLite table tab_model through afinal annotations. The record holds
 * names and description, popularity counters, server ids and download url, file paths for the
 * body, hair and glasses parts, sizes and version data, and several float triples for placement
 * and head pose. Fields marked @Transient are kept only in memory and come back at their defaults
 * (false, 0 or null) after a read from the table. These are the download flags and progress, the
 * height-and-price text, the sale status and the two need-to flags. All other fields are stored
 * columns. Accessors only store and return values with no checks.
 */
package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

//tab_model
@Table(name="tab_model")
public class DbTabModel  {
	
	/**
	 * id is the key of tab_model, separate from model_server_id, so a row is matched to a server
	 * model through model_server_id, not id.
	 */
	@Id(column = "id")
	private int id;
	private int modHotShare;
	private int modHotDown;
	private int modHotOrder;
	/**
	 * modHotRank has no counterpart in DbTabClassModel. It is the only counter here that
	 * tab_class_model lacks.
	 */
	private int modHotRank;
	private String model_name;
	private String model_Desc;
	private String model_Nails_url; 	//模型展示图
	private int model_server_id ;
	/**
	 * The download url is stored with the row, so it is still known after a reload even though the
	 * download state is not.
	 */
	private String model_down_url ;

	/**
	 * modaction is a reserved int that is still stored as a column, so whatever value is set
	 * persists.
	 */
	private int  modaction;                     //保留字段
	@Transient
	private boolean model_Downed;//当前是否已下载
	@Transient
	private boolean model_Downind;//当前是否在下载
	@Transient
	private int model_Down_Progress = 0; //当前模型下载的进度

	private float model_X;
	private float model_Y;
	private float model_Z;
	/**
	 * The checksum is a stored string that nothing here computes or checks against the downloaded
	 * file.
	 */
	private String model_MD5; //当前模型文件的MD5
	private String model_Screenshot;//模型截图
	/**
	 * Height and price are kept only in memory here, so after a reload this field is null. The
	 * decoration entity stores its equivalent as a column.
	 */
	@Transient
	private String model_HeiAndPri;//记录当前模型的高与价格
	/**
	 * Two distinct stored ints: model_Class_Type holds the class this model belongs to, while
	 * modelType holds its own type. Setting one does not change the other.
	 */
	private int model_Class_Type; //当前Model所属Class类型
	private int modelType;//当前model的类型

	private String roleName;			//记录当前模型的角色name
	/**
	 * modSize and modTotalSize are separate stored ints. Nothing in this class sums the part sizes
	 * into the total or keeps the two consistent.
	 */
	private int modSize;
	/**
	 * Sale status is in memory only, so it reads 0 after every reload until it is set again.
	 */
	@Transient
	private int sale_status; //模型销售状态

	
	
	/**
	 * Each part has its own local path column, and hair and glasses also carry their own server
	 * ids in hair_server_id and glasses_server_id.
	 */
	private String body_sdcard_url;
	private String hair_sdcard_url;
	private String glass_sdcard_url;
	
	private int hair_server_id;
	private int glasses_server_id;
	private int modTotalSize; //当前模型所有文件的大小
	private int modVersionCode; //当前模型版本号
	
	/**
	 * Both need-to flags start false on each new object and are not restored from the table, so
	 * they must be recomputed after loading.
	 */
	@Transient
	private boolean isNeed2Down = false;
	@Transient
	private boolean isNeed2UpdateInfo = false;
	

	/**
	 * The online time and the version code are both stored ints, so they survive a reload, unlike
	 * the need-to flags derived from them.
	 */
	private int modVersionOnlineTime;//服务器上的上架时间
	/**
	 * modCocosHeight is a stored int, separate from the height kept in the in-memory
	 * height-and-price text.
	 */
	private int modCocosHeight;
	

	/**
	 * The head placement comes as two position triples, head and anotherHead, and two matching
	 * rotation triples. All of them are stored floats that default to 0.
	 */
	private float headX ;
    private float headY ;
    private float headZ ;
    
    private float anotherHeadX ;
    private float anotherHeadY ;
    private float anotherHeadZ ;
    
    private float headRotateX ;
    private float headRotateY ;
    private float headRotateZ ;
    
    private float anotherHeadRotateX ;
    private float anotherHeadRotateY ;
    private float anotherHeadRotateZ ;
    
    /**
     * positionX, positionY and positionZ are stored apart from model_X, model_Y and model_Z. No
     * method here links the two triples, so setting one leaves the other unchanged.
     */
    private float positionX;
    private float positionY;
    private float positionZ;
    
		public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getModCocosHeight() {
		return modCocosHeight;
	}
	public void setModCocosHeight(int modCocosHeight) {
		this.modCocosHeight = modCocosHeight;
	}
	public boolean isNeed2UpdateInfo() {
		return isNeed2UpdateInfo;
	}
	public void setNeed2UpdateInfo(boolean isNeed2UpdateInfo) {
		this.isNeed2UpdateInfo = isNeed2UpdateInfo;
	}
	public int getModVersionOnlineTime() {
		return modVersionOnlineTime;
	}
	public void setModVersionOnlineTime(int modVersionOnlineTime) {
		this.modVersionOnlineTime = modVersionOnlineTime;
	}
	public boolean isNeed2Down() {
		return isNeed2Down;
	}
	public void setNeed2Down(boolean isNeed2Down) {
		this.isNeed2Down = isNeed2Down;
	}
	public int getModVersionCode() {
		return modVersionCode;
	}
	public void setModVersionCode(int modVersionCode) {
		this.modVersionCode = modVersionCode;
	}
	public int getHair_server_id() {
		return hair_server_id;
	}
	public void setHair_server_id(int hair_server_id) {
		this.hair_server_id = hair_server_id;
	}
	public int getGlasses_server_id() {
		return glasses_server_id;
	}
	public void setGlasses_server_id(int glasses_server_id) {
		this.glasses_server_id = glasses_server_id;
	}
	public int getModTotalSize() {
		return modTotalSize;
	}
	public void setModTotalSize(int modTotalSize) {
		this.modTotalSize = modTotalSize;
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
	public int getModHotRank() {
		return modHotRank;
	}
	public void setModHotRank(int modHotRank) {
		this.modHotRank = modHotRank;
	}
	
	
	public String getHair_sdcard_url() {
		return hair_sdcard_url;
	}
	public void setHair_sdcard_url(String hair_sdcard_url) {
		this.hair_sdcard_url = hair_sdcard_url;
	}
	public String getGlass_sdcard_url() {
		return glass_sdcard_url;
	}
	public void setGlass_sdcard_url(String glass_sdcard_url) {
		this.glass_sdcard_url = glass_sdcard_url;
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
	
	public String getBody_sdcard_url() {
		return body_sdcard_url;
	}
	public void setBody_sdcard_url(String body_sdcard_url) {
		this.body_sdcard_url = body_sdcard_url;
	}
	public void setModel_server_id(int model_server_id) {
		this.model_server_id = model_server_id;
	}
	public String getModel_down_url() {
		return model_down_url;
	}
	public void setModel_down_url(String model_down_url) {
		this.model_down_url = model_down_url;
	}
	public int getModaction() {
		return modaction;
	}
	public void setModaction(int modaction) {
		this.modaction = modaction;
	}
	public boolean isModel_Downed() {
		return model_Downed;
	}
	public void setModel_Downed(boolean model_Downed) {
		this.model_Downed = model_Downed;
	}
	public boolean isModel_Downind() {
		return model_Downind;
	}
	public void setModel_Downind(boolean model_Downind) {
		this.model_Downind = model_Downind;
	}

	public int getModel_Down_Progress() {
		return model_Down_Progress;
	}
	public void setModel_Down_Progress(int model_Down_Progress) {
		this.model_Down_Progress = model_Down_Progress;
	}

	public String getModel_MD5() {
		return model_MD5;
	}
	public void setModel_MD5(String model_MD5) {
		this.model_MD5 = model_MD5;
	}
	public float getModel_X() {
		return model_X;
	}
	public void setModel_X(float model_X) {
		this.model_X = model_X;
	}
	public float getModel_Y() {
		return model_Y;
	}
	public void setModel_Y(float model_Y) {
		this.model_Y = model_Y;
	}
	public float getModel_Z() {
		return model_Z;
	}
	public void setModel_Z(float model_Z) {
		this.model_Z = model_Z;
	}
	public String getModel_Screenshot() {
		return model_Screenshot;
	}
	public void setModel_Screenshot(String model_Screenshot) {
		this.model_Screenshot = model_Screenshot;
	}
	public String getModel_HeiAndPri() {
		return model_HeiAndPri;
	}
	public void setModel_HeiAndPri(String model_HeiAndPri) {
		this.model_HeiAndPri = model_HeiAndPri;
	}
	
	
	public int getModel_Class_Type() {
		return model_Class_Type;
	}
	public void setModel_Class_Type(int model_Class_Type) {
		this.model_Class_Type = model_Class_Type;
	}
	public int getModelType() {
		return modelType;
	}
	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public int getModSize() {
		return modSize;
	}
	public void setModSize(int modSize) {
		this.modSize = modSize;
	}
	public int getSale_status() {
		return sale_status;
	}
	public void setSale_status(int sale_status) {
		this.sale_status = sale_status;
	}
	public float getHeadX() {
		return headX;
	}
	public void setHeadX(float headX) {
		this.headX = headX;
	}
	public float getHeadY() {
		return headY;
	}
	public void setHeadY(float headY) {
		this.headY = headY;
	}
	public float getHeadZ() {
		return headZ;
	}
	public void setHeadZ(float headZ) {
		this.headZ = headZ;
	}
	public float getAnotherHeadX() {
		return anotherHeadX;
	}
	public void setAnotherHeadX(float anotherHeadX) {
		this.anotherHeadX = anotherHeadX;
	}
	public float getAnotherHeadY() {
		return anotherHeadY;
	}
	public void setAnotherHeadY(float anotherHeadY) {
		this.anotherHeadY = anotherHeadY;
	}
	public float getAnotherHeadZ() {
		return anotherHeadZ;
	}
	public void setAnotherHeadZ(float anotherHeadZ) {
		this.anotherHeadZ = anotherHeadZ;
	}
	public float getHeadRotateX() {
		return headRotateX;
	}
	public void setHeadRotateX(float headRotateX) {
		this.headRotateX = headRotateX;
	}
	public float getHeadRotateY() {
		return headRotateY;
	}
	public void setHeadRotateY(float headRotateY) {
		this.headRotateY = headRotateY;
	}
	public float getHeadRotateZ() {
		return headRotateZ;
	}
	public void setHeadRotateZ(float headRotateZ) {
		this.headRotateZ = headRotateZ;
	}
	public float getAnotherHeadRotateX() {
		return anotherHeadRotateX;
	}
	public void setAnotherHeadRotateX(float anotherHeadRotateX) {
		this.anotherHeadRotateX = anotherHeadRotateX;
	}
	public float getAnotherHeadRotateY() {
		return anotherHeadRotateY;
	}
	public void setAnotherHeadRotateY(float anotherHeadRotateY) {
		this.anotherHeadRotateY = anotherHeadRotateY;
	}
	public float getAnotherHeadRotateZ() {
		return anotherHeadRotateZ;
	}
	public void setAnotherHeadRotateZ(float anotherHeadRotateZ) {
		this.anotherHeadRotateZ = anotherHeadRotateZ;
	}
	public float getPositionX() {
		return positionX;
	}
	public void setPositionX(float positionX) {
		this.positionX = positionX;
	}
	public float getPositionY() {
		return positionY;
	}
	public void setPositionY(float positionY) {
		this.positionY = positionY;
	}
	public float getPositionZ() {
		return positionZ;
	}
	public void setPositionZ(float positionZ) {
		this.positionZ = positionZ;
	}
	

}
