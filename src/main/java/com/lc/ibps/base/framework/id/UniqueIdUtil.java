/*
 * Produces ids as Hutool random UUIDs written as 32 hex digits without hyphens.
 */
package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

/**
 * 唯一ID生成
 */
public class UniqueIdUtil {

	public static String getId() {
		return IdUtil.fastSimpleUUID();
	}
}
