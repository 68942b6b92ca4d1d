/*
 * Holds one pair of strings: an info text and a time text. LogisticsInfoEntity keeps a list of
 * these objects.
 */
package com.quaranor.db.entity;

public class LogisticsInfo {
	/**
	 * The field names begin with a capital letter and differ from the setter parameters only in
	 * case, so the setters can assign them without "this".
	 */
	private String LogisticsInfo;
	private String LogisticsTIme;
	public String getLogisticsInfo() {
		return LogisticsInfo;
	}
	public void setLogisticsInfo(String logisticsInfo) {
		LogisticsInfo = logisticsInfo;
	}
	public String getLogisticsTIme() {
		return LogisticsTIme;
	}
	public void setLogisticsTIme(String logisticsTIme) {
		LogisticsTIme = logisticsTIme;
	}
	
}
