package com.tellelio.gateway.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.gateway.handle.GatewayHandle;

import org.springframework.beans.factory.annotation.Autowired;

/** Stand-in for the IFP framework: finds the gateway service that the action is configured for. */
public class GatewayServiceAction extends AbstractAction {
	@Autowired
	private GatewayHandle gatewayHandle;

	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		context.getDataMap().put("service", gatewayHandle.getService(confMap.getElementValue("commClientName"),
				confMap.getElementValue("sysCode"), confMap.getElementValue("trxCode")));
		return 0;
	}
}
