package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

/** Stand-in for the IFP framework: runs "execSql" and returns the count of rows it changed. */
public class SJTExecuteOneAction extends AbstractJDBCAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		return getJdbcTemplate(confMap).update(getSql(context, confMap, "execSql"));
	}
}
