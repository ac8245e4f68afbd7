package com.tellelio.cache.bean;

import java.util.Arrays;

/** Stand-in for the IFP framework: a configured cache; its bean name is the cache name. */
public class IFPCache {
	private final CacheServers servers;

	public IFPCache(CacheServer... servers) {
		this.servers = new CacheServers(Arrays.asList(servers));
	}

	public CacheServers getServers() {
		return servers;
	}
}
