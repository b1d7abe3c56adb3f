/*
 * Base class for creating, incrementally updating and dropping tenants on one database type, with
 * each subclass supplying the database-specific steps. Creation reads a per-type provider list
 * from the classpath and builds one SchemaResultEntity per provider. In "ds" mode it creates the
 * first entity's schema and runs its DDL then DML scripts; in "table" mode it runs the tdml
 * scripts with the tenant id. A failed creation may drop the tenant again. Scripts are classpath
 * resources opened as (file name, stream) pairs and run on a connection from the JdbcTemplate of
 * the entity's data source alias. The base versions of the subclass hooks throw TenantException.
 */
package com.lc.ibps.saas.base.db.tenant.operator;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.io.IoUtil;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.tenant.exception.TenantException;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.model.OperatorParamter;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;
import com.lc.ibps.base.resource.StringResource;
import com.lc.ibps.saas.base.db.tenant.entity.SchemaResultEntity;
import com.lc.ibps.saas.base.db.tenant.operator.strategy.DataSourceSelectorStrategyFactory;
import com.lc.ibps.saas.base.db.tenant.operator.strategy.IDataSourceSelectorStrategy;
import com.lc.ibps.saas.base.db.tenant.thread.jd.entity.IncrementCreateEntity;
import com.lc.ibps.saas.base.db.tenant.thread.jd.entity.SchemaCreateEntity;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.init.ScriptException;
import org.springframework.jdbc.datasource.init.ScriptStatementFailedException;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * 租户差异化DB操作接口实现基类
 */
public abstract class BaseTenantOperator extends BaseDbType implements ITenantOperator {
	private static Logger logger = LoggerFactory.getLogger(BaseTenantOperator.class);

	/**
	 * Each path template takes the database type from getDbType() as its single %s, so each type
	 * keeps its own ddl, dml and tdml folders plus its schema and provider files.
	 */
	protected static final String TENANT_SQL_ROOT = "tenant/schema/sql/%s";
	protected static final String TENANT_SQL_DDL_ROOT = TENANT_SQL_ROOT + "/ddl/*";
	protected static final String TENANT_SQL_DML_ROOT = TENANT_SQL_ROOT + "/dml/*";
	protected static final String TENANT_SQL_TDML_ROOT = TENANT_SQL_ROOT + "/tdml/*";

	protected static final String TENANT_SQL_SCHEMA_CREATE = TENANT_SQL_ROOT + "/schema.create.sql";
	protected static final String TENANT_SQL_SCHEMA_DROP = TENANT_SQL_ROOT + "/schema.drop.sql";

	protected static final String PROVIDER_FILE_NAME = TENANT_SQL_ROOT + "/provider";

	/**
	 * Schema name built from tenant prefix, tenant identify and tenant database value, e.g.
	 * "ibps_saas_dev", "t1", "p1" gives "ibps_saas_dev_t1_p1".
	 */
	protected static final String TENANT_NAME = "%s_%s_%s";

	protected static final String IGNORE_SQL = "3_DML_bpmn.sql";

	/**
	 * The table name and tenant id are inserted into the statement text as given, with the id
	 * inside single quotes.
	 */
	protected static final String DELETE_TENANT_DATA_SQL = "DELETE FROM %s WHERE TENANT_ID_='%s';";
	protected static final String DELETE_TENANT_ID = "TENANT_ID_";

	@Override
	public List<SchemaResultEntity> createTenant(SchemaCreateEntity param) {
		// Wraps createTenantInternal in a stop watch keyed by a fresh unique id; the finally block
		// stops and prints it on both success and failure.
		long tid = Thread.currentThread().getId();
		if (logger.isDebugEnabled()) {
			logger.debug("== BaseTenantOperator create thread id: {}.", tid);
		}
		String step = StringUtil.build("createTenant.", param.getTenantId());
		String stepId = UniqueIdUtil.getId();
		List<SchemaResultEntity> result = null;
		try {
			StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, stepId);
			if (logger.isInfoEnabled()) {
				logger.info("Database type {} create tenant of {} starting!", this.getDbType(), param.getTenantId());
			}
			result = this.createTenantInternal(param);
			if (logger.isInfoEnabled()) {
				logger.info("Database type {} create tenant of {} finished!", this.getDbType(), param.getTenantId());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			StopWatchUtil.stopAndPrintLocal(stepId, step);
		}
		return result;
	}

