/*
 * MySQL version of the tenant operator, where a tenant space is a database. Create and drop read
 * the mysql create or drop script, put the quoted schema name in place of its placeholder, and run
 * the text on the chosen data source. Table scripts get a leading USE so they run inside that
 * database. Data scripts get the tenant id written into their string constants instead.
 */
package com.lc.ibps.saas.base.db.tenant.operator;

import cn.hutool.core.io.IoUtil;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.model.OperatorParamter;
import com.lc.ibps.base.resource.StringResource;
import com.lc.ibps.saas.base.db.tenant.entity.SchemaResultEntity;

import java.io.InputStream;

import org.springframework.core.io.Resource;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Component;

/**
 * MySQL/MariaDB租户DB操作实现，租户SCHEMA即database
 */
@Component
public class MySqlTenantOperator extends BaseTenantOperator {

	/**
	 * schema.create.sql、schema.drop.sql中的SCHEMA名占位符
	 */
	protected static final String SCHEMA_NAME_PLACEHOLDER = "${schemaName}";

	/**
	 * tdml脚本中租户ID字符串常量内容的占位符
	 */
	protected static final String TENANT_ID_PLACEHOLDER = "${tenantId}";

	@Override
	public String getDbType() {
		return "mysql";
	}

	@Override
	protected void createTenantInternal1(String dsAlias, String schemaName, OperatorParamter... operatorParamters) {
		this.executeDataSqlScript(this.schemaSql(TENANT_SQL_SCHEMA_CREATE, schemaName), dsAlias, schemaName, operatorParamters);
	}

	@Override
	protected void dropTenantInternal1(SchemaResultEntity entity) {
		this.executeDataSqlScript(this.schemaSql(TENANT_SQL_SCHEMA_DROP, entity.getSchema()), entity.getDsAlias(), entity.getSchema(), entity.getOperatorParamters());
	}

	/**
	 * 脚本前加USE切换到租户SCHEMA，同一连接内的后续语句在该SCHEMA中执行
	 */
	@Override
	protected Resource createSqlResource(Pair<String, InputStream> databaseFile, String schemaName, OperatorParamter... operatorParamters) {
		// Backticks in the name are doubled before quoting, so a`b becomes `a``b`.
		return new StringResource(StringUtil.build("USE `", quoteName(schemaName), "`;\n", IoUtil.readUtf8(databaseFile.getSecond())));
	}

	@Override
	protected Resource createDmlSqlResource(Pair<String, InputStream> databaseFile, String tenantId, OperatorParamter... operatorParamters) {
		// Backslashes and single quotes are doubled so the id stays a single string literal: a'b\c
		// becomes a''b\\c.
		String literal = tenantId.replace("\\", "\\\\").replace("'", "''");
		return new StringResource(IoUtil.readUtf8(databaseFile.getSecond()).replace(TENANT_ID_PLACEHOLDER, literal));
	}

	/**
	 * MySQL执行增量脚本前无需准备
	 */
	@Override
	protected void incrementTenantInternal0() {
	}

	private String schemaSql(String pathFormat, String schemaName) {
		// The db type fills the path format, which is why the tests' operatorOf can point lookups
		// at other script folders by overriding getDbType.
		Pair<String, InputStream> file = this.getFileStream(String.format(pathFormat, this.getDbType()));
		return IoUtil.readUtf8(file.getSecond()).replace(SCHEMA_NAME_PLACEHOLDER, quoteName(schemaName));
	}

	private static String quoteName(String name) {
		return name.replace("`", "``");
	}
}
