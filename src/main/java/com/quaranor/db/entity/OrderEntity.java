/*
 * Holds three strings for an order (a time, a number and a progress text) plus an isCurrent flag.
 * The flag starts false, and its accessors use the boolean bean form isCurrent and setCurrent.
 */
package com.quaranor.db.entity;

public class OrderEntity {
	private String OrderCurrentTime;
	private String OrderNum;
	private String OrderPrdgress;
	private boolean isCurrent;
	public boolean isCurrent() {
		return isCurrent;
	}
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	public String getOrderCurrentTime() {
		return OrderCurrentTime;
	}
	public void setOrderCurrentTime(String orderCurrentTime) {
		OrderCurrentTime = orderCurrentTime;
	}
	public String getOrderNum() {
		return OrderNum;
	}
	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}
	public String getOrderPrdgress() {
		return OrderPrdgress;
	}
	public void setOrderPrdgress(String orderPrdgress) {
		OrderPrdgress = orderPrdgress;
	}
	
}