	/**
	 * <pre>
	 * 创建租户
	 * ds模式：创建租户SCHEMA，再执行ddl、dml初始化SQL脚本
	 * table模式：执行tdml租户数据初始化SQL脚本
	 * 执行失败时按配置自动删除租户后抛出异常
	 * </pre>
	 *
	 * @param param
	 *            租户基本信息对象
	 */
	protected List<SchemaResultEntity> createTenantInternal(SchemaCreateEntity param) {
		// 1、获取租户数据库信息
		Map<String, String> tenantDatabases = listTenantDatabases();
		// Reached only when the provider file exists but yields no lines; a missing file throws in
		// listTenantDatabases instead. Nothing is created and an empty list is returned.
		if (BeanUtils.isEmpty(tenantDatabases)) {
			if (logger.isWarnEnabled()) {
				logger.warn("Database type {} hasn't tenant of {} sql!", this.getDbType(), param.getTenantId());
			}
			return new ArrayList<>();
		}
		// 2、根据租户模式来创建租户
		// 获取schema 类型，租户前缀
		String tenantPrefix = AppUtil.getProperty("db.tenant.prefix", "ibps_saas");
		String active = AppUtil.getProfilesActive();
		tenantPrefix = StringUtil.build(tenantPrefix, "_", active);
		tenantPrefix = tenantPrefix.replaceAll("-", "_");
		if (logger.isDebugEnabled()) {
			logger.debug("tenantPrefix => {}", tenantPrefix);
		}
		// Schema types other than "ds" and "table" still get their entities built and returned,
		// but nothing is created or executed for them.
		String schemaType = AppUtil.getProperty("db.tenant.schema.type", "ds");
		// Only result.get(0) is created and scripted below, while the whole list is passed to
		// dropTenant on failure.
		List<SchemaResultEntity> result = createTenantSchema(schemaType, param, tenantPrefix, tenantDatabases);
		if ("ds".equalsIgnoreCase(schemaType)) {
			try {
				if (logger.isInfoEnabled()) {
					logger.info("Database type {} create tenant<{}> space of {} starting!", this.getDbType(), result.get(0).getTenantId(), result.get(0).getSchema());
				}
				// The schema must exist before executeSqlScript runs the DDL and DML scripts
				// against it.
				this.createTenantInternal0(result.get(0));
				if (logger.isInfoEnabled()) {
					logger.info("Database type {} create tenant<{}> space of {} finished!", this.getDbType(), result.get(0).getTenantId(), result.get(0).getSchema());
				}

				if (logger.isInfoEnabled()) {
					logger.info("Database type {} execute tenant<{}> sql of {} starting!", this.getDbType(), result.get(0).getTenantId(), result.get(0).getSchema());
				}
				this.executeSqlScript(this.getDbType(), result.get(0));
				if (logger.isInfoEnabled()) {
					logger.info("Database type {} execute tenant<{}> sql of {} finished!", this.getDbType(), result.get(0).getTenantId(), result.get(0).getSchema());
				}
			} catch (Exception e) {
				try {
					// 租户创建异常，按配置自动删除
					boolean autoDelete = AppUtil.getProperty("db.tenant.schema.auto-delete", Boolean.class, true);
					if (autoDelete) {
						this.dropTenant(result);
					}
				} catch (Exception e1) {
				}

				// 回滚后直接抛出原异常
				throw e;
			}
		} else if ("table".equalsIgnoreCase(schemaType)) {
			try {
				if (logger.isInfoEnabled()) {
					logger.info("Database type {} execute tenant<{}> sql of {} starting!", this.getDbType(), result.get(0).getTenantId(), result.get(0).getSchema());
				}
				// Table mode creates no schema; it only inserts the tenant's rows using the tdml
				// scripts.
				this.executeDmlSqlScript(this.getDbType(), result.get(0));
				if (logger.isInfoEnabled()) {
					logger.info("Database type {} execute tenant<{}> sql of {} finished!", this.getDbType(), result.get(0).getTenantId(), result.get(0).getSchema());
				}
			} catch (Exception e) {
				try {
					// 租户创建异常，按配置自动删除
					boolean autoDelete = AppUtil.getProperty("db.tenant.schema.auto-delete", Boolean.class, true);
					if (autoDelete) {
						this.dropTenant(result);
					}
				} catch (Exception e1) {
				}

				// 回滚后直接抛出原异常
				throw e;
			}
		}
		return result;
	}

