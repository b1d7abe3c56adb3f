package com.lc.ibps.base.db.table.base;

/**
 * 按数据库类型区分实现的基类
 */
public abstract class BaseDbType {

	/**
	 * 数据库类型，如mysql
	 */
	public abstract String getDbType();
}
