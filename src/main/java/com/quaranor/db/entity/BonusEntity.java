/*
 * Holds one user coupon record as plain fields, each with a getter and a setter, and defines the
 * int codes that bonus_type and bonus_status are meant to hold. No method checks or converts
 * anything: a setter stores exactly what it is given. A status outside 1 to 4 or a type outside 0
 * to 3 is kept as is, and the time fields stay as the strings they were set to. The class carries
 * no mapping annotations, unlike the table entities beside it.
 */
package com.quaranor.db.entity;

public class BonusEntity {
	
	//	type，0 满减红包，1 抵现红包，2 F码红包，3 分享红包
	public final static int TYPE_MANJIAN = 0;
	public final static int TYPE_DIXIAN = 1;	// 抵现红包
	public final static int TYPE_F_CODE = 2;	// F码红包
	public final static int TYPE_SHARE = 3;	// 分享红包
	
	//	用户优惠券状态
	public final static int STATUS_NOT_USE = 1;// 可使用  
	public final static int STATUS_USED = 2;// 已使用  
	public final static int STATUS_EXPIRE = 3;// 已过期  
	public final static int STATUS_INVALIDATE = 4;// 已无效  
	
	
	
	private String id;
	private String bonus_name; 		// 红包名字
	private int bonus_status;		// 用户优惠券状态，见 STATUS_*
	private int bonus_type;			// 红包类型，见 TYPE_*
	/**
	 * Amounts are ints, so no fractional part can be stored. bonus_min_total is not compared with
	 * bonus_value anywhere in this class.
	 */
	private int bonus_value;		// 优惠劵金额

	private int bonus_min_total;	//优惠劵最小使用金额
	private String bonus_restrict		; 			//优惠劵适用商品
	/**
	 * Start and end times are raw strings that this class never parses or compares, and nothing
	 * here moves bonus_status to STATUS_EXPIRE from them.
	 */
	private String	bonus_end_time; 	//优惠劵有效期结束时间
	private String	bonus_start_time;	//优惠劵有效期开始时间
	
	private String bonus_code;
	private String bonus_received_time;
	private String phone_number;
	private String user_id;
    /**
     * prodID is an int, while id and user_id are Strings, so it cannot be copied into either
     * without conversion.
     */
    private int prodID;//对应模型ID

	public int getProdID() {
		return prodID;
	}

	public void setProdID(int prodID) {
		this.prodID = prodID;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getPhone_number() {
		return phone_number;
	}
	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}
	public String getBonus_received_time() {
		return bonus_received_time;
	}
	public void setBonus_received_time(String bonus_received_time) {
		this.bonus_received_time = bonus_received_time;
	}
	public String getBonus_code() {
		return bonus_code;
	}
	public void setBonus_code(String bonus_code) {
		this.bonus_code = bonus_code;
	}
	public int getBonus_type() {
		return bonus_type;
	}
	public void setBonus_type(int bonus_type) {
		this.bonus_type = bonus_type;
	}	
	public String getBonus_start_time() {
		return bonus_start_time;
	}
	public void setBonus_start_time(String bonus_start_time) {
		this.bonus_start_time = bonus_start_time;
	}
	public String getBonus_end_time() {
		return bonus_end_time;
	}
	public void setBonus_end_time(String bonus_end_time) {
		this.bonus_end_time = bonus_end_time;
	}
	public String getBonus_restrict() {
		return bonus_restrict;
	}
	public void setBonus_restrict(String bonus_restrict) {
		this.bonus_restrict = bonus_restrict;
	}

	
	
	public int getBonus_min_total() {
		return bonus_min_total;
	}
	public void setBonus_min_total(int bonus_min_total) {
		this.bonus_min_total = bonus_min_total;
	}
	public int getBonus_value() {
		return bonus_value;
	}
	public void setBonus_value(int bonus_value) {
		this.bonus_value = bonus_value;
	}
	public int getBonus_status() {
		return bonus_status;
	}
	public void setBonus_status(int bonus_status) {
		this.bonus_status = bonus_status;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBonus_name() {
		return bonus_name;
	}
	public void setBonus_name(String bonus_name) {
		this.bonus_name = bonus_name;
	}
	
	
	
}