	/**
	 * 创建租户SCHEMA，由createTenantInternal1完成实际创建。
	 *
	 * @param resultEntity
	 */
	protected void createTenantInternal0(SchemaResultEntity resultEntity) {
		// TODO schemaName是否要增加规则
		String schemaName = resultEntity.getSchema();
		if (logger.isDebugEnabled()) {
			logger.debug("schemaName => {}", schemaName);
		}
		this.createTenantInternal1(resultEntity.getDsAlias(), schemaName);
	}

	/**
	 * Builds one entity per provider entry without touching the database. The selector strategy is
	 * loaded once and consulted only when the request gives no data source alias, so a given alias
	 * applies to every provider.
	 */
	protected List<SchemaResultEntity> createTenantSchema(String schemaType, SchemaCreateEntity param, String tenantPrefix, Map<String, String> tenantDatabases) {
		List<SchemaResultEntity> result = new ArrayList<>();
		IDataSourceSelectorStrategy dataSourceSelectorStrategy = DataSourceSelectorStrategyFactory.load();
		for (Map.Entry<String, String> tenantDatabaseEntry : tenantDatabases.entrySet()) {
			// providerIds 所有需要创建库SCHEMA的集合
			String providerId = tenantDatabaseEntry.getKey();
			// dsAlias不为空时以该数据源进行租户SCHEMA创建，否则按策略选择数据源。
			String dsAlias = param.getDsAlias();
			if (StringUtil.isBlank(dsAlias)) {
				dsAlias = dataSourceSelectorStrategy.calcDsAlias(providerId);
			}
			String tenantDatabase = tenantDatabaseEntry.getValue();
			String schemaName = "";
			if ("ds".equalsIgnoreCase(schemaType)) {
				// In "ds" mode the name comes from TENANT_NAME with hyphens turned into
				// underscores; in "table" mode it stays empty.
				schemaName = String.format(TENANT_NAME, tenantPrefix, param.getIdentify(), tenantDatabase);
				schemaName = schemaName.replaceAll("-", "_");
			}

			// 转成小写
			schemaName = schemaName.toLowerCase();
			result.add(new SchemaResultEntity(param.getTenantId(), providerId, schemaType, dsAlias, schemaName, param.getOperatorParamters()));
		}
		return result;
	}

	/**
	 * 创建租户SCHEMA，子类实现。
	 *
	 * @param dsAlias
	 * @param schemaName
	 * @param operatorParamters
	 */
	protected void createTenantInternal1(String dsAlias, String schemaName, OperatorParamter... operatorParamters) {
		// Hook that must be overridden to issue the database-specific schema creation; the base
		// version refuses.
		throw new TenantException("No supported!");
	}

