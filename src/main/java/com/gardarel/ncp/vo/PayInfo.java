package com.gardarel.ncp.vo;

/**
 * 支付方式实体类
 */
public class PayInfo {

	/** 支付方式名称 */
	private String pay_name;
	/** 图标资源ID */
	private int resourceid;

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public int getResourceid() {
		return resourceid;
	}

	public void setResourceid(int resourceid) {
		this.resourceid = resourceid;
	}
}
