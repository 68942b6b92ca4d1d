/*
 * Sums up one order in a handful of fields: an order number, a status, a total price, a credit
 * count, an array of picture strings, a model name and an order id. Every field is stored and
 * returned as is, with no derived values.
 */
package com.quaranor.db.entity;

public class OrderItemEntity {
 	/**
 	 * mOrderNum is an int here, while OrderData keeps mOrderNum as a String, so moving a value
 	 * between the two classes needs a conversion.
 	 */
 	private int mOrderNum;//订单序号
 	private String mOrderStatus;//订单状态
 	private double mTotalPrice;//总价格
 	private int mConsumeCreditCount;
 	/**
 	 * The picture array starts as null. The setter keeps the array it is given and the getter
 	 * returns that same array, so element changes made through either are shared.
 	 */
 	private String[] mModelPic;
 	private String mModelName;
 	/**
 	 * mOrderId is an int, the same type as OrderData.mOrderId, so an id can pass between them
 	 * without conversion.
 	 */
 	private int mOrderId;
	
 	public int getmOrderId() {
		return mOrderId;
	}
	public void setmOrderId(int mOrderId) {
		this.mOrderId = mOrderId;
	}
	public int getmOrderNum() {
		return mOrderNum;
	}
	public void setmOrderNum(int mOrderNum) {
		this.mOrderNum = mOrderNum;
	}
	public String getmOrderStatus() {
		return mOrderStatus;
	}
	public void setmOrderStatus(String mOrderStatus) {
		this.mOrderStatus = mOrderStatus;
	}
	public double getmTotalPrice() {
		return mTotalPrice;
	}
	public void setmTotalPrice(double mTotalPrice) {
		this.mTotalPrice = mTotalPrice;
	}
	public int getmConsumeCreditCount() {
		return mConsumeCreditCount;
	}
	public void setmConsumeCreditCount(int mConsumeCreditCount) {
		this.mConsumeCreditCount = mConsumeCreditCount;
	}
	public String[] getmModelPic() {
		return mModelPic;
	}
	public void setmModelPic(String[] mModelPic) {
		this.mModelPic = mModelPic;
	}
	public String getmModelName() {
		return mModelName;
	}
	public void setmModelName(String mModelName) {
		this.mModelName = mModelName;
	}
 	
}
