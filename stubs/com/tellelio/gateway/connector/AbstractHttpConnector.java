package com.tellelio.gateway.connector;

/** Stand-in for the IFP framework: an HTTP connector; it answers without a network, echoing the request. */
public class AbstractHttpConnector {
	private final String url;
	private final String method;
	private final int connectTimeOut;
	private final String encoding;

	public AbstractHttpConnector(String url, String method, int connectTimeOut, String encoding) {
		this.url = url;
		this.method = method;
		this.connectTimeOut = connectTimeOut;
		this.encoding = encoding;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public int getConnectTimeOut() {
		return connectTimeOut;
	}

	public String getEncoding() {
		return encoding;
	}

	public String sendAndReceive(String request) {
		return request;
	}
}
