/*
 * Holds one category (chapter) row: its id, the parent id pId, a child flag, the question count,
 * progress, right-answer count and a type flag. switchType flips the type flag between "1" and
 * "0".
 */
package com.zl.ksassist.activity.category;

/**
 * 分类（章节）
 */
public class CategoryInfo {
	private int categoryId;
	private String name;
	private int pId;
	private boolean hasChildren;
	private int count;
	private String type;
	private int progress;
	private int rightCount;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * "1" 表示模拟考试包含该章节
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * "1" becomes "0". Anything else, including null, becomes "1".
	 */
	public void switchType() {
		type = "1".equals(type) ? "0" : "1";
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getRightCount() {
		return rightCount;
	}

	public void setRightCount(int rightCount) {
		this.rightCount = rightCount;
	}
}
