package com.zl.ksassist.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 一张表：表名、建表语句、各列；type 0 表示旧库缺这张表，1 表示旧库的表缺列
 */
public class TableType {
	private String tableName;
	private String sql;
	private List<TypeData> typeList = new ArrayList<TypeData>();
	private int type;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<TypeData> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<TypeData> typeList) {
		this.typeList = typeList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
