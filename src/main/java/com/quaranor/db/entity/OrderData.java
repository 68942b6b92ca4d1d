/*
 * Holds one order: header values such as its number, status, address, shipping and bonus data,
 * receiver, totals, ids, creation time and version, plus a list of OrderInfo lines. The totals are
 * plain fields that are set directly and never worked out from the lines here. The line list is
 * shared by reference: getOrderInfo hands out the live list, and setOrderInfo swaps in the
 * caller's own list.
 */
package com.quaranor.db.entity;

import java.util.ArrayList;
import java.util.List;

public class OrderData {
	private String mOrderNum;
	private String mOrderStatus;
	private String mAddress;
	private String mShippingId;
	private String mShippingCode;
	private String mBonusId;
	/**
	 * Money values here (bonus, express money and total price) are doubles and are stored exactly
	 * as given, with no rounding.
	 */
	private double mBonusValue;
	private int mConsumeCreditCount;
	private String mReceiveName;
	private String mPhone;
	private double expressMoney;
	private int totalCount;
	private double totalPrice;
	/**
	 * The list starts as an empty ArrayList, so addOrderInfo can be called on a new object without
	 * calling setOrderInfo first.
	 */
	private List<OrderInfo> orderInfo = new ArrayList<OrderInfo>();
	private int mOrderId;
	/**
	 * A long field that starts at 0; its accessors are named getCreateOrderTime and
	 * setCreateOrderTime, without the m prefix the field carries.
	 */
	private long mCreateOrderTime;
	private int orderVersion;

	public String getmOrderNum() {
		return mOrderNum;
	}

	public void setmOrderNum(String mOrderNum) {
		this.mOrderNum = mOrderNum;
	}

	public int getmConsumeCreditCount() {
		return mConsumeCreditCount;
	}

	public void setmConsumeCreditCount(int mConsumeCreditCount) {
		this.mConsumeCreditCount = mConsumeCreditCount;
	}

	public String getmReceiveName() {
		return mReceiveName;
	}

	public void setmReceiveName(String mReceiveName) {
		this.mReceiveName = mReceiveName;
	}

	public String getmPhone() {
		return mPhone;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getmBonusId() {

		return mBonusId;
	}

	public void setmBonusId(String mBonusId) {

		this.mBonusId = mBonusId;
	}

	public String getmShippingId() {
		return mShippingId;
	}

	public void setmShippingId(String mShippingId) {
		this.mShippingId = mShippingId;
	}

	public double getmBonusValue() {
		return mBonusValue;
	}

	public void setmBonusValue(double mBonusValue) {
		this.mBonusValue = mBonusValue;
	}

	public String getmOrderStatus() {
		return mOrderStatus;
	}

	public void setmOrderStatus(String mOrderStatus) {
		this.mOrderStatus = mOrderStatus;
	}

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public List<OrderInfo> getOrderInfo() {
		return orderInfo;
	}

	/**
	 * Appends to whatever list is current. If setOrderInfo was given null, this throws
	 * NullPointerException; if it was given an unmodifiable list, the list throws
	 * UnsupportedOperationException.
	 */
	public void addOrderInfo(OrderInfo info) {
		this.orderInfo.add(info);
	}

	/**
	 * Stores the reference itself, replacing the initial ArrayList together with any lines already
	 * added to it.
	 */
	public void setOrderInfo(List<OrderInfo> orderInfo) {
		this.orderInfo = orderInfo;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public double getExpressMoney() {
		return expressMoney;
	}

	public void setExpressMoney(double expressMoney) {
		this.expressMoney = expressMoney;
	}

	public int getmOrderId() {
		return mOrderId;
	}

	public void setmOrderId(int mOrderId) {
		this.mOrderId = mOrderId;
	}

	public String getmShippingCode() {
		return mShippingCode;
	}

	public void setmShippingCode(String mShippingCode) {
		this.mShippingCode = mShippingCode;
	}

	public long getCreateOrderTime() {
		return mCreateOrderTime;
	}

	public void setCreateOrderTime(long mCreateOrderTime) {
		this.mCreateOrderTime = mCreateOrderTime;
	}

	public int getOrderVersion() {
		return orderVersion;
	}

	public void setOrderVersion(int orderVersion) {
		this.orderVersion = orderVersion;
	}
}
