/*
 * Holds one saved creation as a row of the afinal-mapped table tab_creation, keyed by the integer
 * id. It stores the head, body, hair and glass model paths and ids, a rotation, flags, URLs, and
 * three sets of material paths: normal, plaster and metal. Fields marked @Transient are left out
 * of the table. The constructors chain from no arguments, to head id and name, to head id, name
 * and rotation. Every accessor reads or writes its field directly, with no checks.
 */
package com.weldaria.cocos2dx.nativeclass;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Each instance is one row, and the mapping builds columns from the non-transient instance fields,
 * so renaming or retyping a field changes the stored schema.
 */
@Table(name = "tab_creation")
public class DbTabCreation {
	/**
	 * This field has no initializer, so it stays null until set, unlike most string fields here,
	 * which start as "".
	 */
	private String head_model_url;

	private float height;
	/**
	 * The primary key column is "id"; it reads 0 until a value is assigned or loaded.
	 */
	@Id(column = "id")
	private int id;
	private int model_size_num;
	private int creation_size;

	private double select_model_price;

	@Transient
	private String model_HeiAndPri;

	private long user_update_time;

	/**
	 * getPicPath/setPicPath and getScreen_shot_url/setScreen_shot_url all use this one field.
	 */
	private String screen_shot_url = "";
	private String headID = "";
	private int creationType;
	private float rotateX;
	private float rotateY;
	private float rotateZ;
	private String creationName = "";
	private String headPath = "";
	private String bodyPath = "";
	private String hairPath = "";
	private String glassPath = "";
	/**
	 * Each material set has an id plus glass, hair and body paths; no material set has a head
	 * path.
	 */
	private String mtlNomalId = "";
	private String mtlGlassNomalPath = "";
	private String mtlHairNomalPath = "";
	private String mtlBodyNomalPath = "";
	private String mtlPlasterId = "";
	private String mtlGlassPlasterPath = "";
	private String mtlHairPlasterPath = "";
	private String mtlBodyPlasterPath = "";
	private String mtlMetalId = "";
	private String mtlGlassMetalPath = "";
	private String mtlHairMetalPath = "";
	private String mtlBodyMetalPath = "";
	@Transient
	public static final int MTL_NO = 0xbb00;
	@Transient
	public static final int MTL_NICE = 0xbb01;
	@Transient
	public static final int MTL_PLASTER = 0xbb02;
	@Transient
	public static final int MTL_METAL = 0xbb03;
	private String modleBgPic = "";
	/**
	 * A new record starts with no material code, MTL_NO, until setMtlTag is called.
	 */
	private int mtlTag = MTL_NO;
	private boolean isFavor;

	private String body_model_id = "";
	private String hair_model_id = "";
	private String glass_model_id = "";
	private String eye_texture_id = "";
	private String scence_model_id = "";

	private String expre_model_id = "";

	private String service_creation_id= "";
	private String model_size = "";
	private boolean isGoods;
	private String screen_thumb_nails_url = "";
	private String net_thumb_nails_url = "";
	private String model_morph_info = "";
	private String eye_url = "";

	private String user_token = "";

	/**
	 * Delegates with empty strings, so headID and creationName start as "" rather than null. This
	 * public constructor also lets the mapping build instances by reflection.
	 */
	public DbTabCreation() {
		this("", "");
	}

	/**
	 * Re-assigns paths and ids that the field initializers already set to "". Rotation, id, flags
	 * and sizes keep their defaults of 0 or false, and mtlTag keeps MTL_NO. A null argument is
	 * stored as null.
	 */
	public DbTabCreation(String headID,String creationName) {
		this.headID = headID;
		this.creationName = creationName;
		this.headPath = "";
		this.bodyPath = "";
		this.hairPath = "";
		this.glassPath = "";
		this.mtlNomalId = "";
		this.mtlPlasterId = "";
		this.mtlMetalId = "";
		this.modleBgPic = "";
	}

	/**
	 * The two-argument constructor runs first, so the rotation values are applied on top of its
	 * defaults.
	 */
	public DbTabCreation(String headID,String creationName,float rx,float ry,float rz) {
		this(headID, creationName);
		this.rotateX=rx;
		this.rotateY=ry;
		this.rotateZ=rz;
	}

	public long getUser_update_time() {
		return user_update_time;
	}

