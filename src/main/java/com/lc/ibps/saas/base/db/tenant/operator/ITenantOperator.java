package com.lc.ibps.saas.base.db.tenant.operator;

import com.lc.ibps.saas.base.db.tenant.entity.SchemaResultEntity;
import com.lc.ibps.saas.base.db.tenant.thread.jd.entity.IncrementCreateEntity;
import com.lc.ibps.saas.base.db.tenant.thread.jd.entity.SchemaCreateEntity;

import java.util.List;

/**
 * 租户差异化DB操作接口
 */
public interface ITenantOperator {

	/**
	 * 创建租户空间并执行初始化SQL脚本
	 */
	List<SchemaResultEntity> createTenant(SchemaCreateEntity param);

	/**
	 * 在租户空间中执行指定的增量SQL脚本
	 */
	List<SchemaResultEntity> increment(IncrementCreateEntity param);

	/**
	 * 删除租户空间或租户数据
	 */
	void dropTenant(List<SchemaResultEntity> param);
}
