package com.zl.ksassist.activity.subject;

/**
 * 科目树中一行的公共部分：id、名称和图标类型
 */
public abstract class SubParent {
	private String id;
	private String name;
	private String imgType;

	public SubParent() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgType() {
		return imgType;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}
}
