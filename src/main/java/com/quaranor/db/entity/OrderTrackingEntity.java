package com.quaranor.db.entity;

/**
 * 订单跟踪的一条状态：状态名称和时间（已格式化的文字），及操作人、订单 id。
 */
public class OrderTrackingEntity {
	private int operaterAdminId;	//操作人ID
	private int orderId;
	private String statusName;
	private String statusTime;

	public void setOperaterAdminId(int operaterAdminId) {
		this.operaterAdminId = operaterAdminId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public String getStatusTime() {
		return statusTime;
	}
	public void setStatusTime(String statusTime) {
		this.statusTime = statusTime;
	}
}
