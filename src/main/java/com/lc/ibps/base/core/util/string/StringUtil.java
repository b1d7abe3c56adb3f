/*
 * String helpers over Hutool's StrUtil; build joins its arguments with no separator, so build("a",
 * 1, "b") gives "a1b".
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 依次拼接各部分
	 */
	public static String build(Object... parts) {
		return StrUtil.join("", parts);
	}

	public static boolean isBlank(String str) {
		return StrUtil.isBlank(str);
	}
}
