package com.tellelio.gateway.handle;

import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: names the gateway service of a comm client, system and transaction code. */
@Component
public class GatewayHandle {
	public String getService(String commClient, String systemId, String transCode) {
		return commClient + "." + systemId + "." + transCode;
	}
}
