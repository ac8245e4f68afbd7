package com.tellelio.cache.bean;

/** Stand-in for the IFP framework: one redis server of a cache. */
public class CacheServer {
	private final String masterHost;
	private final int masterPost;

	public CacheServer(String masterHost, int masterPost) {
		this.masterHost = masterHost;
		this.masterPost = masterPost;
	}

	public String getMasterHost() {
		return masterHost;
	}

	public int getMasterPost() {
		return masterPost;
	}
}
