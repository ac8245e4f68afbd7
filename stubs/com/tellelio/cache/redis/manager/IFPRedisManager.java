package com.tellelio.cache.redis.manager;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: its redis cache manager; this one keeps a map. */
@Component
public class IFPRedisManager {
	private final Map<String, Object> values = new HashMap<>();

	public synchronized Object get(String cacheName, String key) {
		return values.get(cacheName + ":" + key);
	}

	public synchronized void put(String cacheName, String key, Object value) {
		values.put(cacheName + ":" + key, value);
	}
}
