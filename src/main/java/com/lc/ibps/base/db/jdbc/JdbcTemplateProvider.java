/*
 * Builds JdbcTemplates over the DataSource beans that Spring injects as a map keyed by bean name.
 */
package com.lc.ibps.base.db.jdbc;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 按别名提供JdbcTemplate，别名为应用注册DataSource的bean名称
 */
@Component
public class JdbcTemplateProvider {
	private Map<String, DataSource> dataSources;

	public JdbcTemplateProvider(Map<String, DataSource> dataSources) {
		this.dataSources = dataSources;
	}

	public JdbcTemplate getJdbcTemplate(String dsAlias) {
		// Makes a new template on each call; an alias with no bean passes a null DataSource, which
		// the JdbcTemplate constructor rejects.
		return new JdbcTemplate(dataSources.get(dsAlias));
	}
}
