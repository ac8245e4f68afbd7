/*
 * Runs the inherited SJTQueryOneAction logic inside a CAT "SQL" transaction named "QueryOne". It
 * logs the method, the dataSource and the querySql values first, and records success or the thrown
 * exception as the status.
 */
package com.tellelio.monitor.action.jdbc;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.SJTQueryOneAction;

public class CatSJTQueryOneAction extends SJTQueryOneAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		Transaction t = Cat.getProducer().newTransaction("SQL", "QueryOne");
		try {
			Cat.logEvent("SQL.Method", "QueryOne");
			Cat.logEvent("SQL.Database", confMap.getElementValue("dataSource"));
			// The event type here is "SQL.QueryOne", not "SQL.QuerySql", so CAT groups these
			// statements apart from the multi-row queries.
			Cat.logEvent("SQL.QueryOne", confMap.getElementValue("querySql"));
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
