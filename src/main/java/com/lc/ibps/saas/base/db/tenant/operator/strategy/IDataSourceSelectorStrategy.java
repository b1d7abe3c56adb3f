package com.lc.ibps.saas.base.db.tenant.operator.strategy;

/**
 * 租户数据源选择策略
 */
public interface IDataSourceSelectorStrategy {

	/**
	 * 计算服务提供者的租户空间所在数据源别名
	 */
	String calcDsAlias(String providerId);
}
