/*
 * Before each ControllerHandle.getController call, takes the flume request id and sends it to CAT
 * as an instantly completed Http.Info transaction. Any exception is logged to CAT and never
 * reaches the controller call.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.base.IFPBaseManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ControllerHandleAspect {

	@Pointcut("execution(public * com.tellelio.web.controller.ControllerHandle.getController(..))")
	public void getControllerPointCut() {
	}
	
	@Before("getControllerPointCut()")
    public void beforeGetController(JoinPoint joinPoint) {
		try{
			String reqId = IFPBaseManager.getFlumeLogInf().getFlumeReqid();
			//设置Cat线程请求流水号
			Cat.getProducer().setCustomizeMsgId(reqId.substring(reqId.lastIndexOf("-") + 1));
			Transaction t = Cat.getProducer().newTransaction("Http.Info", reqId);
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
}
