/*
 * Describes one batch of orders: buyer contact, shop, payment type, money totals, fees, counts and
 * the goods in it, each behind a plain getter and setter. Totals such as totalordermoney,
 * totalorder and totalGoodsNum are stored as given and are not derived from goodslist. Most money
 * fields are boxed Double and read null until set. sendfee, starcoin and the counts are primitives
 * that read 0.
 */
package com.gardarel.ncp.vo;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Batch implements Serializable {

	private static final long serialVersionUID = 4958887702300636022L;
	private String addtime;
	private String shopname;
	private String batchid;
	private String buyername;
	private String buyerphone;
	private String buyeraddress;
	/**
	 * Free text here; no set of accepted values is checked.
	 */
	private String paytype;
	private Double totalordermoney;
	private int totalorder;
	private int starcoin;
	/**
	 * A primitive double, unlike the other money fields, so an unset fee cannot be told apart from
	 * a zero fee.
	 */
	private double sendfee;
	private Double rebatemoney;
	private Double paymoney;
	private Double trademoney;
	/**
	 * Starts as an empty LinkedList, so getGoodslist returns a list a caller can add to right
	 * away. setGoodslist replaces that reference, and it accepts null.
	 */
	private List<Goods> goodslist=new  LinkedList<>();
	private int sendtype;
	private int totalGoodsNum;

	public Double getTotalordermoney() {
		return totalordermoney;
	}

	public void setTotalordermoney(Double totalordermoney) {
		this.totalordermoney = totalordermoney;
	}

	public Double getRebatemoney() {
		return rebatemoney;
	}

	public void setRebatemoney(Double rebatemoney) {
		this.rebatemoney = rebatemoney;
	}

	public double getSendfee() {
		return sendfee;
	}

	public void setSendfee(double sendfee) {
		this.sendfee = sendfee;
	}

	public int getStarcoin() {
		return starcoin;
	}

	public void setStarcoin(int starcoin) {
		this.starcoin = starcoin;
	}

	public int getSendtype() {
		return sendtype;
	}

	public void setSendtype(int sendtype) {
		this.sendtype = sendtype;
	}

	public String getBuyerphone() {
		return buyerphone;
	}

	public void setBuyerphone(String buyerphone) {
		this.buyerphone = buyerphone;
	}

	public String getBuyername() {
		return buyername;
	}

	public void setBuyername(String buyername) {
		this.buyername = buyername;
	}

	public String getBuyeraddress() {
		return buyeraddress;
	}

	public void setBuyeraddress(String buyeraddress) {
		this.buyeraddress = buyeraddress;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public int getTotalGoodsNum() {
		return totalGoodsNum;
	}

	public void setTotalGoodsNum(int totalGoodsNum) {
		this.totalGoodsNum = totalGoodsNum;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public int getTotalorder() {
		return totalorder;
	}

	public void setTotalorder(int totalorder) {
		this.totalorder = totalorder;
	}

	public Double getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(Double paymoney) {
		this.paymoney = paymoney;
	}

	/**
	 * Returns the live list rather than a copy, so adding goods through it changes this batch.
	 */
	public List<Goods> getGoodslist() {
		return goodslist;
	}

	public void setGoodslist(List<Goods> goodslist) {
		this.goodslist = goodslist;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getBatchid() {
		return batchid;
	}

	public void setBatchid(String batchid) {
		this.batchid = batchid;
	}

	public Double getTrademoney() {
		return trademoney;
	}

	public void setTrademoney(Double trademoney) {
		this.trademoney = trademoney;
	}

	
}