	/**
	 * 租户SCHEMA库创建完成，初始化租户处理方法
	 */
	protected void executeSqlScript(String dbType, SchemaResultEntity entity) {
		List<Pair<String, InputStream>> databaseFiles = null;
		String dsAlias = entity.getDsAlias();
		String schemaName = entity.getSchema();
		OperatorParamter[] operatorParamters = entity.getOperatorParamters();

		// ddl
		if (logger.isInfoEnabled()) {
			logger.info("Database type {} execute tenant<{}> of {} ddl sql starting!", this.getDbType(), entity.getTenantId(), entity.getSchema());
		}
		// Each listed pair holds an already-open stream, consumed by the per-file executeSqlScript
		// overload.
		databaseFiles = listTenantDatabaseSqlFiles(TENANT_SQL_DDL_ROOT, dbType);
		for (Pair<String, InputStream> databaseFile : databaseFiles) {
			executeSqlScript(databaseFile, dsAlias, schemaName, operatorParamters);
		}
		if (logger.isInfoEnabled()) {
			logger.info("Database type {} execute tenant<{}> of {} ddl sql finished!", this.getDbType(), entity.getTenantId(), entity.getSchema());
		}

		// dml
		if (logger.isInfoEnabled()) {
			logger.info("Database type {} execute tenant<{}> of {} dml sql starting!", this.getDbType(), entity.getTenantId(), entity.getSchema());
		}
		databaseFiles = listTenantDatabaseSqlFiles(TENANT_SQL_DML_ROOT, dbType);
		for (Pair<String, InputStream> databaseFile : databaseFiles) {
			executeSqlScript(databaseFile, dsAlias, schemaName, operatorParamters);
		}
		if (logger.isInfoEnabled()) {
			logger.info("Database type {} execute tenant<{}> of {} dml sql finished!", this.getDbType(), entity.getTenantId(), entity.getSchema());
		}
	}

	/**
	 * table模式下，初始化租户数据处理方法
	 */
	protected void executeDmlSqlScript(String dbType, SchemaResultEntity entity) {
		List<Pair<String, InputStream>> databaseFiles = null;
		String dsAlias = entity.getDsAlias();
		OperatorParamter[] operatorParamters = entity.getOperatorParamters();

		// dml
		if (logger.isInfoEnabled()) {
			logger.info("Database type {} execute tenant<{}> of {} dml sql starting!", this.getDbType(), entity.getTenantId(), entity.getSchema());
		}
		databaseFiles = listTenantDatabaseSqlFiles(TENANT_SQL_TDML_ROOT, dbType);
		for (Pair<String, InputStream> databaseFile : databaseFiles) {
			// 跳过bpm sql文件
			if (databaseFile.getFirst().equalsIgnoreCase(IGNORE_SQL)) {
				IoUtil.close(databaseFile.getSecond());
				continue;
			}
			executeDmlSqlScript(entity.getTenantId(), databaseFile, dsAlias, operatorParamters);
		}
		if (logger.isInfoEnabled()) {
			logger.info("Database type {} execute tenant<{}> of {} dml sql finished!", this.getDbType(), entity.getTenantId(), entity.getSchema());
		}
	}

	@Override
	public List<SchemaResultEntity> increment(IncrementCreateEntity param) {
		return this.incrementTenantInternal(param);
	}

