/*
 * Before any public boolean method of DubboFlowInterceptor, records an immediately completed CAT
 * "Rpc.GroupId" transaction named by the logic code of the third argument. The result is a count
 * of calls per logic code.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.ClogicContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class InterceptorAspect {
    /** 拦截 DubboFlowInterceptor 中返回 boolean 的方法 */
    @Pointcut("execution(public boolean com.tellelio.web.interceptor.DubboFlowInterceptor.*(..))")
    public void dubboFlowInterceptorPointCut() {
    }

    /**
     * 统计每个业务ID的次数
     *
     * @param joinPoint
     */
    @Before("dubboFlowInterceptorPointCut()")
    public void beforeDubboFlowInterceptor(JoinPoint joinPoint) throws Throwable{
        try {
            // Any failure is swallowed without logging, so the interceptor still runs. Examples
            // are a method with fewer than three arguments or a third argument that is not a
            // ClogicContext.
            ClogicContext clogicContext = (ClogicContext) joinPoint.getArgs()[2];
            Transaction t = Cat.newTransaction("Rpc.GroupId", clogicContext.getLogicCode());
            t.setStatus(Message.SUCCESS);
            t.complete();
        } catch (Exception e) {
        }
    }
}
