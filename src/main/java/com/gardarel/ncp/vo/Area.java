package com.gardarel.ncp.vo;

/**
 * 区域/站点实体类
 */
public class Area {

	/** 区域ID */
	private String areaId;
	/** 区域名称 */
	private String areaName;
	/** 上级区域ID */
	private String parentid;
	/** 地址(自提点等) */
	private String areaAddress;
	/** 站点ID */
	private Integer stationid;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getAreaAddress() {
		return areaAddress;
	}

	public void setAreaAddress(String areaAddress) {
		this.areaAddress = areaAddress;
	}

	public Integer getStationid() {
		return stationid;
	}

	public void setStationid(Integer stationid) {
		this.stationid = stationid;
	}
}
