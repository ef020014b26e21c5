package com.gardarel.ncp.vo;

/**
 * 标准商品模板实体类
 */
public class GoodsStandardInfo {

	/** 模板ID */
	private int itemid;
	/** 名称 */
	private String title;
	/** 价格 */
	private double price;
	/** 库存 */
	private int amount;
	/** 单位 */
	private String unit;
	/** 图片1 */
	private String thumb1;
	/** 图片2 */
	private String thumb2;
	/** 图片3 */
	private String thumb3;
	/** 描述 */
	private String content;

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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

	public String getThumb3() {
		return thumb3;
	}

	public void setThumb3(String thumb3) {
		this.thumb3 = thumb3;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
