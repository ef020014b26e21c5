/*
 * Serializable bean for one shop: owner user id, shop id, name, logo, sale text, phone, address,
 * region ids, star rating, review status, the reason for a lock or delete, and the comment count.
 * Every field has a plain getter and setter, with no checks. The region ids and stars are boxed,
 * so they stay null until set, while the int and long fields start at 0.
 */
package com.gardarel.ncp.vo;

import java.io.Serializable;

/**
 * 微店实体类
 */
public class Store implements Serializable {

	/**
	 * Java serialization compares this UID with the one in a stream, so changing it makes
	 * previously serialized shops unreadable.
	 */
	private static final long serialVersionUID = 545363681616962640L;

	/** 店主用户ID */
	private int userId;
	/** 微店ID */
	private long weShopId;
	/** 微店名称 */
	private String weShopName;
	/** 微店LOGO */
	private String weShopLogo;
	/** 促销信息 */
	private String saleInfo;
	/** 联系电话 */
	private String telephone;
	/** 地址(省市区+详细地址) */
	private String address;
	/** 详细地址 */
	private String address_detail;
	/** 省ID */
	private Integer provinceId;
	/** 市ID */
	private Integer cityId;
	/** 区ID */
	private Integer areaId;
	/** 星级 */
	private Double stars;
	/** 审核状态 */
	private int status;
	/** 锁定/删除原因 */
	private String reason;
	/** 评论数 */
	private int commentscount;

	/**
	 * The owner's id is a primitive int, so a shop built without one reports 0, not null.
	 */
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getWeShopId() {
		return weShopId;
	}

	public void setWeShopId(long weShopId) {
		this.weShopId = weShopId;
	}

	public String getWeShopName() {
		return weShopName;
	}

	public void setWeShopName(String weShopName) {
		this.weShopName = weShopName;
	}

	public String getWeShopLogo() {
		return weShopLogo;
	}

	public void setWeShopLogo(String weShopLogo) {
		this.weShopLogo = weShopLogo;
	}

	public String getSaleInfo() {
		return saleInfo;
	}

	public void setSaleInfo(String saleInfo) {
		this.saleInfo = saleInfo;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Kept next to address, which by its comment already includes province, city and district
	 * before this detail.
	 */
	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	public Integer getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Integer provinceId) {
		this.provinceId = provinceId;
	}

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public Integer getAreaId() {
		return areaId;
	}

	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}

	/**
	 * Boxed, so null means no rating has been set, which is distinct from a rating of 0.
	 */
	public Double getStars() {
		return stars;
	}

	public void setStars(Double stars) {
		this.stars = stars;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getCommentscount() {
		return commentscount;
	}

	public void setCommentscount(int commentscount) {
		this.commentscount = commentscount;
	}
}
