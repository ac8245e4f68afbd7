/*
 * Before each GatewayHandle.getService call, records a CAT "Gateway" transaction named by the
 * first argument, with the second and third logged as SysCode and TrxCode events. It is completed
 * at once, so it counts lookups rather than timing them.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class GatewayHandleAspect {

	@Pointcut("execution(* com.tellelio.gateway.handle.GatewayHandle.getService(..))")
	public void getServicePointCut() {
	}

	@Before("getServicePointCut()")
	public void beforeGetService(JoinPoint joinPoint) throws Throwable {
		// String.valueOf keeps a null argument from failing; it is logged as the text "null".
		String commClient = String.valueOf(joinPoint.getArgs()[0]);
		String systemId = String.valueOf(joinPoint.getArgs()[1]);
		String transCode = String.valueOf(joinPoint.getArgs()[2]);

		Transaction t = Cat.getProducer().newTransaction("Gateway", commClient);
		Cat.logEvent("Gateway.SysCode", systemId);
		Cat.logEvent("Gateway.TrxCode", transCode);
		t.setStatus(Message.SUCCESS);
		t.complete();
	}
}
