package com.gardarel.ncp.vo;

import java.io.Serializable;

/**
 * 商品/店铺评论实体类
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 8842514861359412280L;

	/** 评论ID */
	private int commentid;
	/** 商品ID */
	private String goodsId;
	/** 商品名称 */
	private String goodsTitle;
	/** 商品图片 */
	private String goodsImg;
	/** 评分(星级) */
	private int score;
	/** 订单商品ID */
	private long itemid;
	/** 评论时间 */
	private String commentTime;
	/** 评论内容 */
	private String commentContent;
	/** 回复内容 */
	private String commentExplain;
	/** 回复时间 */
	private String commentExplainTime;
	/** 评论人 */
	private String usernameSend;

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setItemid(long itemid) {
		this.itemid = itemid;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentExplain() {
		return commentExplain;
	}

	public void setCommentExplain(String commentExplain) {
		this.commentExplain = commentExplain;
	}

	public String getCommentExplainTime() {
		return commentExplainTime;
	}

	public void setCommentExplainTime(String commentExplainTime) {
		this.commentExplainTime = commentExplainTime;
	}

	public String getUsernameSend() {
		return usernameSend;
	}

	public void setUsernameSend(String usernameSend) {
		this.usernameSend = usernameSend;
	}
}
