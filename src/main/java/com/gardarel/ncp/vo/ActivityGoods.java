/*
 * Carries one activity-priced goods record: prices, freight fees, stock and purchase limits, the
 * activity and shop it belongs to, and display text. Each value sits in a private field behind a
 * plain getter and setter. No method checks or derives anything, so whatever fills the object must
 * supply consistent values itself. Primitive fields read as 0 or null until set, while usestar and
 * goodsid are boxed and read as null.
 */
package com.gardarel.ncp.vo;

import java.io.Serializable;

public class ActivityGoods implements Serializable{
	/**
	 * Fixed version id for Java serialization; changing it makes data serialized under the old
	 * value fail to deserialize into this class.
	 */
	private static final long serialVersionUID = -2823192855677957567L;
	//订单总数
	private int ordercount;
	//已售数量
	private int sellAmount;
	//当前系统时间
	private String nowtime;
	//市场零售价
	private double marketprice;
	//活动标题
	private String activitydesc;
	//店铺名称
	private String shopname;
	//配送范围
	private String deliveryrange;
	
	/**
	 * Held as a plain number with no unit fixed here. Nothing in this class derives it from
	 * starttime, endTime or nowtime, so a caller must set it alongside them.
	 */
	private long lefttime;//剩余时间(还距活动结束多久)

	/**
	 * Kept apart from sellAmount, saleamount, limitamount and maxamount; no code here ties these
	 * counts together.
	 */
	private int amount;
	
	/**
	 * Boxed, so unlike the int fields it stays null when never set, and callers that unbox it must
	 * handle that.
	 */
	private Integer usestar;
	
	private String privatecompany;
	
	/**
	 * Kept as a String while goodsid, activityid, actgoodsid and skuid are numeric, so comparing
	 * them across types needs a conversion.
	 */
	private String shopid;
	
	private Integer goodsid;
	
	private int commentcount;
	
	private String unit;
	
	//商品标题
	private String title;
	
	//商品图片
	private String thumb;
	
	//秒杀开始时间
	private String starttime;
	//秒杀结束时间
	private String endTime;
	//秒杀价格
	private double actprice;
	//原价
	private double originalprice;
	//普通会员运费
	private double transfee;
	//会员运费
	private double viptransfee;
	//秒杀库存数量
	private int saleamount;
	//限购数量
	private int limitamount;
	//活动ID
	private int activityid;
	//活动商品ID
	private int actgoodsid;
	//最多能购买的数量
	private int maxamount;
	
	//sku的id
	private int skuid;

	public int getOrdercount() {
		return ordercount;
	}

	public void setOrdercount(int ordercount) {
		this.ordercount = ordercount;
	}

	/**
	 * Distinct from getSaleamount, whose name differs only in letter case; the two read separate
	 * fields.
	 */
	public int getSellAmount() {
		return sellAmount;
	}

	public void setSellAmount(int sellAmount) {
		this.sellAmount = sellAmount;
	}

	/**
	 * Returns the stored text exactly as set; no parsing or clock reading happens here.
	 */
	public String getNowtime() {
		return nowtime;
	}

	public void setNowtime(String nowtime) {
		this.nowtime = nowtime;
	}

	public double getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(double marketprice) {
		this.marketprice = marketprice;
	}

	public String getActivitydesc() {
		return activitydesc;
	}

	public void setActivitydesc(String activitydesc) {
		this.activitydesc = activitydesc;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}


	public String getDeliveryrange() {
		return deliveryrange;
	}

	public void setDeliveryrange(String deliveryrange) {
		this.deliveryrange = deliveryrange;
	}

	public long getLefttime() {
		return lefttime;
	}

	public void setLefttime(long lefttime) {
		this.lefttime = lefttime;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public Integer getUsestar() {
		return usestar;
	}

	public void setUsestar(Integer usestar) {
		this.usestar = usestar;
	}

	public String getPrivatecompany() {
		return privatecompany;
	}

	public void setPrivatecompany(String privatecompany) {
		this.privatecompany = privatecompany;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public Integer getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(Integer goodsid) {
		this.goodsid = goodsid;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	/**
	 * The capital T makes the bean property name endTime, while its partner is starttime; mappers
	 * that match by property name must use these exact spellings.
	 */
	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the stored double as set; no comparison with originalprice or marketprice is made
	 * here.
	 */
	public double getActprice() {
		return actprice;
	}

	public void setActprice(double actprice) {
		this.actprice = actprice;
	}

	public double getOriginalprice() {
		return originalprice;
	}

	public void setOriginalprice(double originalprice) {
		this.originalprice = originalprice;
	}

	public double getTransfee() {
		return transfee;
	}

	public void setTransfee(double transfee) {
		this.transfee = transfee;
	}

	public double getViptransfee() {
		return viptransfee;
	}

	public void setViptransfee(double viptransfee) {
		this.viptransfee = viptransfee;
	}

	public int getSaleamount() {
		return saleamount;
	}

	public void setSaleamount(int saleamount) {
		this.saleamount = saleamount;
	}

	public int getLimitamount() {
		return limitamount;
	}

	public void setLimitamount(int limitamount) {
		this.limitamount = limitamount;
	}

	public int getActivityid() {
		return activityid;
	}

	public void setActivityid(int activityid) {
		this.activityid = activityid;
	}

	public int getActgoodsid() {
		return actgoodsid;
	}

	public void setActgoodsid(int actgoodsid) {
		this.actgoodsid = actgoodsid;
	}

	/**
	 * Stored independently of limitamount and saleamount; nothing here caps it by either.
	 */
	public int getMaxamount() {
		return maxamount;
	}

	public void setMaxamount(int maxamount) {
		this.maxamount = maxamount;
	}

	public int getSkuid() {
		return skuid;
	}

	public void setSkuid(int skuid) {
		this.skuid = skuid;
	}

	
}
