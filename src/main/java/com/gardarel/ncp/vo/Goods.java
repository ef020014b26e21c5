/*
 * Carries one goods item: names, several prices, stock and sale counts, images, freight fees, sku
 * details and flags such as checked and show-buy-button. Fields and their accessors are
 * interleaved, and each accessor only stores or returns its field. Batch keeps these items in its
 * goodslist. Nothing here chooses among price, price2 and newprice, or checks amount against
 * minamount; callers decide.
 */
package com.gardarel.ncp.vo;

import java.io.Serializable;
import java.util.HashMap;

public class Goods implements Serializable{

	private static final long serialVersionUID = -8545708012232976839L;
	
	/**
	 * With isChecked() and setChecked the bean property name becomes checked; the field starts
	 * false.
	 */
	private boolean isChecked;
	/**
	 * changeweight and changeunit are stored as a pair, but nothing here keeps them in step.
	 */
	private double changeweight;
	private String changeunit;

	//是否显示购买按钮 
	private boolean showBuyBtn;
	
	/**
	 * Reads false until setShowBuyBtn(true) is called, because the primitive field starts false.
	 */
	public boolean isShowBuyBtn() {
		return showBuyBtn;
	}
	public void setShowBuyBtn(boolean showBuyBtn) {
		this.showBuyBtn = showBuyBtn;
	}
	/**
	 * Null until setSkuMap is called. The getter returns this same HashMap, so entries added
	 * through it change this object. The String key format is not fixed here.
	 */
	private HashMap<String , Sku> skuMap;

	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public HashMap<String, Sku> getSkuMap() {
		return skuMap;
	}
	public void setSkuMap(HashMap<String , Sku> skuMap) {
		this.skuMap = skuMap;
	}
	public double getChangeweight() {
		return changeweight;
	}
	public void setChangeweight(double changeweight) {
		this.changeweight = changeweight;
	}
	public String getChangeunit() {
		return changeunit;
	}
	public void setChangeunit(String changeunit) {
		this.changeunit = changeunit;
	}

	/**商品名称 */
	private String goodsName;
	/**所属店铺名称 */
	private String shopName;
	/**商品单价*/
	private Double price;
	/**特价 */
	private Double price2;
	/**销量*/
	private Integer salevalue;
	/**商品ID */
	private Integer goodsId;
	/**所属店铺ID*/
	private String shopId;
	/**商品主图 */
	private String pic;
	/**商品缩略图*/
	private String thumb1;
	/**商品缩略图2 */
	private String thumb2;
	/***单位*/
	private String unit;
	/***标准*/
	private String standard;
	/***介绍*/
	private String content;
	/***产地*/
	private String originarea;
	private String company;


	private Double transfee;
	private Double viptransfee;
	/**
	 * minamount and amount are separate boxed fields; nothing here rejects an amount below
	 * minamount, such as amount 1 with minamount 5.
	 */
	private Integer minamount;

	private Integer amount;
	private Long favid;
	/**
	 * Stored alongside price and price2; no getter here falls back to another price when this one
	 * is null.
	 */
	private Double newprice;//当前活动的价格
	/**
	 * Boxed Integer, so it can be null; optionstatus2 is a separate field with no link to it here.
	 */
	private Integer optionstatus;//是否可以选择下单
	private Integer optionstatus2;
	/**
	 * The underscore gives the bean property name sku_id, while goodsId uses camel case;
	 * name-based mappers must match each spelling.
	 */
	private Integer sku_id;
	private String catid;
	private String skudesc;
	/**
	 * Separate from amount; no code here keeps the two in step.
	 */
	private Integer amountCount;

	public Integer getOptionstatus2() {
		return optionstatus2;
	}
	public void setOptionstatus2(Integer optionstatus2) {
		this.optionstatus2 = optionstatus2;
	}


	public Integer getSku_id() {
		return sku_id;
	}
	public void setSku_id(Integer sku_id) {
		this.sku_id = sku_id;
	}
	public Integer getOptionstatus() {
		return optionstatus;
	}
	public void setOptionstatus(Integer optionstatus) {
		this.optionstatus = optionstatus;
	}
	public Double getNewprice() {
		return newprice;
	}
	public void setNewprice(Double newprice) {
		this.newprice = newprice;
	}
	/**
	 * A String while goodsId is an Integer, so matching it against numeric ids needs a conversion.
	 */
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Declared between accessors but an ordinary instance field like the rest; it is a Long while
	 * goodsId is an Integer.
	 */
	private Long spuid;
	public Long getSpuid() {
		return spuid;
	}
	public void setSpuid(Long spuid) {
		this.spuid = spuid;
	}
	public String getStandard() {
		return standard;
	}
	public void setStandard(String standard) {
		this.standard = standard;
	}
	public Long getFavid() {
		return favid;
	}
	public void setFavid(Long favid) {
		this.favid = favid;
	}
	public String getOriginarea() {
		return originarea;
	}
	public void setOriginarea(String originarea) {
		this.originarea = originarea;
	}

	public Integer getAmount() {
		return amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * Returns the stored Double, which may be null; unboxing it without a check throws
	 * NullPointerException.
	 */
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getPrice2() {
		return price2;
	}
	public void setPrice2(Double price2) {
		this.price2 = price2;
	}
	public Integer getSalevalue() {
		return salevalue;
	}
	public void setSalevalue(Integer salevalue) {
		this.salevalue = salevalue;
	}

	public Integer getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}

	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getThumb1() {
		return thumb1;
	}
	public void setThumb1(String thumb1) {
		this.thumb1 = thumb1;
	}
	public String getThumb2() {
		return thumb2;
	}
	public void setThumb2(String thumb2) {
		this.thumb2 = thumb2;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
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
	public Integer getMinamount() {
		return minamount;
	}
	public void setMinamount(Integer minamount) {
		this.minamount = minamount;
	}
	public String getCatid() {
		return catid;
	}
	public void setCatid(String catid) {
		this.catid = catid;
	}
	public String getSkudesc() {
		return skudesc;
	}
	public void setSkudesc(String skudesc) {
		this.skudesc = skudesc;
	}
	public Integer getAmountCount() {
		return amountCount;
	}
	public void setAmountCount(Integer amountCount) {
		this.amountCount = amountCount;
	}
	
}
