package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.jdbc.DataSourceHandle;
import com.tellelio.core.util.SpringContextsUtil;

import org.springframework.jdbc.core.JdbcTemplate;

/** Stand-in for the IFP framework: an SJT action, run on the data source bean named by "dataSource". */
public abstract class AbstractJDBCAction extends AbstractAction {

	protected JdbcTemplate getJdbcTemplate(DataMap confMap) {
		return SpringContextsUtil.getBean(DataSourceHandle.class).getJdbcTemplate(confMap.getElementValue("dataSource"));
	}

	/** The configured SQL; "#key" reads it from the business data map. */
	protected String getSql(BlogicContext context, DataMap confMap, String key) {
		String sql = confMap.getElementValue(key);
		return sql.startsWith("#") ? context.getDataMap().getElementValue(sql.substring(1)) : sql;
	}
}
