package com.tellelio.gateway.connector;

/** Stand-in for the IFP framework: a TCP connector; it answers without a network, echoing the request. */
public class AbstractTcpConnector {
	private final String ip;
	private final int port;

	public AbstractTcpConnector(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String sendAndReceive(String request) {
		return request;
	}
}
