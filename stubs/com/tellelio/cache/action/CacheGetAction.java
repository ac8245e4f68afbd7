package com.tellelio.cache.action;

import com.tellelio.cache.redis.manager.IFPRedisManager;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

import org.springframework.beans.factory.annotation.Autowired;

/** Stand-in for the IFP framework: puts the value of "cacheKey" in cache "cacheName" into the data map. */
public class CacheGetAction extends AbstractCacheAction {
	@Autowired
	private IFPRedisManager redisManager;

	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		String key = confMap.getElementValue("cacheKey");
		context.getDataMap().put(key, redisManager.get(confMap.getElementValue("cacheName"), key));
		return 0;
	}
}
