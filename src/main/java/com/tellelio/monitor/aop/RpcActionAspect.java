/*
 * Wraps each public int execute method of the RPC flow actions in a CAT "Rpc" transaction named
 * after the action class. Before the action runs, it logs the configured logicId as an event. The
 * transaction is marked success or failed and completed in finally. Exceptions other than
 * BaseException are rethrown wrapped in one.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.log.Trace;
import com.tellelio.monitor.util.MonitorUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class RpcActionAspect {

	@Pointcut("execution(public int com.tellelio.core.flow.action.rpc.*.execute(..))")
	public void executeRpcActionPointCut() {
	}

	@Around("executeRpcActionPointCut()")
	public int aroundExecuteRpcAction(ProceedingJoinPoint joinPoint) throws Throwable {

		AbstractAction abstractAction = (AbstractAction) joinPoint.getThis();
		@SuppressWarnings("unchecked")
		DataMap<Object> confMap = (DataMap<Object>) joinPoint.getArgs()[1];

		Trace.log("MONITOR", 0, "cat start to monitor RpcAction : {}", abstractAction.getClass());

		String className = MonitorUtil.getClassName(abstractAction.getClass().toString());
		Transaction t = Cat.getProducer().newTransaction("Rpc", className);
		try {

			Cat.logEvent("Rpc.LogicId", confMap.getElementValue("logicId"));

			int result = (int) joinPoint.proceed();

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
