/*
 * Mutable parameters for running named increment scripts in an existing tenant space. They say
 * which tenant and provider, which data source and schema, and which ddl and dml file names to
 * run. The tests show that a null list runs nothing of that kind. They also show that a name with
 * no matching file is passed over without an error.
 */
package com.lc.ibps.saas.base.db.tenant.thread.jd.entity;

import com.lc.ibps.base.framework.model.OperatorParamter;

import java.util.List;

/**
 * 租户增量脚本参数，ddls、dmls为要执行的脚本文件名
 */
public class IncrementCreateEntity {
	private String tenantId;
	private String providerId;
	private String dsAlias;
	private String schemaName;
	private List<String> ddls;
	private List<String> dmls;
	private OperatorParamter[] operatorParamters;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public List<String> getDdls() {
		return ddls;
	}

	public void setDdls(List<String> ddls) {
		this.ddls = ddls;
	}

	public List<String> getDmls() {
		return dmls;
	}

	public void setDmls(List<String> dmls) {
		this.dmls = dmls;
	}

	public OperatorParamter[] getOperatorParamters() {
		return operatorParamters;
	}

	public void setOperatorParamters(OperatorParamter[] operatorParamters) {
		this.operatorParamters = operatorParamters;
	}
}
