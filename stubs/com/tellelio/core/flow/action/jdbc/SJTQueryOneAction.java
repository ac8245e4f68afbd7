package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

/** Stand-in for the IFP framework: runs "querySql" for one row and puts its columns into the data map. */
public class SJTQueryOneAction extends AbstractJDBCAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		context.getDataMap().putAll(getJdbcTemplate(confMap).queryForMap(getSql(context, confMap, "querySql")));
		return 1;
	}
}
