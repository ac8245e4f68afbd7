package com.tellelio.gateway.connector;

/** Stand-in for the IFP framework: a web service connector; it answers without a network, echoing the request. */
public class AbstractWSDLConnector {
	private final String wsdlUri;
	private final String encoding;

	public AbstractWSDLConnector(String wsdlUri, String encoding) {
		this.wsdlUri = wsdlUri;
		this.encoding = encoding;
	}

	public String getWsdlUri() {
		return wsdlUri;
	}

	public String getEncoding() {
		return encoding;
	}

	public String sendAndReceive(String request) {
		return request;
	}
}
