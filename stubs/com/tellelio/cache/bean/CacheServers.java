package com.tellelio.cache.bean;

import java.util.List;

/** Stand-in for the IFP framework: the servers of a cache. */
public class CacheServers {
	private final List<CacheServer> servers;

	public CacheServers(List<CacheServer> servers) {
		this.servers = servers;
	}

	public List<CacheServer> getServers() {
		return servers;
	}
}
