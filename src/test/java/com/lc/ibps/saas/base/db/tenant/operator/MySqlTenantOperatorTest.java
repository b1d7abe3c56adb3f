/*
 * Integration tests that drive the operator bean through TenantExample's host context against a
 * live database. Tests use tenants it-a and it-b and the schema SCHEMA. cleanUp clears the mode
 * property, drops that schema and deletes those tenants' rows from the host's T_TENANT_DEMO, so
 * the tests can run in any order. Each test switches mode through the system property
 * db.tenant.schema.type, which the context's environment reads live.
 */
package com.lc.ibps.saas.base.db.tenant.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.db.tenant.exception.TenantException;
import com.lc.ibps.saas.base.db.tenant.entity.SchemaResultEntity;
import com.lc.ibps.saas.base.db.tenant.example.TenantExample;
import com.lc.ibps.saas.base.db.tenant.thread.jd.entity.IncrementCreateEntity;
import com.lc.ibps.saas.base.db.tenant.thread.jd.entity.SchemaCreateEntity;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The five jobs and their error paths, run against the local MariaDB through the example's host
 * context.
 */
class MySqlTenantOperatorTest {
	/**
	 * The schema name the operator is expected to derive for identify It-T1, as the first test
	 * asserts.
	 */
	private static final String SCHEMA = "ibps_saas_default_it_t1_bpm";

	private static AnnotationConfigApplicationContext context;
	private static ITenantOperator operator;
	private static JdbcTemplate jdbc;