	public void setUser_update_time(long user_update_time) {
		this.user_update_time = user_update_time;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getExpre_model_id() {
		return expre_model_id;
	}

	public void setExpre_model_id(String expre_model_id) {
		this.expre_model_id = expre_model_id;
	}

	public String getUser_token() {
		return user_token;
	}

	/**
	 * The parameter is named user_name, but the value is stored as user_token and returned by
	 * getUser_token.
	 */
	public void setUser_token(String user_name) {
		this.user_token = user_name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getModel_size_num() {
		return model_size_num;
	}

	public void setModel_size_num(int model_size_num) {
		this.model_size_num = model_size_num;
	}

	public String getModel_size() {
		return model_size;
	}

	public void setModel_size(String model_size) {
		this.model_size = model_size;
	}

	public double getSelect_model_price() {
		return select_model_price;
	}

	public void setSelect_model_price(double select_model_price) {
		this.select_model_price = select_model_price;
	}

	/**
	 * This returns null on any record read back from the table, because the field is not
	 * persisted.
	 */
	public String getModel_HeiAndPri() {
		return model_HeiAndPri;
	}

	public void setModel_HeiAndPri(String model_HeiAndPri) {
		this.model_HeiAndPri = model_HeiAndPri;
	}

	/**
	 * This can return null, since head_model_url has no default value.
	 */
	public String getHead_model_url() {
		return head_model_url;
	}

	public void setHead_model_url(String head_model_url) {
		this.head_model_url = head_model_url;
	}

	public int getCreation_size() {
		return creation_size;
	}

	public void setCreation_size(int creation_size) {
		this.creation_size = creation_size;
	}

	public String getBody_model_id() {
		return body_model_id;
	}

	public void setBody_model_id(String body_model_id) {
		this.body_model_id = body_model_id;
	}

	public String getHair_model_id() {
		return hair_model_id;
	}

	public void setHair_model_id(String hair_model_id) {
		this.hair_model_id = hair_model_id;
	}

	public String getGlass_model_id() {
		return glass_model_id;
	}

	public void setGlass_model_id(String glass_model_id) {
		this.glass_model_id = glass_model_id;
	}

	public String getEye_texture_id() {
		return eye_texture_id;
	}

	public void setEye_texture_id(String eye_texture_id) {
		this.eye_texture_id = eye_texture_id;
	}

	public String getScence_model_id() {
		return scence_model_id;
	}

	public void setScence_model_id(String scence_model_id) {
		this.scence_model_id = scence_model_id;
	}

	public String getScreen_thumb_nails_url() {
		return screen_thumb_nails_url;
	}

	public void setScreen_thumb_nails_url(String screen_thumb_nails_url) {
		this.screen_thumb_nails_url = screen_thumb_nails_url;
	}

	public String getModel_morph_info() {
		return model_morph_info;
	}

	public void setModel_morph_info(String model_morph_info) {
		this.model_morph_info = model_morph_info;
	}

	public String getEye_url() {
		return eye_url;
	}

	public void setEye_url(String eye_url) {
		this.eye_url = eye_url;
	}

	
	/**
	 * This is an alias for getScreen_shot_url. Because setPicPath and setScreen_shot_url write the
	 * same field, the later call wins.
	 */
	public String getPicPath() {
		return screen_shot_url;
	}

	public void setPicPath(String picPath) {
		this.screen_shot_url = picPath;
	}

	public String getHeadID() {
		return headID;
	}

	/**
	 * This returns the same value as getPicPath.
	 */
	public String getScreen_shot_url() {
		return screen_shot_url;
	}

	public void setScreen_shot_url(String screen_shot_url) {
		this.screen_shot_url = screen_shot_url;
	}

	public void setHeadID(String headID) {
		this.headID = headID;
	}

	public int getCreationType() {
		return creationType;
	}

	public void setCreationType(int creationType) {
		this.creationType = creationType;
	}

	public float getRotateX() {
		return rotateX;
	}

	public void setRotateX(float rotateX) {
		this.rotateX = rotateX;
	}

	public float getRotateY() {
		return rotateY;
	}

	public void setRotateY(float rotateY) {
		this.rotateY = rotateY;
	}

	public float getRotateZ() {
		return rotateZ;
	}

	public void setRotateZ(float rotateZ) {
		this.rotateZ = rotateZ;
	}

	public String getCreationName() {
		return creationName;
	}

	public void setCreationName(String creationName) {
		this.creationName = creationName;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getBodyPath() {
		return bodyPath;
	}

	public void setBodyPath(String bodyPath) {
		this.bodyPath = bodyPath;
	}

	public String getHairPath() {
		return hairPath;
	}

	public void setHairPath(String hairPath) {
		this.hairPath = hairPath;
	}

	public String getGlassPath() {
		return glassPath;
	}

	public void setGlassPath(String glassPath) {
		this.glassPath = glassPath;
	}

	/**
	 * The accessor pair isFavor/setFavor wraps the isFavor field.
	 */
	public boolean isFavor() {
		return isFavor;
	}

	public void setFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	public String getMtlNomalId() {
		return mtlNomalId;
	}

	public void setMtlNomalId(String mtlNomalId) {
		this.mtlNomalId = mtlNomalId;
	}

	public String getMtlPlasterId() {
		return mtlPlasterId;
	}

	public void setMtlPlasterId(String mtlPlasterId) {
		this.mtlPlasterId = mtlPlasterId;
	}

	public String getMtlMetalId() {
		return mtlMetalId;
	}

	public void setMtlMetalId(String mtlMetalId) {
		this.mtlMetalId = mtlMetalId;
	}

	public String getMtlGlassNomalPath() {
		return mtlGlassNomalPath;
	}

	public void setMtlGlassNomalPath(String mtlGlassNomalPath) {
		this.mtlGlassNomalPath = mtlGlassNomalPath;
	}

	public String getMtlHairNomalPath() {
		return mtlHairNomalPath;
	}

	public void setMtlHairNomalPath(String mtlHairNomalPath) {
		this.mtlHairNomalPath = mtlHairNomalPath;
	}

	public String getMtlBodyNomalPath() {
		return mtlBodyNomalPath;
	}

	public void setMtlBodyNomalPath(String mtlBodyNomalPath) {
		this.mtlBodyNomalPath = mtlBodyNomalPath;
	}

	public String getMtlGlassPlasterPath() {
		return mtlGlassPlasterPath;
	}

	public void setMtlGlassPlasterPath(String mtlGlassPlasterPath) {
		this.mtlGlassPlasterPath = mtlGlassPlasterPath;
	}

	public String getMtlHairPlasterPath() {
		return mtlHairPlasterPath;
	}

	public void setMtlHairPlasterPath(String mtlHairPlasterPath) {
		this.mtlHairPlasterPath = mtlHairPlasterPath;
	}

	public String getMtlBodyPlasterPath() {
		return mtlBodyPlasterPath;
	}

	public void setMtlBodyPlasterPath(String mtlBodyPlasterPath) {
		this.mtlBodyPlasterPath = mtlBodyPlasterPath;
	}

	public String getMtlGlassMetalPath() {
		return mtlGlassMetalPath;
	}

	public void setMtlGlassMetalPath(String mtlGlassMetalPath) {
		this.mtlGlassMetalPath = mtlGlassMetalPath;
	}

	public String getMtlHairMetalPath() {
		return mtlHairMetalPath;
	}

	public void setMtlHairMetalPath(String mtlHairMetalPath) {
		this.mtlHairMetalPath = mtlHairMetalPath;
	}

	public String getMtlBodyMetalPath() {
		return mtlBodyMetalPath;
	}

	public void setMtlBodyMetalPath(String mtlBodyMetalPath) {
		this.mtlBodyMetalPath = mtlBodyMetalPath;
	}

	public int getMtlTag() {
		return mtlTag;
	}

	/**
	 * Any int is accepted; only the MTL_ constants are meaningful codes.
	 */
	public void setMtlTag(int mtlTag) {
		this.mtlTag = mtlTag;
	}

	public String getModleBgPic() {
		return modleBgPic;
	}

	public void setModleBgPic(String modleBgPic) {
		this.modleBgPic = modleBgPic;
	}

	public String getService_creation_id() {
		return service_creation_id;
	}

	public void setService_creation_id(String service_creation_id) {
		this.service_creation_id = service_creation_id;
	}

	/**
	 * The accessor pair isGoods/setGoods wraps the isGoods field.
	 */
	public boolean isGoods() {
		return isGoods;
	}

	public void setGoods(boolean isGoods) {
		this.isGoods = isGoods;
	}

	/**
	 * This is separate from screen_thumb_nails_url; the two thumbnail URLs are stored in different
	 * columns.
	 */
	public String getNet_thumb_nails_url() {
		return net_thumb_nails_url;
	}

	public void setNet_thumb_nails_url(String net_thumb_nails_url) {
		this.net_thumb_nails_url = net_thumb_nails_url;
	}

}
