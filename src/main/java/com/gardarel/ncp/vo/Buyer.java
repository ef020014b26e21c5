/*
 * Holds one delivery address record: ids and names for the province, city, area, street and
 * station levels, contact numbers, a default-address flag, delivery type and fee, and the saved
 * positions of several pickers. Every accessor only copies a field in or out, so nothing keeps the
 * names consistent with the ids, or the picker positions with either. Ids are kept as Strings,
 * while positions and delivery type are boxed Integers that read null until set.
 */
package com.gardarel.ncp.vo;

import java.io.Serializable;

/**
 * 商家送货地址实体类
 */
public class Buyer  implements Serializable {
	private static final long serialVersionUID = -9025663267259741212L;
	//收货地址Id
	private String itemid;
	//区域id
	private String areaId;
	/**
	 * Like areaId these ids are Strings, so they are compared as text unless a caller converts
	 * them.
	 */
	private String streetid;
	private String stationid;
	private String cityid;
	//买方id
	private String buyerId;
	//买方姓名
	private String buyerName;
	//买方地址
	private String buyerAddress;
	/**
	 * Display names are stored apart from the matching ids; setting cityid does not update
	 * cityName, and setting cityName does not update cityid.
	 */
	private String provinceName;
	private String cityName;
	private String streetName;
	//具体地址
	private String detailAddress;
	//手机
	private String mobile;
	//电话
	private String phone;
	//是否为默认地址，是-true，否-false
	private boolean isDefault;
	//创建日期
	private String createTime;
	private String areaName;
	//配送方式
	private Integer deliveryType;
	//订单运费
	private Double deliveryFee;
	//省选择器位置
	private Integer provincePosition;
	//城市选择器位置
	private Integer cityPosition;
	//区域选择器位置
	private Integer areaPosition;
	//街道选择器位置
	private Integer streetPosition;
	//自提站点选择器位置
	private Integer pickPointPosition;
	//工业园区选择器位置
	private Integer mallPointPosition;
	
	
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public String getDetailAddress() {
		return detailAddress;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	
	public String getStreetName() {
		return streetName;
	}
	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}
	
	/**
	 * The is-prefixed getter and setDefault make the bean property name default rather than
	 * isDefault, which matters to name-based serializers and mappers.
	 */
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	public String getStreetid() {
		return streetid;
	}
	public void setStreetid(String streetid) {
		this.streetid = streetid;
	}
	/**
	 * Boxed, so a missing fee reads null rather than 0, and callers that unbox it must check
	 * first.
	 */
	public Double getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(Double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	
	/**
	 * The meaning of each deliveryType number is not defined here; any Integer, including null, is
	 * accepted.
	 */
	public Integer getDeliveryType() {
		return deliveryType;
	}
	public void setDeliveryType(Integer deliveryType) {
		this.deliveryType = deliveryType;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	
	
	
	/**
	 * Positions are stored as given with no range check, so a value past the end of a picker's
	 * list is kept, and null means never set.
	 */
	public Integer getProvincePosition() {
		return provincePosition;
	}
	public void setProvincePosition(Integer provincePosition) {
		this.provincePosition = provincePosition;
	}
	public Integer getCityPosition() {
		return cityPosition;
	}
	public void setCityPosition(Integer cityPosition) {
		this.cityPosition = cityPosition;
	}
	public Integer getAreaPosition() {
		return areaPosition;
	}
	
	public void setAreaPosition(Integer areaPosition) {
		this.areaPosition = areaPosition;
	}
	
	public Integer getStreetPosition() {
		return streetPosition;
	}
	public void setStreetPosition(Integer streetPosition) {
		this.streetPosition = streetPosition;
	}
	public Integer getPickPointPosition() {
		return pickPointPosition;
	}
	
	public void setPickPointPosition(Integer pickPointPosition) {
		this.pickPointPosition = pickPointPosition;
	}
	public Integer getMallPointPosition() {
		return mallPointPosition;
	}
	
	public void setMallPointPosition(Integer mallPointPosition) {
		this.mallPointPosition = mallPointPosition;
	}
	public String getStationid() {
		return stationid;
	}
	public void setStationid(String stationid) {
		this.stationid = stationid;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getBuyerId() {
		return buyerId;
	}
	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}
	public String getBuyerName() {
		return buyerName;
	}
	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}
	/**
	 * A field of its own, not assembled from provinceName, cityName, streetName and detailAddress.
	 */
	public String getBuyerAddress() {
		return buyerAddress;
	}
	public void setBuyerAddress(String buyerAddress) {
		this.buyerAddress = buyerAddress;
	}
	/**
	 * mobile and phone are separate fields with no format check on either.
	 */
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

}
