/*
 * Column model holding only a name, which BaseTableMeta fills.
 */
package com.lc.ibps.base.framework.table.model;

/**
 * 列模型
 */
public class Column {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
