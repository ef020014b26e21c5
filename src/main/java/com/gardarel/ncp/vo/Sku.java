/*
 * Serializable bean for one SKU: its id, description, stock quantity, price and weight.
 * Description and weight have setters but no getters here, so this class lets callers write them
 * but not read them.
 */
package com.gardarel.ncp.vo;

import java.io.Serializable;

/**
 * 商品SKU实体类
 */
public class Sku implements Serializable {

	/**
	 * Fixed so that serialized instances keep matching this class; Java serialization rejects a
	 * stream whose UID differs.
	 */
	private static final long serialVersionUID = 7674918311415852851L;

	/** SKU ID */
	private int sku_id;
	/** SKU描述 */
	private String skudesc;
	/** 库存 */
	private int quantity;
	/** 价格 */
	private double price;
	/** 重量 */
	private double weight;

	public int getSku_id() {
		return sku_id;
	}

	public void setSku_id(int sku_id) {
		this.sku_id = sku_id;
	}

	public void setSkudesc(String skudesc) {
		this.skudesc = skudesc;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}
}
