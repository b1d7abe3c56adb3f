/*
 * Lists the tables and columns of the connection's current database. It queries
 * information_schema.COLUMNS once and groups the rows by table name into Table models.
 */
package com.lc.ibps.base.db.table.base;

import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 读取数据源当前库的表及其列（information_schema）
 */
public class BaseTableMeta {
	/**
	 * DATABASE() is the default database of the connection that runs the query; the name is bound
	 * twice, so a null name matches every table.
	 */
	private static final String SQL_COLUMNS = "SELECT TABLE_NAME, COLUMN_NAME FROM information_schema.COLUMNS"
			+ " WHERE TABLE_SCHEMA = DATABASE() AND (? IS NULL OR TABLE_NAME = ?) ORDER BY TABLE_NAME, ORDINAL_POSITION";

	private JdbcTemplate jdbcTemplate;

	public BaseTableMeta(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * @param name
	 *            表名，为null时返回所有表
	 */
	public List<Table> getTableModelByName(String name) {
		// Rows arrive ordered by table, then column position, and this map's insertion order keeps
		// that order. For example, rows (A,ID), (A,NAME), (B,ID) give A[ID,NAME] then B[ID], and
		// no rows give an empty list.
		Map<String, Table> tables = new LinkedHashMap<>();
		jdbcTemplate.query(SQL_COLUMNS, rs -> {
			Table table = tables.computeIfAbsent(rs.getString(1), tableName -> {
				Table newTable = new Table();
				newTable.setName(tableName);
				newTable.setColumnList(new ArrayList<>());
				return newTable;
			});
			Column column = new Column();
			column.setName(rs.getString(2));
			table.getColumnList().add(column);
		}, name, name);
		return new ArrayList<>(tables.values());
	}
}
