package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.util.StringUtil;

/** Stand-in for the IFP framework: runs the SELECT built from queryFields, queryTables, queryCondition and queryOrder. */
public class SJTQueryMultPageAction extends SJTQueryMultAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		String sql = "SELECT " + confMap.getElementValue("queryFields") + " FROM " + confMap.getElementValue("queryTables");
		if (StringUtil.hasText(confMap.get("queryCondition")))
			sql += " WHERE " + confMap.getElementValue("queryCondition");
		if (StringUtil.hasText(confMap.get("queryOrder")))
			sql += " ORDER BY " + confMap.getElementValue("queryOrder");
		return putRows(context, getJdbcTemplate(confMap).queryForList(sql));
	}
}
