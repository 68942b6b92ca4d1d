package com.quaranor.db.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 本机设备信息（AppStartCheckInfo 保存并上报）：
 * data1 渠道，data2 版本名，data3 设备码，data4 IMEI，data5 本机号码，data6 系统，data7 CPU，
 * data8 内存，data9 FLASH，data10 ROM，data11 WIFI MAC，data12 蓝牙 MAC，data13 后置相机像素，
 * data14 位置，data15 时间，data16 联网方式，data17 IP。
 */
@Table(name = "tab_data")
public class TabData {
	@Id(column = "id")
	private int id;
	private String data1;
	private String data2;
	private String data3;
	private String data4;
	private String data5;
	private String data6;
	private String data7;
	private String data8;
	private String data9;
	private String data10;
	private String data11;
	private String data12;
	private String data13;
	private String data14;
	private String data15;
	private String data16;
	private String data17;

	public int getId() {
		return id;
	}
	public String getData1() {
		return data1;
	}
	public void setData1(String data1) {
		this.data1 = data1;
	}
	public String getData2() {
		return data2;
	}
	public void setData2(String data2) {
		this.data2 = data2;
	}
	public String getData3() {
		return data3;
	}
	public void setData3(String data3) {
		this.data3 = data3;
	}
	public String getData4() {
		return data4;
	}
	public void setData4(String data4) {
		this.data4 = data4;
	}
	public String getData5() {
		return data5;
	}
	public void setData5(String data5) {
		this.data5 = data5;
	}
	public String getData6() {
		return data6;
	}
	public void setData6(String data6) {
		this.data6 = data6;
	}
	public String getData7() {
		return data7;
	}
	public void setData7(String data7) {
		this.data7 = data7;
	}
	public String getData8() {
		return data8;
	}
	public void setData8(String data8) {
		this.data8 = data8;
	}
	public String getData9() {
		return data9;
	}
	public void setData9(String data9) {
		this.data9 = data9;
	}
	public String getData10() {
		return data10;
	}
	public void setData10(String data10) {
		this.data10 = data10;
	}
	public String getData11() {
		return data11;
	}
	public void setData11(String data11) {
		this.data11 = data11;
	}
	public String getData12() {
		return data12;
	}
	public void setData12(String data12) {
		this.data12 = data12;
	}
	public String getData13() {
		return data13;
	}
	public void setData13(String data13) {
		this.data13 = data13;
	}
	public String getData14() {
		return data14;
	}
	public void setData14(String data14) {
		this.data14 = data14;
	}
	public String getData15() {
		return data15;
	}
	public void setData15(String data15) {
		this.data15 = data15;
	}
	public String getData16() {
		return data16;
	}
	public void setData16(String data16) {
		this.data16 = data16;
	}
	public String getData17() {
		return data17;
	}
	public void setData17(String data17) {
		this.data17 = data17;
	}
}
