/*
 * Holds one cart line between a buyer and a seller: product and sku ids, quantities, unit and
 * summed price, freight fees and a check flag, each read and written through plain accessors.
 * Every field is boxed, so unset values read as null, except amount and amountcount, which start
 * at 0. No accessor computes or validates anything.
 */
package com.gardarel.ncp.vo;

import java.io.Serializable;

public class AndroidCart implements Serializable {

	private static final long serialVersionUID = 1378389196225528965L;
	private Integer sku_amount;
	private Integer cartid;
	private Integer buy_userid;
	private Integer sell_userid;
	private Integer productid;
	/**
	 * Starts at 0 so a fresh line reports a zero quantity instead of null, though setAmount(null)
	 * still stores null.
	 */
	private Integer amount=0;
	private Integer sku_id;
	private String sku_name;
	private String sell_name;
	private Double price;
	/**
	 * Set independently of price and amount: price 2.5 with amount 4 leaves this unchanged until a
	 * caller stores 10.0 itself.
	 */
	private Double sumprice;
	private String thumb;
	private Double transfee;
	private Double viptransfee;
	/**
	 * A boxed Integer rather than a boolean, so null, 0 and any other number can all be stored; no
	 * meaning is enforced here.
	 */
	private Integer ischeck; 
	private Integer minamount;//最小购买量
	/**
	 * Defaults to 0 like amount, but the two are separate fields and no code here relates them.
	 */
	private Integer amountcount=0;
	private Integer usestar;//赠送积分
	
	
	/**
	 * The underscore names give bean property names such as sku_amount and buy_userid, which
	 * name-based mappers must match exactly.
	 */
	public Integer getSku_amount() {
		return sku_amount;
	}
	public void setSku_amount(Integer sku_amount) {
		this.sku_amount = sku_amount;
	}
	public Integer getCartid() {
		return cartid;
	}
	public void setCartid(Integer cartid) {
		this.cartid = cartid;
	}
	public Integer getBuy_userid() {
		return buy_userid;
	}
	public void setBuy_userid(Integer buy_userid) {
		this.buy_userid = buy_userid;
	}
	public Integer getSell_userid() {
		return sell_userid;
	}
	public void setSell_userid(Integer sell_userid) {
		this.sell_userid = sell_userid;
	}
	public Integer getProductid() {
		return productid;
	}
	public void setProductid(Integer productid) {
		this.productid = productid;
	}
	public Integer getAmount() {
		return amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public Integer getSku_id() {
		return sku_id;
	}
	public void setSku_id(Integer sku_id) {
		this.sku_id = sku_id;
	}
	public String getSku_name() {
		return sku_name;
	}
	public void setSku_name(String sku_name) {
		this.sku_name = sku_name;
	}
	public String getSell_name() {
		return sell_name;
	}
	public void setSell_name(String sell_name) {
		this.sell_name = sell_name;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getSumprice() {
		return sumprice;
	}
	public void setSumprice(Double sumprice) {
		this.sumprice = sumprice;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public Double getTransfee() {
		return transfee;
	}
	public void setTransfee(Double transfee) {
		this.transfee = transfee;
	}
	public Double getViptransfee() {
		return viptransfee;
	}
	public void setViptransfee(Double viptransfee) {
		this.viptransfee = viptransfee;
	}
	public Integer getIscheck() {
		return ischeck;
	}
	public void setIscheck(Integer ischeck) {
		this.ischeck = ischeck;
	}
	public Integer getMinamount() {
		return minamount;
	}
	public void setMinamount(Integer minamount) {
		this.minamount = minamount;
	}
	public Integer getAmountcount() {
		return amountcount;
	}
	public void setAmountcount(Integer amountcount) {
		this.amountcount = amountcount;
	}
	public Integer getUsestar() {
		return usestar;
	}
	public void setUsestar(Integer usestar) {
		this.usestar = usestar;
	}
	
	
}
