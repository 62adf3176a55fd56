package com.zl.ksassist.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 表的一列：PRAGMA table_info 的一行（cid, name, type, notnull, dflt_value, pk）及该列的值
 */
public class TypeData {
	private int cid;
	private String typeName;
	private String type;
	private int notnull;
	private String defaultvalue;
	private int pk;
	private List<String> typeValue = new ArrayList<String>();

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNotnull() {
		return notnull;
	}

	public void setNotnull(int notnull) {
		this.notnull = notnull;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}

	public int getPk() {
		return pk;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public List<String> getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(List<String> typeValue) {
		this.typeValue = typeValue;
	}
}