	@BeforeAll
	static void start() throws Exception {
		context = TenantExample.start();
		operator = context.getBean(ITenantOperator.class);
		// A separate template over the same DataSource lets tests check results with plain SQL
		// outside the operator.
		jdbc = new JdbcTemplate(context.getBean(DataSource.class));
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@AfterEach
	void cleanUp() {
		// Clearing the property first restores the default mode even if a later cleanup step
		// fails.
		System.clearProperty("db.tenant.schema.type");
		jdbc.execute("DROP DATABASE IF EXISTS " + SCHEMA);
		jdbc.update("DELETE FROM T_TENANT_DEMO WHERE TENANT_ID_ IN ('it-a', 'it-b')");
	}

	private static SchemaCreateEntity createEntity(String tenantId, String identify) {
		SchemaCreateEntity param = new SchemaCreateEntity();
		param.setTenantId(tenantId);
		param.setIdentify(identify);
		return param;
	}

	private static int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	private static int schemaCount() {
		return count("SELECT COUNT(*) FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?", SCHEMA);
	}

	private static void useTableMode() {
		System.setProperty("db.tenant.schema.type", "table");
	}

	@Test
	void createTenantInDsModeMakesSchemaThenRunsDdlAndDml() {
		List<SchemaResultEntity> result = operator.createTenant(createEntity("it-a", "It-T1"));

		assertEquals(1, result.size());
		assertEquals(SCHEMA, result.get(0).getSchema());
		assertEquals("dataSource", result.get(0).getDsAlias());
		assertEquals(1, count("SELECT COUNT(*) FROM " + SCHEMA + ".T_TENANT_DEMO WHERE NAME_ = 'default'"));
	}

	@Test
	void createTenantInTableModeInsertsTenantRowsWithoutSchema() {
		useTableMode();
		List<SchemaResultEntity> result = operator.createTenant(createEntity("it-a", "It-T1"));

		// Table mode yields an empty schema name and no database; rows go to the host's shared
		// table, tagged with the tenant id.
		assertEquals("", result.get(0).getSchema());
		assertEquals(0, schemaCount());
		assertEquals(1, count("SELECT COUNT(*) FROM T_TENANT_DEMO WHERE TENANT_ID_ = 'it-a'"));
	}

	@Test
	void incrementRunsOnlyNamedFilesWhateverTheirCaseAndNothingInTableMode() {
		// The schema is made by hand, so increment runs on an existing space without createTenant.
		jdbc.execute("CREATE DATABASE " + SCHEMA);
		IncrementCreateEntity param = new IncrementCreateEntity();
		param.setTenantId("it-a");
		param.setDsAlias("dataSource");
		param.setSchemaName(SCHEMA);
		param.setDdls(List.of("1_ddl_DEMO.SQL"));
		// Only the named ddl runs: afterwards the table exists with no rows, and the result list
		// is empty.
		assertTrue(operator.increment(param).isEmpty());
		assertEquals(0, count("SELECT COUNT(*) FROM " + SCHEMA + ".T_TENANT_DEMO"));

		param.setDdls(null);
		// One named file exists and one does not; only the first adds a row, and no error follows.
		param.setDmls(List.of("1_dml_demo.sql", "2_DML_missing.sql"));
		operator.increment(param);
		assertEquals(1, count("SELECT COUNT(*) FROM " + SCHEMA + ".T_TENANT_DEMO"));

		useTableMode();
		// In table mode the same call returns nothing and leaves the schema's row count at one.
		assertTrue(operator.increment(param).isEmpty());
		assertEquals(1, count("SELECT COUNT(*) FROM " + SCHEMA + ".T_TENANT_DEMO"));
	}

	@Test
	void dropTenantInDsModeDropsTheSchema() {
		List<SchemaResultEntity> result = operator.createTenant(createEntity("it-a", "It-T1"));
		assertEquals(1, schemaCount());

		operator.dropTenant(result);
		assertEquals(0, schemaCount());
	}

	@Test
	void dropTenantInTableModeDeletesOnlyThatTenantsRows() {
		useTableMode();
		operator.createTenant(createEntity("it-a", "a"));
		operator.createTenant(createEntity("it-b", "b"));

		// Built by hand with table mode and an empty schema, matching what a table-mode create
		// reports.
		operator.dropTenant(List.of(new SchemaResultEntity("it-a", "bpm", "table", "dataSource", "", null)));
		assertEquals(0, count("SELECT COUNT(*) FROM T_TENANT_DEMO WHERE TENANT_ID_ = 'it-a'"));
		assertEquals(1, count("SELECT COUNT(*) FROM T_TENANT_DEMO WHERE TENANT_ID_ = 'it-b'"));
	}

	@Test
	void failedCreateDropsTheSchemaAndRethrowsTheDatabaseError() {
		jdbc.execute("CREATE DATABASE " + SCHEMA);
		// A table lacking the expected columns makes the create's dml fail with an Unknown column
		// error.
		jdbc.execute("CREATE TABLE " + SCHEMA + ".T_TENANT_DEMO (X INT)");

		TenantException e = assertThrows(TenantException.class, () -> operator.createTenant(createEntity("it-a", "It-T1")));
		assertTrue(e.getMessage().contains("Unknown column"), e.getMessage());
		assertEquals(0, schemaCount());
	}

	@Test
	void providerFileMissingThrowsAndEmptyMakesNothing() {
		// Overriding the db type points the operator at a script folder with no provider file.
		TenantException e = assertThrows(TenantException.class, () -> operatorOf("none").createTenant(createEntity("it-a", "It-T1")));
		assertEquals("Don't have file 'tenant/schema/sql/none/provider'", e.getMessage());

		assertTrue(operatorOf("empty").createTenant(createEntity("it-a", "It-T1")).isEmpty());
	}

	@Test
	void failedDropCarriesTheStackTrace() {
		// An alias with no DataSource bean makes the drop fail; the wrapped message must include
		// stack frame lines.
		SchemaResultEntity entity = new SchemaResultEntity("it-a", "bpm", "ds", "noSuchAlias", SCHEMA, null);

		NotRequiredI18nException e = assertThrows(NotRequiredI18nException.class, () -> operator.dropTenant(List.of(entity)));
		assertTrue(e.getMessage().contains("\tat "), e.getMessage());
	}

	private static ITenantOperator operatorOf(String dbType) {
		// Anonymous subclass whose only change is the db type, which selects the script files that
		// are read.
		return new MySqlTenantOperator() {
			@Override
			public String getDbType() {
				return dbType;
			}
		};
	}
}
