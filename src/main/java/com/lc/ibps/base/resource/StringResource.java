/*
 * Spring Resource over a string's UTF-8 bytes; MySqlTenantOperator wraps rewritten SQL scripts in
 * it.
 */
package com.lc.ibps.base.resource;

import java.nio.charset.StandardCharsets;

import org.springframework.core.io.ByteArrayResource;

/**
 * 内容为给定文本（UTF-8）的资源
 */
public class StringResource extends ByteArrayResource {

	public StringResource(String content) {
		super(content.getBytes(StandardCharsets.UTF_8));
	}
}
