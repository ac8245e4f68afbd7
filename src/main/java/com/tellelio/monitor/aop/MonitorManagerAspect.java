/*
 * Before MonitorManager.setCurrentOperationName runs, records which interceptor is acting and in
 * which phase. The interceptor name comes from the call's second argument. The phase comes from
 * the current call stack. Both go into an Interceptor.<phase> CAT transaction.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.monitor.util.MonitorUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MonitorManagerAspect {

	@Pointcut("execution(public * com.tellelio.core.monitor.MonitorManager.setCurrentOperationName(..))")
	public void setCurrentOperationNamePointCut() {}
	
	@Before("setCurrentOperationNamePointCut()")
	public void beforeSetCurrentOperationNamePointCut(JoinPoint joinPoint){
		try{
			
			// Needs at least two arguments. Otherwise the index throws, and the catch logs the
			// error instead of recording a transaction.
			String interceptorName = MonitorUtil.getInterceptorName(String.valueOf(joinPoint.getArgs()[1]));
			// find which interceptor phase triggered this call
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String methodName = "";
			// Takes the first stack frame whose method name occurs in the comma-separated phase
			// list. If none matches, methodName stays empty and the type becomes "Interceptor.".
			for(int i = 0; i < stack.length; i++){
				if("preHandle,postHandle,afterCompletion".contains(stack[i].getMethodName())){
					methodName = stack[i].getMethodName();
					break;
				}
			}
			
			Transaction t = Cat.getProducer().newTransaction("Interceptor." + methodName, interceptorName);
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
}