	/**
	 * The hook is called first, and its base version throws, so incremental updates work only
	 * where a subclass overrides it. Only "ds" mode runs scripts, and the method always returns an
	 * empty list.
	 */
	protected List<SchemaResultEntity> incrementTenantInternal(IncrementCreateEntity param) {
		// 触发子类即Database下所用dbType实现类，执行前置切面逻辑
		this.incrementTenantInternal0();

		// 获取schema类型
		String schemaType = AppUtil.getProperty("db.tenant.schema.type", "ds");
		if ("ds".equalsIgnoreCase(schemaType)) {
			try {
				if (logger.isInfoEnabled()) {
					logger.info("Database type {} execute tenant<{}> sql of {} to {} starting!", this.getDbType(), param.getTenantId(), param.getProviderId(), param.getSchemaName());
				}
				this.executeSqlScript(this.getDbType(), param);
				if (logger.isInfoEnabled()) {
					logger.info("Database type {} execute tenant<{}> sql of {} to {} finished!", this.getDbType(), param.getTenantId(), param.getProviderId(), param.getSchemaName());
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return Lists.newArrayList();
	}

	/**
	 * 租户增量处理方法
	 */
	protected void executeSqlScript(String dbType, IncrementCreateEntity param) {
		List<Pair<String, InputStream>> databaseFiles = null;
		String dsAlias = param.getDsAlias();
		String schemaName = param.getSchemaName();
		OperatorParamter[] operatorParamters = param.getOperatorParamters();

		List<String> ddls = param.getDdls();
		// Case-insensitive ordering makes requested names match resource names regardless of case,
		// e.g. "1_DDL_A.SQL" selects "1_ddl_a.sql"; duplicate requested names collapse into one.
		Set<String> caseSet = Sets.newTreeSet(String.CASE_INSENSITIVE_ORDER);
		// ddl
		if (BeanUtils.isNotEmpty(ddls)) {
			caseSet.clear();
			caseSet.addAll(ddls);
			if (logger.isInfoEnabled()) {
				logger.info("Database type {} execute tenant<{}> of {} to {} ddl sql starting!", this.getDbType(), param.getTenantId(), param.getProviderId(), schemaName);
			}
			databaseFiles = listTenantDatabaseSqlFiles(TENANT_SQL_DDL_ROOT, dbType);
			for (Pair<String, InputStream> databaseFile : databaseFiles) {
				String fileName = databaseFile.getFirst();
				if (caseSet.contains(fileName)) {
					executeSqlScript(databaseFile, dsAlias, schemaName, operatorParamters);
				} else {
					// Every opened stream that is not executed is closed here, so unselected files
					// hold no open streams after the loop.
					IoUtil.close(databaseFile.getSecond());
				}
			}
			if (logger.isInfoEnabled()) {
				logger.info("Database type {} execute tenant<{}> of {} to {} ddl sql finished!", this.getDbType(), param.getTenantId(), param.getProviderId(), schemaName);
			}
		}

		List<String> dmls = param.getDmls();
		// dml
		if (BeanUtils.isNotEmpty(dmls)) {
			// The same set is reused for the DML phase, so it is cleared first to keep DDL names
			// from selecting DML files.
			caseSet.clear();
			caseSet.addAll(dmls);
			if (logger.isInfoEnabled()) {
				logger.info("Database type {} execute tenant<{}> of {} to {} dml sql starting!", this.getDbType(), param.getTenantId(), param.getProviderId(), schemaName);
			}
			databaseFiles = listTenantDatabaseSqlFiles(TENANT_SQL_DML_ROOT, dbType);
			for (Pair<String, InputStream> databaseFile : databaseFiles) {
				String fileName = databaseFile.getFirst();
				if (caseSet.contains(fileName)) {
					executeSqlScript(databaseFile, dsAlias, schemaName, operatorParamters);
				} else {
					IoUtil.close(databaseFile.getSecond());
				}
			}
			if (logger.isInfoEnabled()) {
				logger.info("Database type {} execute tenant<{}> of {} to {} dml sql finished!", this.getDbType(), param.getTenantId(), param.getProviderId(), schemaName);
			}
		}
	}

	/**
	 * Pre-increment hook for subclasses; the base version throws, which makes increment fail
	 * unless overridden.
	 */
	protected void incrementTenantInternal0() {
		throw new TenantException("No supported!");
	}

	@Override
	public void dropTenant(List<SchemaResultEntity> param) {
		long tid = Thread.currentThread().getId();
		if (logger.isDebugEnabled()) {
			logger.debug("== BaseTenantOperator drop thread id: {}.", tid);
		}
		for (SchemaResultEntity entity : param) {
			if (logger.isInfoEnabled()) {
				logger.info("Database type {} drop tenant<{}> of {} starting!", this.getDbType(), entity.getTenantId(), entity.getSchema());
			}
			this.dropTenantInternal(entity);
			if (logger.isInfoEnabled()) {
				logger.info("Database type {} drop tenant<{}> of {} finished!", this.getDbType(), entity.getTenantId(), entity.getSchema());
			}
		}
	}

	/**
	 * Dispatches on the current schema type setting, not on the type stored in the entity; any
	 * type other than "ds" or "table" drops nothing.
	 */
	protected void dropTenantInternal(SchemaResultEntity entity) {
		// 获取schema类型
		String schemaType = AppUtil.getProperty("db.tenant.schema.type", "ds");
		if ("ds".equalsIgnoreCase(schemaType)) {
			this.dropTenantInternal0(entity);
		} else if ("table".equalsIgnoreCase(schemaType)) {
			this.dropTenantDataInternal0(entity);
		}
	}

	/**
	 * Table-mode drop: for each table returned by getTableModelByName(null) that has a TENANT_ID_
	 * column (case-insensitive), one DELETE for this tenant is added. The break keeps it to one
	 * statement per table. Any failure is turned into a stack-trace message and rethrown with the
	 * tenant-drop error code.
	 */
	protected void dropTenantDataInternal0(SchemaResultEntity entity) {
		StringBuilder errorBuilder = new StringBuilder();
		try {
			BaseTableMeta baseTableMeta = TableMetaUtil.getTableMetaByDsAlias(entity.getDsAlias());
			List<Table> tables = baseTableMeta.getTableModelByName(null);
			StringJoiner sqlJoiner = new StringJoiner("\n");
			for (Table table : tables) {
				List<Column> columns = table.getColumnList();
				for (Column column : columns) {
					if (DELETE_TENANT_ID.equalsIgnoreCase(column.getName())) {
						// For table "T_A" and tenant "t1" this adds "DELETE FROM T_A WHERE
						// TENANT_ID_='t1';" as one line of the script.
						sqlJoiner.add(String.format(DELETE_TENANT_DATA_SQL, table.getName(), entity.getTenantId()));
						break;
					}
				}
			}
			// When no table has the tenant column the script would be empty, so nothing is
			// executed.
			if (sqlJoiner.length() > 0) {
				executeDataSqlScript(sqlJoiner.toString(), entity.getDsAlias(), entity.getSchema(), entity.getOperatorParamters());
			}
		} catch (Exception e) {
			errorBuilder.append(ExceptionUtil.stacktraceToString(e)).append("\n");
		}
		if (errorBuilder.length() > 0) {
			throw new NotRequiredI18nException(StateEnum.ERROR_SAAS_TENANT_DROP_INTERNAL.getCode(), errorBuilder.toString());
		}
	}

	/**
	 * Runs in-memory SQL text as a script; ScriptUtils splits it on its default ";" separator,
	 * matching the statements built from DELETE_TENANT_DATA_SQL.
	 */
	protected void executeDataSqlScript(String sqls, String dsAlias, String schemaName, OperatorParamter... operatorParamters) {
		Connection connection = null;
		DataSource ds = null;
		JdbcTemplate jdbcTemplate = null;
		try {
			JdbcTemplateProvider provider = AppUtil.getBean(JdbcTemplateProvider.class);
			jdbcTemplate = provider.getJdbcTemplate(dsAlias);
			ds = jdbcTemplate.getDataSource();
			Resource resource = new StringResource(sqls);
			if (resource != null) {
				connection = ds.getConnection();
				ScriptUtils.executeSqlScript(connection, resource);
			}
		} catch (ScriptException | SQLException e) {
			// Prefers the cause's message, usually the driver's own error, and keeps the original
			// exception as the cause.
			String errorMessage = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
			throw new TenantException(errorMessage, e);
		} finally {
			// The connection is handed back through DataSourceUtils in finally, so it is returned
			// even when the script fails.
			DataSourceUtils.releaseConnection(connection, ds);
		}
	}

	/**
	 * Wraps the subclass schema drop so that any exception surfaces as a NotRequiredI18nException
	 * carrying the tenant-drop error code and the full stack trace text.
	 */
	protected void dropTenantInternal0(SchemaResultEntity entity) {
		StringBuilder errorBuilder = new StringBuilder();
		try {
			this.dropTenantInternal1(entity);
		} catch (Exception e) {
			errorBuilder.append(ExceptionUtil.stacktraceToString(e)).append("\n");
		}
		if (errorBuilder.length() > 0) {
			throw new NotRequiredI18nException(StateEnum.ERROR_SAAS_TENANT_DROP_INTERNAL.getCode(), errorBuilder.toString());
		}
	}

	/**
	 * Hook that must be overridden to remove the tenant's schema; the base version refuses.
	 */
	protected void dropTenantInternal1(SchemaResultEntity entity) {
		throw new TenantException("No supported!");
	}

	/**
	 * Reads the type's provider file as UTF-8, one provider id per line. Every id maps to the same
	 * TenantUtil.getProviderId() value, and duplicate lines collapse. Being a HashMap, the entry
	 * order, and so which entity becomes result.get(0), need not follow the file's line order.
	 */
	protected Map<String, String> listTenantDatabases() {
		Map<String, String> result = new HashMap<>();

		String providerFilePath = String.format(PROVIDER_FILE_NAME, this.getDbType());
		Pair<String, InputStream> providerFileStream = getFileStream(providerFilePath);
		// getFileStream returns null when the resource cannot be opened, so a missing provider
		// file stops tenant creation here with its path in the message.
		if (null == providerFileStream) {
			throw new TenantException(String.format("Don't have file '%s'", providerFilePath));
		}
		List<String> providers = Lists.newArrayList();
		IoUtil.readUtf8Lines(providerFileStream.getSecond(), providers);
		// The provider stream is fully read into the list and closed before the ids are used.
		IoUtil.close(providerFileStream.getSecond());

		for (String providerId : providers) {
			result.put(providerId, TenantUtil.getProviderId());
		}
		return result;
	}

	/**
	 * Fills the path template's %s with the database type and returns the matching files as open
	 * streams.
	 */
	protected List<Pair<String, InputStream>> listTenantDatabaseSqlFiles(String pathFormat, String dbType) {
		String databaseSqlFilePath = String.format(pathFormat, dbType);
		return getFileStreams(databaseSqlFilePath);
	}

	/**
	 * Opens a stream for every matched resource up front, so the caller owns them and must close
	 * each one it does not hand to an executor. If any open fails, the streams opened so far are
	 * closed before the TenantException is thrown.
	 */
	protected List<Pair<String, InputStream>> getFileStreams(String filePath) {
		List<Pair<String, InputStream>> files = Lists.newArrayList();
		ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Resource[] resources;
		try {
			resources = resolver.getResources(filePath);
			if (BeanUtils.isNotEmpty(resources)) {
				for (Resource resource : resources) {
					if (logger.isDebugEnabled()) {
						logger.debug("getFileStreams Resource -> {}", resource.getURL().getFile());
					}
					files.add(Pair.of(resource.getFilename(), resource.getInputStream()));
				}
			}
			return files;
		} catch (IOException e) {
			files.forEach(file -> IoUtil.close(file.getSecond()));
			logger.warn("{}", e.getMessage(), e);
			throw new TenantException(e.getMessage(), e);
		}
	}

	/**
	 * Returns null both when the resolved resource is empty and when opening it fails with an
	 * IOException, which is only logged as a warning.
	 */
	protected Pair<String, InputStream> getFileStream(String filePath) {
		ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Resource resource;
		try {
			resource = resolver.getResource(filePath);
			if (BeanUtils.isEmpty(resource)) {
				return null;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("getFileStream Resource -> {}", resource.getURL().getFile());
			}
			return Pair.of(resource.getFilename(), resource.getInputStream());
		} catch (IOException e) {
			logger.warn("{}", e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Asks the subclass to build the executable resource for this schema and parameters, then runs
	 * it on a connection from the alias's DataSource. A null resource means nothing is run.
	 */
	protected void executeSqlScript(Pair<String, InputStream> databaseFile, String dsAlias, String schemaName, OperatorParamter... operatorParamters) {
		Connection connection = null;
		DataSource ds = null;
		JdbcTemplate jdbcTemplate = null;
		try {
			JdbcTemplateProvider provider = AppUtil.getBean(JdbcTemplateProvider.class);
			jdbcTemplate = provider.getJdbcTemplate(dsAlias);
			ds = jdbcTemplate.getDataSource();
			Resource resource = createSqlResource(databaseFile, schemaName, operatorParamters);
			if (resource != null) {
				connection = ds.getConnection();
				ScriptUtils.executeSqlScript(connection, resource);
			}
		} catch (ScriptException | SQLException e) {
			String errMsg = String.format("执行SaaS SQL脚本[%s]发生错误", databaseFile.getFirst());
			// For a failed statement the message is the underlying database error; for other
			// script or connection failures it names the file.
			if (e instanceof ScriptStatementFailedException) {
				errMsg = e.getCause().getMessage();
			}
			throw new TenantException(errMsg, e);
		} finally {
			DataSourceUtils.releaseConnection(connection, ds);
		}
	}

	/**
	 * Like the schema overload, but the resource is built from the tenant id for table mode, and
	 * any failure is reported with the file name only.
	 */
	protected void executeDmlSqlScript(String tenantId, Pair<String, InputStream> databaseFile, String dsAlias, OperatorParamter... operatorParamters) {
		Connection connection = null;
		DataSource ds = null;
		JdbcTemplate jdbcTemplate = null;
		try {
			JdbcTemplateProvider provider = AppUtil.getBean(JdbcTemplateProvider.class);
			jdbcTemplate = provider.getJdbcTemplate(dsAlias);
			ds = jdbcTemplate.getDataSource();
			Resource resource = this.createDmlSqlResource(databaseFile, tenantId, operatorParamters);
			if (resource != null) {
				connection = ds.getConnection();
				ScriptUtils.executeSqlScript(connection, resource);
			}
		} catch (ScriptException | SQLException e) {
			throw new TenantException(String.format("执行SaaS SQL脚本[%s]发生错误", databaseFile.getFirst()), e);
		} finally {
			DataSourceUtils.releaseConnection(connection, ds);
		}
	}

	/**
	 * Subclasses build the runnable script here, typically adapting the file to the target schema;
	 * the base version refuses.
	 */
	protected Resource createSqlResource(Pair<String, InputStream> databaseFile, String schemaName, OperatorParamter... operatorParamters) {
		throw new TenantException("No supported!");
	}

	/**
	 * Subclass hook that turns a tdml file into a runnable script for the given tenant id; the
	 * base version refuses.
	 */
	protected Resource createDmlSqlResource(Pair<String, InputStream> databaseFile, String tenantId, OperatorParamter... operatorParamters) {
		throw new TenantException("No supported!");
	}

	/**
	 * Returns a new array one slot longer with a ("dbType", getDbType()) parameter appended. Two
	 * inputs give length 3 with the db type at index 2, and a null input gives a single-element
	 * array.
	 */
	protected OperatorParamter[] operatorParamters(OperatorParamter... operatorParamters) {
		OperatorParamter[] paramters = null;
		if (operatorParamters == null) {
			paramters = new OperatorParamter[1];
		} else {
			paramters = new OperatorParamter[operatorParamters.length + 1];
			System.arraycopy(operatorParamters, 0, paramters, 0, operatorParamters.length);
		}
		paramters[paramters.length - 1] = new OperatorParamter("dbType", getDbType());
		return paramters;
	}
}
