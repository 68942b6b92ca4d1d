/*
 * Holds one user-built model as a row of the SQLite table "tab_creation", mapped through afinal's
 * annotations. It keeps the head, the combined head, and the body, hair and glasses parts, each as
 * an id with a local path or an online URL, plus three material variants, animation offsets and
 * rotations, and fields used to sync with the server. Almost every member is a plain getter or
 * setter over one field. The exception is setBodyPath, which can switch isSurportAnim on by
 * looking at the file system, so the order of setSurportAnim and setBodyPath calls changes the
 * result. The constructors chain from the no-argument form through the two-argument form, and the
 * five-argument form also sets the rotation.
 */
package com.selvedex.nativeclass;

import java.io.File;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "tab_creation")
//本地数据库模型表创建
public class DbTabCreation {
	@Transient
	public final static int MTL_NO = 0xbb00;//无材质
	@Transient
	public final static int MTL_NICE = 0xbb01;
	@Transient
	public final static int MTL_PLASTER = 0xbb02;//石膏
	@Transient
	public final static int MTL_METAL = 0xbb03;//金属

	/**
	 * The int key is 0 by default until the database or setId assigns a value.
	 */
	@Id(column = "id")
	private int id;                                                                 //主键
	//模型信息
	private int model_size_num;                                                     //花费的点数
	/**
	 * This is kept as a double, separate from the int point count above it, and has no default, so
	 * it stays 0.0 until it is set.
	 */
	private double select_model_price;                                              //花费的实际的钱数
	@Transient
	private String model_HeiAndPri;                                                 //模型高度参数和比例参数字符串
	private int creationType;                                                    	//模型类型
	private int creation_size;
	/**
	 * Most string fields start as "" so their getters return an empty string rather than null
	 * until they are set. head_model_url and another_head_model_url below have no initializer and
	 * stay null.
	 */
	private String headID = "";                                                     //头模型ID
	private String screen_shot_url = "";                                            //截图的存储路径
	private String head_model_url;                                                  //实际通过网络获取的头模型路径{在线}
	private String another_head_model_url;                                          //实际通过网络获取的组合头模型路径{在线}
	private String creationName = "";                                               //头模型名字
	private String headPath = "";                                                   //头模型存储路径
	private String anotherHeadId = "";                                              //组合头模型的ID
	private String anotherHeadPath = "";                                            //组合头模型存储路径
	private String bodyPath = "";                                                   //身体模型存储路径
	private String hairPath = "";                                                   //头发模型存储路径
	private String glassPath = "";                                                  //眼镜模型存储路径
	private String body_model_id = "";
	private String hair_model_id = "";
	private String glass_model_id = "";
	private String eye_texture_id = "";
	private String scence_model_id = "";
	private String expre_model_id = "";                                             //表情模型id
	private String service_creation_id = "";                                        //服务器端模型对应的ID
	private String model_size = "";
	private String screen_thumb_nails_url = "";                                     //在线图片加载
	private String net_thumb_nails_url = "";                                        //服务器端截图存储路径
	/**
	 * Stored as one string. Nothing in this class parses or checks it.
	 */
	private String model_morph_info = "";                                   //变形参数
	private String eye_url = "";                                                    //眼睛贴图的地址{在线}
	private String user_token = "";                                             	//服务器token
	//材质信息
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
	private String modleBgPic = "";                                                 //模型的背景路径
	/**
	 * The field starts as MTL_NO, and only setMtlTag changes it.
	 */
	private int mtlTag = MTL_NO;
	private float positionX = 0.0f;
	private float positionY = 0.0f;
	private float positionZ = 0.0f;
	//动画参数
	private float headX = 0.0f;
	private float headY = 0.0f;
	private float headZ = 0.0f;
	private float anotherHeadX = 0.0f;
	private float anotherHeadY = 0.0f;
	private float anotherHeadZ = 0.0f;
	private float headRotateX = 0.0f;
	private float headRotateY = 0.0f;
	private float headRotateZ = 0.0f;
	private float anotherRotateX = 0.0f;
	private float anotherRotateY = 0.0f;
	private float anotherRotateZ = 0.0f;
	private String scene_path = "";
	private String body_anim_path = "";
	private String hair_anim_path = "";
	private String glass_anim_path = "";
	/**
	 * This can be set directly with setSurportAnim or switched to true inside setBodyPath when a
	 * non-empty scene directory sits next to the body file. Once it is true, setBodyPath stops
	 * checking the disk.
	 */
	private boolean isSurportAnim = false;											//是否支持动画

