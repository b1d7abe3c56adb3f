/*
 * Holds numeric status codes, each constant carrying one that getCode returns.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码
 */
public enum StateEnum {
	ERROR_SAAS_TENANT_DROP_INTERNAL(6100001);

	private final int code;

	StateEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
