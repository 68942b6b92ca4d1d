// Stand-in for the Umeng feedback SDK: the user's details attached to feedback.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
	private Map<String, String> contact;
	private int ageGroup;
	private String gender;

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}

	public int getAgeGroup() {
		return ageGroup;
	}

	public void setAgeGroup(int ageGroup) {
		this.ageGroup = ageGroup;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
