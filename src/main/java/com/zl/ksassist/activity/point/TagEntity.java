/*
 * Holds one tag under an exam point: tag id tId, name tName and the owning pointId.
 */
package com.zl.ksassist.activity.point;

/**
 * 考点下的标签
 */
public class TagEntity {
	private String tId;
	private String pointId;
	private String tName;

	public String gettId() {
		return tId;
	}

	public void settId(String tId) {
		this.tId = tId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String gettName() {
		return tName;
	}

	public void settName(String tName) {
		this.tName = tName;
	}
}
