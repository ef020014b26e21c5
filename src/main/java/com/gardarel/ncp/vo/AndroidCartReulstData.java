/*
 * Groups cart lines for one shop with that shop's name and id, a count, a total price, order code
 * and date, and a few flags. Two getters replace empty values with zero, and every other accessor
 * passes its field through unchanged.
 */
package com.gardarel.ncp.vo;

import com.gardarel.ncp.util.ObjectUtil;

import java.io.Serializable;
import java.util.List;

public class AndroidCartReulstData implements Serializable {
	
	private static final long serialVersionUID = 7792750927755880067L;
	private Integer flag;
	/**
	 * getList and setList hand over this same list object, so edits through a returned list change
	 * this instance.
	 */
	private List<AndroidCart> list;
	private String shopName;
	private Integer shopId;
	private Integer sellcount;//在该店铺下的商品数量
	private Double totalprice;
	private String ordercode;
	private String orderdate;
	private String privatecompany;
	private Integer useStar;
	/*** getter and setter ***/
	public Integer getFlag() {
		return flag;
	}
	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	public List<AndroidCart> getList() {
		return list;
	}
	public void setList(List<AndroidCart> list) {
		this.list = list;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public Integer getShopId() {
		return shopId;
	}
	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}
	public Integer getSellcount() {
		// Returns 0 whenever ObjectUtil.isNotEmpty rejects the stored count, so callers can add it
		// without a null check.
		return ObjectUtil.isNotEmpty(sellcount)?sellcount:0;
	}
	public void setSellcount(Integer sellcount) {
		this.sellcount = sellcount;
	}
	public Double getTotalprice() {
		// The int literal 0 is widened inside the conditional, so the fallback reaches callers as
		// a Double of 0.0, while a stored 12.5 passes through as 12.5.
		return ObjectUtil.isNotEmpty(totalprice)?totalprice:0;
	}
	public void setTotalprice(Double totalprice) {
		this.totalprice = totalprice;
	}
	public String getOrdercode() {
		return ordercode;
	}
	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}
	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}
	public String getPrivatecompany() {
		return privatecompany;
	}
	public void setPrivatecompany(String privatecompany) {
		this.privatecompany = privatecompany;
	}
	public Integer getUseStar() {
		return useStar;
	}
	public void setUseStar(Integer useStar) {
		this.useStar = useStar;
	}
	
}
