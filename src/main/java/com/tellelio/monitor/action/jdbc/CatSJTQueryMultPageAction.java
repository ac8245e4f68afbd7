/*
 * Runs the inherited SJTQueryMultPageAction logic inside a CAT "SQL" transaction named
 * "QueryMultPage". It logs the method and the dataSource first, and records success or the thrown
 * exception as the status.
 */
package com.tellelio.monitor.action.jdbc;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.SJTQueryMultPageAction;

public class CatSJTQueryMultPageAction extends SJTQueryMultPageAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		Transaction t = Cat.getProducer().newTransaction("SQL", "QueryMultPage");
		try {
			Cat.logEvent("SQL.Method", "QueryMultPage");
			Cat.logEvent("SQL.Database", confMap.getElementValue("dataSource"));
			// This action logs queryTables where the sibling SQL actions log a statement, so its
			// events identify the paged query by its tables.
			Cat.logEvent("SQL.QueryTables", confMap.getElementValue("queryTables"));
			int result = super.execute(context, confMap);
			t.setStatus(Message.SUCCESS);
			return result;
		} catch (BaseException e) {
			Cat.getProducer().logError(e);
			t.setStatus(e);
			throw e;
		} catch (Exception e) {
			Cat.getProducer().logError(e);
			t.setStatus(e);
			throw new BaseException(e);
		} finally {
			t.complete();
		}
	}
}
