package com.tellelio.core.jdbc;

import com.tellelio.core.util.SpringContextsUtil;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: a JdbcTemplate on the data source bean of that name. */
@Component
public class DataSourceHandle {
	public JdbcTemplate getJdbcTemplate(String dataSourceName) {
		return new JdbcTemplate((DataSource) SpringContextsUtil.getBean(dataSourceName));
	}
}
