/*
 * Around advice times each public int execute of the gateway action classes as a CAT "Gateway"
 * transaction named by the commClientName config value. It logs the sysCode and trxCode values as
 * events first. Success or the exception becomes the status, other exceptions are wrapped in
 * BaseException, and finally completes the transaction.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.log.Trace;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

/**
 * 网关通讯模块拦截，统计网关访问信息
 */
@Aspect
@Component
public class GatewayActionAspect {

	/** 执行一个落地服务 */
	@Pointcut("execution(public int com.tellelio.gateway.action.*.execute(..))")
	public void executeGatewayActionPointCut() {
	}

	@Around("executeGatewayActionPointCut()")
	public int aroundExecuteGatewayAction(ProceedingJoinPoint joinPoint) throws Throwable {
		AbstractAction gatewayAction = (AbstractAction) joinPoint.getThis();
		// Argument 1 must be the config DataMap holding commClientName, sysCode and trxCode.
		DataMap confMap = (DataMap) joinPoint.getArgs()[1];
		Trace.log("MONITOR", 0, "cat start to monitor GatewayAction : {}", new Object[] { gatewayAction.getClass() });

		Transaction t = Cat.getProducer().newTransaction("Gateway", confMap.getElementValue("commClientName"));
		try {
			Cat.logEvent("Gateway.SysCode", confMap.getElementValue("sysCode"));
			Cat.logEvent("Gateway.TrxCode", confMap.getElementValue("trxCode"));
			// The cast to Integer relies on the pointcut matching only int-returning execute
			// methods.
			int result = (Integer) joinPoint.proceed();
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
