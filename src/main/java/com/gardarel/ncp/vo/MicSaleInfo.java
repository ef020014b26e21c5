package com.gardarel.ncp.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 我的微店促销信息实体类
 */
public class MicSaleInfo implements Serializable {

	private static final long serialVersionUID = 5475270654777870840L;

	/** 促销ID */
	private long id;
	/** 审核状态 */
	private String status;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 图片地址 */
	private List<String> thumbList;
	/** 发布日期 */
	private String saleDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getThumbList() {
		return thumbList;
	}

	public void setThumbList(List<String> thumbList) {
		this.thumbList = thumbList;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public void setSaleDate(String saleDate) {
		this.saleDate = saleDate;
	}
}
