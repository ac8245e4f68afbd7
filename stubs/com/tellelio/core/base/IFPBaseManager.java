package com.tellelio.core.base;

/** Stand-in for the IFP framework: hands out the Flume log info of the request that the thread serves. */
public class IFPBaseManager {
	private static final ThreadLocal<FlumeLogInf> FLUME_LOG_INF = new ThreadLocal<>();

	public static FlumeLogInf getFlumeLogInf() {
		return FLUME_LOG_INF.get();
	}

	public static void setFlumeLogInf(FlumeLogInf flumeLogInf) {
		FLUME_LOG_INF.set(flumeLogInf);
	}
}
