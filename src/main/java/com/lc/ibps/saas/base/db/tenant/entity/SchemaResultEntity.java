/*
 * Result of a tenant create or increment, one per tenant space; dropTenant takes these back to
 * locate what to remove.
 */
package com.lc.ibps.saas.base.db.tenant.entity;

import com.lc.ibps.base.framework.model.OperatorParamter;

/**
 * 租户空间创建结果
 */
public class SchemaResultEntity {
	private String tenantId;
	private String providerId;
	private String schemaType;
	private String dsAlias;
	private String schema;
	private OperatorParamter[] operatorParamters;

	/**
	 * The tests pass an empty schema for table mode and null operatorParamters;
	 * MySqlTenantOperator hands the getters' values straight on.
	 */
	public SchemaResultEntity(String tenantId, String providerId, String schemaType, String dsAlias, String schema, OperatorParamter[] operatorParamters) {
		this.tenantId = tenantId;
		this.providerId = providerId;
		this.schemaType = schemaType;
		this.dsAlias = dsAlias;
		this.schema = schema;
		this.operatorParamters = operatorParamters;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public String getSchema() {
		return schema;
	}

	public OperatorParamter[] getOperatorParamters() {
		return operatorParamters;
	}
}
