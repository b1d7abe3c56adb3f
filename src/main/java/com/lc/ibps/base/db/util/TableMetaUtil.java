/*
 * Builds a BaseTableMeta over the data source under the given alias, taking JdbcTemplateProvider
 * from the running context.
 */
package com.lc.ibps.base.db.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.table.base.BaseTableMeta;

/**
 * 表元数据工具
 */
public class TableMetaUtil {

	public static BaseTableMeta getTableMetaByDsAlias(String dsAlias) {
		return new BaseTableMeta(AppUtil.getBean(JdbcTemplateProvider.class).getJdbcTemplate(dsAlias));
	}
}
