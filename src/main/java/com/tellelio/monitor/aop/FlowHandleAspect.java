/*
 * Before each FlowHandle.execute call, records an immediately completed CAT "Bid" transaction
 * named by the logic's id. CAT therefore counts how often each business logic runs without timing
 * it.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.flow.logic.ILogic;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

/**
 * 业务逻辑处理拦截，统计业务逻辑的特殊信息
 */
@Aspect
@Component
public class FlowHandleAspect {

	/** 执行一个业务逻辑 */
	@Pointcut("execution(public String com.tellelio.core.flow.FlowHandle.execute(..))")
	public void executeBlogicPointCut() {
	}

	/**
	 * 统计每个业务ID的次数
	 * 
	 * @param joinPoint
	 */
	@Before("executeBlogicPointCut()")
	public void beforeExecuteBlogic(JoinPoint joinPoint) {
		// A failure here, such as a first argument that is not an ILogic, is logged to CAT and
		// swallowed, so it does not stop the flow.
		try {
			ILogic logic = (ILogic) joinPoint.getArgs()[0];
			Transaction t = Cat.newTransaction("Bid", logic.getId());
			t.setStatus(Message.SUCCESS);
			t.complete();
		} catch (Exception e) {
			Cat.getProducer().logError(e);
		}
	}

}
