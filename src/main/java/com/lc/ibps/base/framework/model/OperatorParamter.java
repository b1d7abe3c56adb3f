/*
 * Name and value pair handed along with tenant operations.
 */
package com.lc.ibps.base.framework.model;

/**
 * 操作参数，名称与值
 */
public class OperatorParamter {
	private String name;
	private Object value;

	public OperatorParamter(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
