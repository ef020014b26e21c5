package com.gardarel.ncp.vo;

import java.io.Serializable;

/**
 * 店铺实体类
 */
public class Shop implements Serializable {

	private static final long serialVersionUID = 3741603982383516983L;

	/** 店铺ID(卖家userid) */
	private String shopId;
	/** 店铺名称 */
	private String shopName;
	/** 经营范围 */
	private String brand;
	/** 店铺LOGO */
	private String logpic;
	/** 店铺星级 */
	private Double star;
	/** 卖家用户名 */
	private String userName;
	/** 手机 */
	private String mobile;
	/** 收藏ID */
	private String favid;
	/** 是否已收藏(0否) */
	private int isFav;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getLogpic() {
		return logpic;
	}

	public void setLogpic(String logpic) {
		this.logpic = logpic;
	}

	public Double getStar() {
		return star;
	}

	public void setStar(Double star) {
		this.star = star;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFavid() {
		return favid;
	}

	public void setFavid(String favid) {
		this.favid = favid;
	}

	public int getIsFav() {
		return isFav;
	}

	public void setIsFav(int isFav) {
		this.isFav = isFav;
	}
}
