/*
 * Mutable pair of a station's string id and name, each with a getter and setter; unlike Sku and
 * Store it is not Serializable.
 */
package com.gardarel.ncp.vo;

/**
 * 站点实体类
 */
public class Station {

	/** 站点ID */
	private String stationId;
	/** 站点名称 */
	private String stationName;

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
}
