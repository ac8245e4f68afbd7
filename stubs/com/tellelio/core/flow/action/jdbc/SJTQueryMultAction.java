package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

import java.util.List;
import java.util.Map;

/** Stand-in for the IFP framework: runs "querySql", puts the rows under "resultList" and returns their count. */
public class SJTQueryMultAction extends AbstractJDBCAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		return putRows(context, getJdbcTemplate(confMap).queryForList(getSql(context, confMap, "querySql")));
	}

	protected int putRows(BlogicContext context, List<Map<String, Object>> rows) {
		context.getDataMap().put("resultList", rows);
		return rows.size();
	}
}
