/*
 * Times the inherited Dubbo flow action in a CAT "DubboFlow" transaction named by the logicId
 * config value. The transaction's status records success or the thrown exception, and finally
 * completes it on every path.
 */
package com.tellelio.monitor.action.dubbo;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.rpc.DubboFlowAction;

public class CatDubboFlowAction extends DubboFlowAction {
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		Transaction t = Cat.getProducer().newTransaction("DubboFlow", confMap.getElementValue("logicId"));
		try {
			Cat.logEvent("DubboFlow", confMap.getElementValue("logicId"));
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
			// Any other exception is wrapped so callers only ever see BaseException. A
			// BaseException caught above is rethrown unchanged.
			throw new BaseException(e);
		} finally {
			t.complete();
		}
	}
}
