package com.gardarel.ncp.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 微店促销信息实体类
 */
public class SaleInfo implements Serializable {

	private static final long serialVersionUID = 968196408185819179L;

	/** 促销ID */
	private long promotionsid;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 发布时间 */
	private String createtime;
	/** 图片地址 */
	private List<String> thumbs;

	public long getPromotionsid() {
		return promotionsid;
	}

	public void setPromotionsid(long promotionsid) {
		this.promotionsid = promotionsid;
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

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public List<String> getThumbs() {
		return thumbs;
	}

	public void setThumbs(List<String> thumbs) {
		this.thumbs = thumbs;
	}
}
