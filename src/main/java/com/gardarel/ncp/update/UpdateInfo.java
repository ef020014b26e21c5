/*
 * Plain holder for one update record with three String fields: type, versioncode and versionpath.
 * Each is read and written only through its getter and setter, and stays null until set.
 */
package com.gardarel.ncp.update;

/**
 * 更新信息实体类
 */
public class UpdateInfo {
	private String type;
	private String versioncode;
	private String versionpath;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getVersioncode() {
		return versioncode;
	}
	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}
	public String getVersionpath() {
		return versionpath;
	}
	public void setVersionpath(String versionpath) {
		this.versionpath = versionpath;
	}
}
