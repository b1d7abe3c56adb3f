/*
 * Unchecked exception for failed tenant operations, with or without the underlying cause.
 */
package com.lc.ibps.base.db.tenant.exception;

/**
 * 租户操作异常
 */
public class TenantException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TenantException(String message) {
		super(message);
	}

	public TenantException(String message, Throwable cause) {
		super(message, cause);
	}
}
