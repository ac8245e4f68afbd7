/*
 * Around advice on the get and put methods of the Redis cache managers wraps each call in a CAT
 * "Cache.redis" transaction. The transaction is named after the manager class plus ":Get" or
 * ":Put", and the key is attached as its data. Each advice looks up the IFPCache bean for the
 * cacheName argument and, if it has servers, logs the first server's master host and port. Both
 * advices share the lazily filled caches map, and both handle status and exceptions the same way.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.cache.bean.CacheServer;
import com.tellelio.cache.bean.IFPCache;
import com.tellelio.cache.redis.manager.IFPRedisManager;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.monitor.util.MonitorUtil;

import java.util.Map;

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
public class CacheManagerAspect {

	/**
	 * The IFPCache beans as SpringContextsUtil.getBeansOfType returns them. getCache matches the
	 * cacheName argument against this map's keys. The map is fetched once and then kept, so beans
	 * added afterwards are not seen.
	 */
	private Map<String, IFPCache> caches;

	@Pointcut("execution(* com.tellelio.cache.redis.manager.*.get(..))")
	public void redisManagerGetPointCut() {
	}

	@Pointcut("execution(* com.tellelio.cache.redis.manager.*.put(..))")
	public void redisManagerPutPointCut() {
	}

	@Around("redisManagerGetPointCut()")
	public Object aroundRedisManagerGet(ProceedingJoinPoint joinPoint) throws Throwable {
		IFPRedisManager cacheManager = (IFPRedisManager) joinPoint.getThis();
		// String.valueOf turns a null argument into the text "null" instead of failing, so the key
		// attached at 380 is never null.
		String cacheName = String.valueOf(joinPoint.getArgs()[0]);
		String key = String.valueOf(joinPoint.getArgs()[1]);
		Trace.log("MONITOR", 0, "cat start to monitor redisManage : {}", new Object[] { cacheManager.getClass() });

		Transaction t = Cat.getProducer().newTransaction("Cache.redis", MonitorUtil.getClassName(cacheManager.getClass().toString()) + ":Get");
		try {
			t.addData(key);
			IFPCache ifpCache = this.getCache(cacheName);
			// Only the first server is reported. An unknown cacheName or a cache with no servers
			// reports none, and the manager still runs.
			if (ifpCache != null && !ifpCache.getServers().getServers().isEmpty()) {
				CacheServer cacheServer = (CacheServer) ifpCache.getServers().getServers().get(0);
				Cat.logEvent("Cache.redis.server", cacheServer.getMasterHost() + ":" + cacheServer.getMasterPost());
			}
			Object result = joinPoint.proceed();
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

	/**
	 * Same steps as the get advice, with ":Put" in the transaction name. Arguments 0 and 1 are
	 * again read as the cache name and the key.
	 */
	@Around("redisManagerPutPointCut()")
	public Object aroundRedisManagerPut(ProceedingJoinPoint joinPoint) throws Throwable {
		IFPRedisManager cacheManager = (IFPRedisManager) joinPoint.getThis();
		String cacheName = String.valueOf(joinPoint.getArgs()[0]);
		String key = String.valueOf(joinPoint.getArgs()[1]);
		Trace.log("MONITOR", 0, "cat start to monitor redisManage : {}", new Object[] { cacheManager.getClass() });

		Transaction t = Cat.getProducer().newTransaction("Cache.redis", MonitorUtil.getClassName(cacheManager.getClass().toString()) + ":Put");
		try {
			t.addData(key);
			IFPCache ifpCache = this.getCache(cacheName);
			if (ifpCache != null && !ifpCache.getServers().getServers().isEmpty()) {
				CacheServer cacheServer = (CacheServer) ifpCache.getServers().getServers().get(0);
				Cat.logEvent("Cache.redis.server", cacheServer.getMasterHost() + ":" + cacheServer.getMasterPost());
			}
			Object result = joinPoint.proceed();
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

	/**
	 * Loads the bean map on the first call and reuses it after that. An unknown cacheName returns
	 * null, which both advices treat as having no server to report.
	 */
	private IFPCache getCache(String cacheName) {
		if (caches == null)
			caches = SpringContextsUtil.getBeansOfType(IFPCache.class);
		return caches.get(cacheName);
	}
}
