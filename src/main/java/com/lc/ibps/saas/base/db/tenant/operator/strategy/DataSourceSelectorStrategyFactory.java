/*
 * Hands out one shared DefaultDataSourceSelectorStrategy instance on every call to load.
 */
package com.lc.ibps.saas.base.db.tenant.operator.strategy;

/**
 * 数据源选择策略工厂
 */
public class DataSourceSelectorStrategyFactory {
	private static final IDataSourceSelectorStrategy DEFAULT_STRATEGY = new DefaultDataSourceSelectorStrategy();

	public static IDataSourceSelectorStrategy load() {
		return DEFAULT_STRATEGY;
	}
}
