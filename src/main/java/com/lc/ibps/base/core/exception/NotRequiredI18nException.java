/*
 * Unchecked exception that keeps a numeric status code next to a message used exactly as given.
 */
package com.lc.ibps.base.core.exception;

/**
 * 带状态码、消息无需国际化的异常
 */
public class NotRequiredI18nException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private int code;

	public NotRequiredI18nException(int code, String message) {
		super(message);
		this.code = code;
	}
}
