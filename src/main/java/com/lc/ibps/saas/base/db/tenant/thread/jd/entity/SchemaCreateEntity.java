/*
 * Mutable parameters for creating a tenant: its id, the identify text, an optional data source
 * alias and extra operator parameters. In the tests, identify It-T1 leads to the schema name
 * ibps_saas_default_it_t1_bpm. TenantExample leaves dsAlias null unless a third argument is given.
 */
package com.lc.ibps.saas.base.db.tenant.thread.jd.entity;

import com.lc.ibps.base.framework.model.OperatorParamter;

/**
 * 租户创建参数
 */
public class SchemaCreateEntity {
	private String tenantId;
	private String identify;
	private String dsAlias;
	private OperatorParamter[] operatorParamters;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public OperatorParamter[] getOperatorParamters() {
		return operatorParamters;
	}

	public void setOperatorParamters(OperatorParamter[] operatorParamters) {
		this.operatorParamters = operatorParamters;
	}
}
