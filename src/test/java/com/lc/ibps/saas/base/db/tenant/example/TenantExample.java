/*
 * Command-line host for trying tenant jobs against a MariaDB database. start builds a Spring
 * context around one DataSource. main then reads a job name and its arguments, fills the matching
 * parameter entity and prints what the operator returns. The tests reuse start as their fixture,
 * so both share its setup.
 */
package com.lc.ibps.saas.base.db.tenant.example;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.saas.base.db.tenant.entity.SchemaResultEntity;
import com.lc.ibps.saas.base.db.tenant.operator.ITenantOperator;
import com.lc.ibps.saas.base.db.tenant.operator.strategy.DataSourceSelectorStrategyFactory;
import com.lc.ibps.saas.base.db.tenant.thread.jd.entity.IncrementCreateEntity;
import com.lc.ibps.saas.base.db.tenant.thread.jd.entity.SchemaCreateEntity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * <pre>
 * Example host: a Spring context with one MariaDB DataSource under the alias "dataSource".
 *   create    tenantId identify [dsAlias]
 *   increment tenantId schema ddl1,ddl2 dml1,dml2
 *   drop      tenantId schema
 * Settings (system properties): jdbc.url, jdbc.username, jdbc.password, db.tenant.schema.type, ...
 * </pre>
 */
public class TenantExample {

	/**
	 * Starts the host context. The tables shared by table mode live in the host's own database, so
	 * they are made there once from the ddl scripts.
	 */
	public static AnnotationConfigApplicationContext start() throws IOException {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// The environment exists before refresh and already includes system properties, so
		// -Djdbc.url and the other settings can be read here.
		Environment env = context.getEnvironment();
		DataSource dataSource = new DriverManagerDataSource(env.getProperty("jdbc.url", "jdbc:mariadb://localhost:3306/test"),
				env.getProperty("jdbc.username", "root"), env.getProperty("jdbc.password", ""));
		// The bean name dataSource is the key JdbcTemplateProvider finds it under, and the alias
		// the default selector strategy returns.
		context.registerBean("dataSource", DataSource.class, () -> dataSource);
		// Scanning before refresh registers the components in com.lc.ibps, including AppUtil,
		// which must receive the context before any static lookup.
		context.scan("com.lc.ibps");
		context.refresh();
		// Runs on every start with the populator's default stop-on-error setting, so any statement
		// that fails, for example on a table that already exists, aborts start.
		new ResourceDatabasePopulator(new PathMatchingResourcePatternResolver().getResources("tenant/schema/sql/mysql/ddl/*")).execute(dataSource);
		return context;
	}

	public static void main(String[] args) throws IOException {
		try (AnnotationConfigApplicationContext context = start()) {
			ITenantOperator operator = context.getBean(ITenantOperator.class);
			// The alias is worked out once up front; increment and drop use it, while create
			// passes only an explicitly given alias.
			String dsAlias = DataSourceSelectorStrategyFactory.load().calcDsAlias(TenantUtil.getProviderId());
			switch (args[0]) {
			case "create":
				SchemaCreateEntity create = new SchemaCreateEntity();
				create.setTenantId(args[1]);
				create.setIdentify(args[2]);
				create.setDsAlias(args.length > 3 ? args[3] : null);
				print(operator.createTenant(create));
				break;
			case "increment":
				IncrementCreateEntity increment = new IncrementCreateEntity();
				increment.setTenantId(args[1]);
				increment.setProviderId(TenantUtil.getProviderId());
				increment.setDsAlias(dsAlias);
				increment.setSchemaName(args[2]);
				// A comma list such as a.sql,b.sql becomes [a.sql, b.sql]; both lists must be
				// present as args[3] and args[4].
				increment.setDdls(Arrays.asList(args[3].split(",")));
				increment.setDmls(Arrays.asList(args[4].split(",")));
				print(operator.increment(increment));
				break;
			case "drop":
				// The schema type comes from the same setting the tests switch for table mode, not
				// from any earlier create result.
				String schemaType = AppUtil.getProperty("db.tenant.schema.type", "ds");
				operator.dropTenant(List.of(new SchemaResultEntity(args[1], TenantUtil.getProviderId(), schemaType, dsAlias, args[2], null)));
				System.out.println(StringUtil.build("dropped tenant ", args[1], " (", schemaType, ")"));
				break;
			default:
				throw new IllegalArgumentException(StringUtil.build("Unknown job: ", args[0]));
			}
		}
	}

	private static void print(List<SchemaResultEntity> result) {
		// Prints the count first, then one line per space with its tenant, alias and schema.
		System.out.println(StringUtil.build(result.size(), " result(s)"));
		for (SchemaResultEntity entity : result) {
			System.out.println(StringUtil.build("tenant=", entity.getTenantId(), " dsAlias=", entity.getDsAlias(), " schema=", entity.getSchema()));
		}
	}
}
