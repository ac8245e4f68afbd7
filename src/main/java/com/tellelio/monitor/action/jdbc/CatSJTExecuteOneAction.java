/*
 * Runs the inherited SJTExecuteOneAction logic inside a CAT "SQL" transaction named "EXECUTE". It
 * first logs events for the method, the dataSource config value and the execSql text, so each
 * timing carries its database and statement.
 */
package com.tellelio.monitor.action.jdbc;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.SJTExecuteOneAction;

public class CatSJTExecuteOneAction extends SJTExecuteOneAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		Transaction t = Cat.getProducer().newTransaction("SQL", "EXECUTE");
		try {
			// These events are logged before super.execute, so they are recorded even when the
			// statement throws.
			Cat.logEvent("SQL.Method", "EXECUTE");
			Cat.logEvent("SQL.Database", confMap.getElementValue("dataSource"));
			Cat.logEvent("SQL.ExecSql", confMap.getElementValue("execSql"));
			int result = super.execute(context, confMap);
			// Message.SUCCESS marks success. A failure sets the exception as status instead, and
			// finally completes the transaction on every path.
			t.setStatus(Message.SUCCESS);
			return result;
		} catch (BaseException e) {
			Cat.getProducer().logError(e);
			t.setStatus(e);
			throw e;
		} catch (Exception e) {
			Cat.getProducer().logError(e);
			t.setStatus(e);
			// Other exceptions are wrapped in BaseException to fit the method's throws clause.
			throw new BaseException(e);
		} finally {
			t.complete();
		}
	}
}
