/*
 * Holds one order's summary as a mutable bean: shop and order identifiers, status codes, money
 * amounts, buyer and seller ids, payment type, and the goods in the order. Each field is read and
 * written only through its own getter and setter, with no validation or derived values, so
 * ordergoodscount is not computed from the goods list and the amounts are not checked against each
 * other.
 */
package com.gardarel.ncp.vo;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializing an instance succeeds only if the Goods elements in the list are serializable too.
 */
public class OrderList implements Serializable{
	private static final long serialVersionUID = -6242723397876122688L;
	/**
	 * Starts as an empty LinkedList so goods can be appended to a fresh order without a null
	 * check; setList can replace it with any list, including null.
	 */
	private List<Goods> list = new LinkedList<Goods>();
	private String commentOrShow;
	private String shopname;
	private String orderscode;
	/**
	 * Primitive, so it reads 0 when never set, while every boxed field here reads null until its
	 * setter is called.
	 */
	private int ordergoodscount;
	private String createdate;
	/**
	 * Money amounts use Double, so callers must handle null and binary rounding, e.g. 0.1 + 0.2
	 * gives 0.30000000000000004.
	 */
	private Double amountmoney;
	private Double couponmoney;
	private Double fulltosendmoney;
	private String shopid;
	private Integer orderstatus;
	private String batchid;
	private Double ordersmoney;
	private Integer sell_userid;
	private Integer buy_userid;
	private Integer optionstatus;
	private Integer optionstatus2;
	private String paytype;
	private Integer starcoin;
	private Double trademoney;
	public OrderList() {

	}

	public String getCommentOrShow() {
		return commentOrShow;
	}

	public void setCommentOrShow(String commentOrShow) {
		this.commentOrShow = commentOrShow;
	}

	public Double getCouponmoney() {
		return couponmoney;
	}

	public void setCouponmoney(Double couponmoney) {
		this.couponmoney = couponmoney;
	}

	public Double getFulltosendmoney() {
		return fulltosendmoney;
	}

	public void setFulltosendmoney(Double fulltosendmoney) {
		this.fulltosendmoney = fulltosendmoney;
	}

	public Double getAmountmoney() {
		return amountmoney;
	}

	public void setAmountmoney(Double amountmoney) {
		this.amountmoney = amountmoney;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public Integer getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(Integer orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public int getOrdergoodscount() {
		return ordergoodscount;
	}

	public void setOrdergoodscount(int ordergoodscount) {
		this.ordergoodscount = ordergoodscount;
	}

	public String getOrderscode() {
		return orderscode;
	}

	public void setOrderscode(String orderscode) {
		this.orderscode = orderscode;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	
	/**
	 * Returns the stored list itself, so adding or removing goods through the result changes this
	 * order.
	 */
	public List<Goods> getList() {
		return list;
	}

	/**
	 * Keeps the caller's list reference without copying, so later changes the caller makes to that
	 * list show up here.
	 */
	public void setList(List<Goods> list) {
		this.list = list;
	}

	public String getBatchid() {
		return batchid;
	}

	public void setBatchid(String batchid) {
		this.batchid = batchid;
	}

	public Double getOrdersmoney() {
		return ordersmoney;
	}

	public void setOrdersmoney(Double ordersmoney) {
		this.ordersmoney = ordersmoney;
	}

	public Integer getSell_userid() {
		return sell_userid;
	}

	public void setSell_userid(Integer sell_userid) {
		this.sell_userid = sell_userid;
	}

	public Integer getBuy_userid() {
		return buy_userid;
	}

	public void setBuy_userid(Integer buy_userid) {
		this.buy_userid = buy_userid;
	}

	public Integer getOptionstatus() {
		return optionstatus;
	}

	public void setOptionstatus(Integer optionstatus) {
		this.optionstatus = optionstatus;
	}

	public Integer getOptionstatus2() {
		return optionstatus2;
	}

	public void setOptionstatus2(Integer optionstatus2) {
		this.optionstatus2 = optionstatus2;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public Integer getStarcoin() {
		return starcoin;
	}

	public void setStarcoin(Integer starcoin) {
		this.starcoin = starcoin;
	}

	public Double getTrademoney() {
		return trademoney;
	}

	public void setTrademoney(Double trademoney) {
		this.trademoney = trademoney;
	}

}
