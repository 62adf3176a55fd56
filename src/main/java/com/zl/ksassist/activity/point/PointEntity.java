/*
 * Holds one exam point: string id, parent id pId, name, con and desc, filled through setters.
 */
package com.zl.ksassist.activity.point;

/**
 * 考点
 */
public class PointEntity {
	private String id;
	private String pId;
	private String name;
	private String con;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
