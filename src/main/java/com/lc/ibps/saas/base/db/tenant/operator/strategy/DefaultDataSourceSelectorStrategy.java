/*
 * Reads the alias through AppUtil on every call; providerId plays no part in the result.
 */
package com.lc.ibps.saas.base.db.tenant.operator.strategy;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 默认策略：所有服务提供者使用配置db.tenant.ds-alias的数据源，默认dataSource
 */
public class DefaultDataSourceSelectorStrategy implements IDataSourceSelectorStrategy {

	@Override
	public String calcDsAlias(String providerId) {
		return AppUtil.getProperty("db.tenant.ds-alias", "dataSource");
	}
}