	/**
	 * Without an initializer these rotations start at 0. They are filled by the five-argument
	 * constructor or by their setters.
	 */
	private float rotateX;
	private float rotateY;
	private float rotateZ;
	private boolean isFavor;
	private boolean isGoods;
	/**
	 * The value is stored as a long exactly as given. This class does no conversion or comparison
	 * on it.
	 */
	private long user_update_time;                                                  //服务端的时间

	/**
	 * This is an int separate from creationType, and the two are read and written independently.
	 */
	private int modelType;

	public boolean isSurportAnim() {
		return isSurportAnim;
	}

	/**
	 * Calling this with true before setBodyPath makes setBodyPath store the path with no file
	 * check. Calling it with false lets the next setBodyPath derive the flag again from the disk.
	 */
	public void setSurportAnim(boolean isSuportAnim) {
		this.isSurportAnim = isSuportAnim;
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

	/**
	 * Although it is declared between methods, this is an ordinary non-transient float, so it is
	 * mapped like the fields above and defaults to 0.
	 */
	private float height;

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
	 * The parameter is named user_name, but its value goes into user_token, which is the same
	 * field getUser_token returns.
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

	public String getModel_HeiAndPri() {
		return model_HeiAndPri;
	}

	public void setModel_HeiAndPri(String model_HeiAndPri) {
		this.model_HeiAndPri = model_HeiAndPri;
	}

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
	 * @return the picPath
	 */
	public String getPicPath() {
		// getPicPath and getScreen_shot_url read the same screen_shot_url field, and setPicPath
		// and setScreen_shot_url overwrite it. A value set through one name is therefore seen
		// through the other.
		return screen_shot_url;
	}

	/**
	 * @param picPath the picPath to set
	 */
	public void setPicPath(String picPath) {
		// This replaces screen_shot_url, so any value set earlier with setScreen_shot_url is lost.
		this.screen_shot_url = picPath;
	}

	/**
	 * @return the headID
	 */
	public String getHeadID() {
		return headID;
	}

	public String getScreen_shot_url() {
		return screen_shot_url;
	}

	public void setScreen_shot_url(String screen_shot_url) {
		this.screen_shot_url = screen_shot_url;
	}

	/**
	 * The two-argument constructor runs first and sets the id, the name and the empty paths. Only
	 * the three rotation fields are added here.
	 */
	public DbTabCreation(String headID, String creationName, float rotateX, float rotateY, float rotateZ) {
		this(headID, creationName);
		this.rotateX = rotateX;
		this.rotateY = rotateY;
		this.rotateZ = rotateZ;
	}

	public void setHeadID(String headID) {
		this.headID = headID;
	}


	/**
	 * The parameters replace the "" defaults as given, so a null headID or creationName makes the
	 * matching getter return null. The reassignments to "" that follow leave the same values the
	 * field initializers already set.
	 */
	public DbTabCreation(String headID, String creationName) {
		this.headID = headID;
		this.creationName = creationName;
		headPath = "";
		bodyPath = "";
		hairPath = "";
		glassPath = "";
		mtlNomalId = "";
		mtlPlasterId = "";
		mtlMetalId = "";
		modleBgPic = "";
	}

	/**
	 * This delegates with two empty strings, so a bare instance has "" for headID and creationName
	 * and zero rotations. afinal creates rows it reads back through a no-argument constructor.
	 */
	public DbTabCreation() {
		this("", "");
	}

	/**
	 * @return the creationType
	 */
	public int getCreationType() {
		return this.creationType;
	}

	/**
	 * @param creationType the creationType to set
	 */
	public void setCreationType(int creationType) {
		this.creationType = creationType;
	}

	/**
	 * @return the rotateX
	 */
	public float getRotateX() {
		return rotateX;
	}

	/**
	 * @param rotateX the rotateX to set
	 */
	public void setRotateX(float rotateX) {
		this.rotateX = rotateX;
	}

	/**
	 * @return the rotateY
	 */
	public float getRotateY() {
		return rotateY;
	}

	/**
	 * @param rotateY the rotateY to set
	 */
	public void setRotateY(float rotateY) {
		this.rotateY = rotateY;
	}

	/**
	 * @return the rotateZ
	 */
	public float getRotateZ() {
		return rotateZ;
	}

	/**
	 * @param rotateZ the rotateZ to set
	 */
	public void setRotateZ(float rotateZ) {
		this.rotateZ = rotateZ;
	}

	/**
	 * @return the creationName
	 */
	public String getCreationName() {
		return creationName;
	}

	/**
	 * @param creationName the creationName to set
	 */
	public void setCreationName(String creationName) {
		this.creationName = creationName;
	}

	/**
	 * @return the headPath
	 */
	public String getHeadPath() {
		return headPath;
	}

	/**
	 * @param headPath the headPath to set
	 */
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	/**
	 * @return the bodyPath
	 */
	public String getBodyPath() {
		return bodyPath;
	}

	/**
	 * @param bodyPath the bodyPath to set
	 */
	public void setBodyPath(String bodyPath) {
		// When animation support is already set, the path is stored as it is and the flag is
		// neither checked nor cleared, even for null or a missing file.
		if (isSurportAnim) {
			this.bodyPath = bodyPath;
		} else {
			// The null check comes first so that File is never built from a null path. When
			// bodyPath is null, file stays null and the next condition stops before it is used.
			File file = bodyPath != null ? new File(bodyPath) : null;
			if (bodyPath != null && file.exists()) {
				// a non-empty "scene" directory beside the body model means animation is supported
				int index = bodyPath.lastIndexOf("/");
				String scenepath = bodyPath.substring(0, index);
				File scenefile = new File(scenepath + "/scene");
				// Both conditions must hold: the directory must exist and must contain at least
				// one entry. If the scene path is a regular file or an empty directory, the flag
				// stays false, which it already was in this branch.
				if (scenefile.isDirectory() && scenefile.listFiles().length != 0) {
					this.isSurportAnim = true;
				}
			} else {
				// This is reached for a null path or a path that does not exist. Since this branch
				// only runs while the flag is false, the assignment keeps it false.
				this.isSurportAnim = false;
			}
			// The path is stored whatever the check found, including null or a file that is not on
			// disk. The flag and the path are updated together in this call.
			this.bodyPath = bodyPath;
		}
	}

	/**
	 * @return the hairPath
	 */
	public String getHairPath() {
		return hairPath;
	}

	/**
	 * @param hairPath the hairPath to set
	 */
	public void setHairPath(String hairPath) {
		// Unlike setBodyPath, this stores the hair path with no file check and has no effect on
		// isSurportAnim.
		this.hairPath = hairPath;
	}

	/**
	 * @return the glassPath
	 */
	public String getGlassPath() {
		return glassPath;
	}

	/**
	 * @param glassPath the glassPath to set
	 */
	public void setGlassPath(String glassPath) {
		// The glasses path is stored directly and does not affect animation support.
		this.glassPath = glassPath;
	}

	/**
	 * @return the isFavor
	 */
	public boolean isFavor() {
		return isFavor;
	}

	/**
	 * @param isFavor the isFavor to set
	 */
	public void setFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	/**
	 * @return the mtlNomalId
	 */
	public String getMtlNomalId() {
		return mtlNomalId;
	}


	/**
	 * @param mtlNomalId the mtlNomalId to set
	 */
	public void setMtlNomalId(String mtlNomalId) {
		// This id works together with the glass, hair and body "Nomal" paths below. The plaster
		// and metal groups follow the same three-path pattern with their own ids.
		this.mtlNomalId = mtlNomalId;
	}

	/**
	 * @return the mtlPlasterId
	 */
	public String getMtlPlasterId() {
		return mtlPlasterId;
	}

	/**
	 * @param mtlPlasterId the mtlPlasterId to set
	 */
	public void setMtlPlasterId(String mtlPlasterId) {
		this.mtlPlasterId = mtlPlasterId;
	}

	/**
	 * @return the mtlMetalId
	 */
	public String getMtlMetalId() {
		return mtlMetalId;
	}

	/**
	 * @param mtlMetalId the mtlMetalId to set
	 */
	public void setMtlMetalId(String mtlMetalId) {
		this.mtlMetalId = mtlMetalId;
	}

	/**
	 * @return the mtlGlassNomalPath
	 */
	public String getMtlGlassNomalPath() {
		// Each material group keeps its own paths for glasses, hair and body, so switching mtlTag
		// selects a stored set and does not rewrite any path.
		return mtlGlassNomalPath;
	}


	/**
	 * @param mtlGlassNomalPath the mtlGlassNomalPath to set
	 */
	public void setMtlGlassNomalPath(String mtlGlassNomalPath) {
		this.mtlGlassNomalPath = mtlGlassNomalPath;
	}

	/**
	 * @return the mtlHairNomalPath
	 */
	public String getMtlHairNomalPath() {
		return mtlHairNomalPath;
	}

	/**
	 * @param mtlHairNomalPath the mtlHairNomalPath to set
	 */
	public void setMtlHairNomalPath(String mtlHairNomalPath) {
		this.mtlHairNomalPath = mtlHairNomalPath;
	}

	/**
	 * @return the mtlBodyNomalPath
	 */
	public String getMtlBodyNomalPath() {
		return mtlBodyNomalPath;
	}

	/**
	 * @param mtlBodyNomalPath the mtlBodyNomalPath to set
	 */
	public void setMtlBodyNomalPath(String mtlBodyNomalPath) {
		this.mtlBodyNomalPath = mtlBodyNomalPath;
	}

	/**
	 * @return the mtlGlassPlasterPath
	 */
	public String getMtlGlassPlasterPath() {
		return mtlGlassPlasterPath;
	}

	/**
	 * @param mtlGlassPlasterPath the mtlGlassPlasterPath to set
	 */
	public void setMtlGlassPlasterPath(String mtlGlassPlasterPath) {
		this.mtlGlassPlasterPath = mtlGlassPlasterPath;
	}

	/**
	 * @return the mtlHairPlasterPath
	 */
	public String getMtlHairPlasterPath() {
		return mtlHairPlasterPath;
	}

	/**
	 * @param mtlHairPlasterPath the mtlHairPlasterPath to set
	 */
	public void setMtlHairPlasterPath(String mtlHairPlasterPath) {
		this.mtlHairPlasterPath = mtlHairPlasterPath;
	}

	/**
	 * @return the mtlBodyPlasterPath
	 */
	public String getMtlBodyPlasterPath() {
		return mtlBodyPlasterPath;
	}

	/**
	 * @param mtlBodyPlasterPath the mtlBodyPlasterPath to set
	 */
	public void setMtlBodyPlasterPath(String mtlBodyPlasterPath) {
		this.mtlBodyPlasterPath = mtlBodyPlasterPath;
	}

	/**
	 * @return the mtlGlassMetalPath
	 */
	public String getMtlGlassMetalPath() {
		return mtlGlassMetalPath;
	}

	/**
	 * @param mtlGlassMetalPath the mtlGlassMetalPath to set
	 */
	public void setMtlGlassMetalPath(String mtlGlassMetalPath) {
		this.mtlGlassMetalPath = mtlGlassMetalPath;
	}

	/**
	 * @return the mtlHairMetalPath
	 */
	public String getMtlHairMetalPath() {
		return mtlHairMetalPath;
	}

	/**
	 * @param mtlHairMetalPath the mtlHairMetalPath to set
	 */
	public void setMtlHairMetalPath(String mtlHairMetalPath) {
		this.mtlHairMetalPath = mtlHairMetalPath;
	}

	/**
	 * @return the mtlBodyMetalPath
	 */
	public String getMtlBodyMetalPath() {
		return mtlBodyMetalPath;
	}

	/**
	 * @param mtlBodyMetalPath the mtlBodyMetalPath to set
	 */
	public void setMtlBodyMetalPath(String mtlBodyMetalPath) {
		this.mtlBodyMetalPath = mtlBodyMetalPath;
	}

	/**
	 * @return the mtlTag
	 */
	public int getMtlTag() {
		return mtlTag;
	}

	/**
	 * @param mtlTag the mtlTag to set
	 */
	public void setMtlTag(int mtlTag) {
		// Any int is accepted. Only MTL_NO, MTL_NICE, MTL_PLASTER and MTL_METAL are defined as
		// codes here.
		this.mtlTag = mtlTag;
	}

	/**
	 * @return the modleBgPic
	 */
	public String getModleBgPic() {
		return modleBgPic;
	}

	/**
	 * @param modleBgPic the modleBgPic to set
	 */
	public void setModleBgPic(String modleBgPic) {
		// The background picture path defaults to "" and is also reset to "" by the two-argument
		// constructor.
		this.modleBgPic = modleBgPic;
	}

	public String getService_creation_id() {
		return service_creation_id;
	}

	public void setService_creation_id(String service_creation_id) {
		// This stays "" until it is set. It is a string that sits beside the local int id, and
		// neither one is derived from the other.
		this.service_creation_id = service_creation_id;
	}

	public boolean isGoods() {
		return isGoods;
	}

	public void setGoods(boolean isGoods) {
		this.isGoods = isGoods;
	}

	public String getNet_thumb_nails_url() {
		return net_thumb_nails_url;
	}

	public void setNet_thumb_nails_url(String net_thumb_nails_url) {
		this.net_thumb_nails_url = net_thumb_nails_url;
	}

	/**
	 * setBodyPath does not fill this field. Its scene directory check builds the path locally and
	 * never writes it here.
	 */
	public String getScene_path() {
		return scene_path;
	}

	public void setScene_path(String scene_path) {
		this.scene_path = scene_path;
	}

	public String getBody_anim_path() {
		return body_anim_path;
	}

	/**
	 * The body, hair and glasses animation paths are independent strings that default to "". No
	 * setter here checks them against isSurportAnim.
	 */
	public void setBody_anim_path(String body_anim_path) {
		this.body_anim_path = body_anim_path;
	}

	public String getHair_anim_path() {
		return hair_anim_path;
	}

	public void setHair_anim_path(String hair_anim_path) {
		this.hair_anim_path = hair_anim_path;
	}

	public String getGlass_anim_path() {
		return glass_anim_path;
	}

	public void setGlass_anim_path(String glass_anim_path) {
		this.glass_anim_path = glass_anim_path;
	}

	public float getHeadX() {
		return headX;
	}

	/**
	 * The head offset floats start at 0.0f and are stored as given. The combined head has its own
	 * separate set of offsets and rotations below.
	 */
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

	/**
	 * The head rotation fields are separate from rotateX, rotateY and rotateZ, which the
	 * five-argument constructor sets instead.
	 */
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

	public float getAnotherRotateX() {
		return anotherRotateX;
	}

	public void setAnotherRotateX(float anotherRotateX) {
		this.anotherRotateX = anotherRotateX;
	}

	public float getAnotherRotateY() {
		return anotherRotateY;
	}

	public void setAnotherRotateY(float anotherRotateY) {
		this.anotherRotateY = anotherRotateY;
	}

	public float getAnotherRotateZ() {
		return anotherRotateZ;
	}

	public void setAnotherRotateZ(float anotherRotateZ) {
		this.anotherRotateZ = anotherRotateZ;
	}

	public String getAnotherHeadId() {
		return anotherHeadId;
	}

	public void setAnotherHeadId(String anotherHeadId) {
		// The combined head's id, path and URL are separate fields. Setting one never updates the
		// others.
		this.anotherHeadId = anotherHeadId;
	}

	public String getAnotherHeadPath() {
		return anotherHeadPath;
	}

	public void setAnotherHeadPath(String anotherHeadPath) {
		this.anotherHeadPath = anotherHeadPath;
	}

	public String getAnother_head_model_url() {
		return another_head_model_url;
	}

	public void setAnother_head_model_url(String another_head_model_url) {
		// This starts as null rather than "", so callers reading it before it is set get null.
		this.another_head_model_url = another_head_model_url;
	}

	public float getPositionX() {
		return positionX;
	}

	/**
	 * The position fields default to 0.0f and are stored without any range check.
	 */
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

	public int getModelType() {
		return modelType;
	}

	/**
	 * The value is stored as given and is never checked against creationType.
	 */
	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
}
