/*
 * Around advice times each public int execute method of the cache action classes as a CAT
 * "Cache.redis" transaction. The transaction is named by MonitorUtil.getClassName applied to the
 * target class's toString. It logs the cacheName and, when present, the cacheKey config values
 * first. Success or the exception becomes the status, other exceptions are wrapped in
 * BaseException, and finally completes the transaction.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.cache.action.AbstractCacheAction;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.log.Trace;
import com.tellelio.monitor.util.MonitorUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

/**
 * 缓存操作拦截，统计缓存操作信息
 */
@Aspect
@Component
public class CacheActionAspect {

	/** 操作缓存 */
	@Pointcut("execution(public int com.tellelio.cache.action.*.execute(..))")
	public void executeCacheActionPointCut() {
	}

	@Around("executeCacheActionPointCut()")
	public int aroundExecuteCacheAction(ProceedingJoinPoint joinPoint) throws Throwable {
		// The target must extend AbstractCacheAction and argument 1 must be the config DataMap.
		// Otherwise the casts throw before any transaction is opened.
		AbstractCacheAction cacheAction = (AbstractCacheAction) joinPoint.getThis();
		DataMap confMap = (DataMap) joinPoint.getArgs()[1];
		Trace.log("MONITOR", 0, "cat start to monitor CacheAction : {}", new Object[] { cacheAction.getClass() });

		Transaction t = Cat.getProducer().newTransaction("Cache.redis", MonitorUtil.getClassName(cacheAction.getClass().toString()));
		try {
			Cat.logEvent("Cache.CacheName", confMap.getElementValue("cacheName"));
			// cacheKey is optional in the config, so its event is logged only when the key exists.
			if (confMap.containsKey("cacheKey"))
				Cat.logEvent("Cache.CacheKey", confMap.getElementValue("cacheKey"));
			// proceed returns Object. Unboxing to int relies on the pointcut matching only
			// int-returning execute methods.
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
