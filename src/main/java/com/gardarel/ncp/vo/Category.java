package com.gardarel.ncp.vo;

import java.util.List;

/**
 * 分类实体类
 */
public class Category {

	/** 本地数据库中的行号 */
	private int _id;
	/** 分类ID */
	private int categoryId;
	/** 分类名称 */
	private String categoryName;
	/** 分类图片地址 */
	private String categoryImgUrl;
	/** 分类描述 */
	private String categoryDesc;
	/** 上级分类ID */
	private Integer parentId;
	/** 下级分类 */
	private List<Category> list;
	/** 是否勾选 */
	private boolean checked;

	public Category() {
	}

	public Category(int _id, int categoryId, String categoryName, int parentId) {
		this._id = _id;
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.parentId = parentId;
	}

	public int get_id() {
		return _id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryImgUrl() {
		return categoryImgUrl;
	}

	public void setCategoryImgUrl(String categoryImgUrl) {
		this.categoryImgUrl = categoryImgUrl;
	}

	public String getCategoryDesc() {
		return categoryDesc;
	}

	public void setCategoryDesc(String categoryDesc) {
		this.categoryDesc = categoryDesc;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public List<Category> getList() {
		return list;
	}

	public void setList(List<Category> list) {
		this.list = list;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
