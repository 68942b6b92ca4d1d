/*
 * Holds one shipping option: an id, a name, a telephone, a price and a maximum item count. The
 * accessor names drop the m prefix the fields carry, and every setter stores its value unchanged.
 */
package com.quaranor.db.entity;

public class ShippingInfo {
	private String mShippingId;
	private String mShippingName;
	private String mShippingTel;
	/**
	 * The price is a double and starts at 0.0 until setShippingPrice is called.
	 */
	private double mShippingPrice;
	/**
	 * shippingMaxItems starts at 0; nothing in this class compares an order's item count against
	 * it.
	 */
	private int shippingMaxItems;
	public double getShippingPrice() {
		
		return mShippingPrice;
	}
	public void setShippingPrice(double mShippingPrice) {
		this.mShippingPrice = mShippingPrice;
	}
	public String getShippingName() {
		return mShippingName;
	}
	public void setShippingName(String mShippingName) {
		this.mShippingName = mShippingName;
	}
	public String getShippingId() {
		return mShippingId;
	}
	public void setShippingId(String mShippingId) {
		this.mShippingId = mShippingId;
	}
	public String getShippingTel() {
		return mShippingTel;
	}
	public void setShippingTel(String mShippingTel) {
		this.mShippingTel = mShippingTel;
	}
	public int getShippingMaxItems() {
		return shippingMaxItems;
	}
	public void setShippingMaxItems(int shippingMaxItems) {
		this.shippingMaxItems = shippingMaxItems;
	}
	
}
