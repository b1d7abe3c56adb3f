/*
 * Reads this service's tenant provider id from the Spring environment through AppUtil.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 租户工具类
 */
public class TenantUtil {

	/**
	 * 本服务的提供者ID，配置db.tenant.provider-id，默认bpm
	 */
	public static String getProviderId() {
		return AppUtil.getProperty("db.tenant.provider-id", "bpm");
	}
}
