/*
 * Groups a name string and a number string with a list of LogisticsInfo entries. The list has no
 * default value, so getLogisticsInfoList returns null until setLogisticsInfoList is called. The
 * setter stores the caller's list reference, so changes the caller makes to that list later show
 * up here.
 */
package com.quaranor.db.entity;

import java.util.List;

public class LogisticsInfoEntity {
	private String LogisticsName;
	private String LogisticsNO;
	private List<LogisticsInfo> logisticsInfoList;
	public String getLogisticsName() {
		return LogisticsName;
	}
	public void setLogisticsName(String logisticsName) {
		LogisticsName = logisticsName;
	}
	public String getLogisticsNO() {
		return LogisticsNO;
	}
	public void setLogisticsNO(String logisticsNO) {
		LogisticsNO = logisticsNO;
	}
	public List<LogisticsInfo> getLogisticsInfoList() {
		return logisticsInfoList;
	}
	public void setLogisticsInfoList(List<LogisticsInfo> logisticsInfoList) {
		this.logisticsInfoList = logisticsInfoList;
	}
	
}
