package com.tellelio.web.interceptor;

import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.monitor.MonitorManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: the interceptor in front of a Dubbo flow; it lets every call pass. */
@Component
public class DubboFlowInterceptor {
	@Autowired
	private MonitorManager monitorManager;

	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, ClogicContext context) {
		monitorManager.setCurrentOperationName(context.getLogicCode(), getClass().getName());
		return true;
	}
}
