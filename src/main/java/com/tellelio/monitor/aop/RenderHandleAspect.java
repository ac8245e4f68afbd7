/*
 * Before the render handle updates its output, on both the normal and the exception path, sets the
 * CAT message id from the request's "reqId". On the exception path it also logs the exception's
 * error code as an "Exception" event. Any failure here is logged to CAT and swallowed, so
 * rendering goes on.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.exception.BaseException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class RenderHandleAspect {
	
	@Pointcut("execution(* com.tellelio.web.render.RenderHandle.doUpdateOutputDataMap(..))")
	public void doUpdateOutputDataMapPointCut() {
	}
	
	@Before("doUpdateOutputDataMapPointCut()")
	public void beforeDoUpdateOutputDataMap(JoinPoint joinPoint) {
		try {
			ClogicContext clogicContext = (ClogicContext) joinPoint.getArgs()[0];
			String reqId = String.valueOf(clogicContext.getValue("reqId"));
			// Only the text after the last hyphen is kept: "web-20-abc" gives "abc". With no
			// hyphen, lastIndexOf is -1 and the whole id is used.
			Cat.getProducer().setCustomizeMsgId(reqId.substring(reqId.lastIndexOf("-") + 1));
		} catch (Exception e) {
			Cat.getProducer().logError(e);
		}
	}

	@Pointcut("execution(* com.tellelio.web.render.RenderHandle.doUpdateExceptrionOutputDataMap(..))")
	public void doUpdateExceptrionOutputDataMapPointCut() {
	}

	@Before("doUpdateExceptrionOutputDataMapPointCut()")
	public void beforeDoUpdateExceptrionOutputDataMap(JoinPoint joinPoint) {
		try {
			// In this method the context is the second argument and the exception the third, so
			// the indexes differ from the method above.
			ClogicContext clogicContext = (ClogicContext) joinPoint.getArgs()[1];
			String reqId = String.valueOf(clogicContext.getValue("reqId"));
			Cat.getProducer().setCustomizeMsgId(reqId.substring(reqId.lastIndexOf("-") + 1));
			BaseException exception = (BaseException) joinPoint.getArgs()[2];
			Cat.logEvent("Exception", exception.getErrorCode());
		} catch (Exception e) {
			Cat.getProducer().logError(e);
		}
	}

}
