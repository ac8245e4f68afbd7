/*
 * Runs the inherited SJTQueryMultAction logic inside a CAT "SQL" transaction named "QueryMult". It
 * logs the method, the dataSource and the querySql config values first, and records success or the
 * thrown exception as the status.
 */
package com.tellelio.monitor.action.jdbc;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.SJTQueryMultAction;

public class CatSJTQueryMultAction extends SJTQueryMultAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		Transaction t = Cat.getProducer().newTransaction("SQL", "QueryMult");
		try {
			Cat.logEvent("SQL.Method", "QueryMult");
			Cat.logEvent("SQL.Database", confMap.getElementValue("dataSource"));
			// Logged before super.execute, so the query text is present even when the query fails.
			Cat.logEvent("SQL.QuerySql", confMap.getElementValue("querySql"));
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
