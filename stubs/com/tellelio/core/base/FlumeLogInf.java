package com.tellelio.core.base;

/** Stand-in for the IFP framework: the Flume log info of one request. */
public class FlumeLogInf {
	private final String flumeReqid;

	public FlumeLogInf(String flumeReqid) {
		this.flumeReqid = flumeReqid;
	}

	public String getFlumeReqid() {
		return flumeReqid;
	}
}
