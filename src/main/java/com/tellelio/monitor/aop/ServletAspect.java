/*
 * Wraps each IFPRequestServlet.doService call in a CAT "MVC" transaction named after the Swagger
 * summary for the request's URI and HTTP method, or an empty name when none is found; the
 * servlet's int result or exception passes through unchanged.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.log.Trace;
import com.tellelio.web.swagger.init.IFPInitializeSwaggerApi;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * servlet aop to monitor by CAT
 */
@Aspect
@Component
public class ServletAspect {

	@Autowired
	private IFPInitializeSwaggerApi ifpInitializeSwaggerApi;
	/**
	 * Volatile because the null test runs outside the lock; it is written last, so a non-null
	 * value means apiObject is already filled.
	 */
	private volatile Map<String, String> appInfoMap = null;
	private JSONObject apiObject = null;

	@Pointcut("execution(public int com.tellelio.web.servlet.IFPRequestServlet.doService(..))")
	public void servletDoServicePointCut() {
	}

	@Around("servletDoServicePointCut()")
	public int aroundDoService(ProceedingJoinPoint joinPoint) throws Throwable {
		HttpServletRequest request = (HttpServletRequest) joinPoint.getArgs()[0];
		String uri = request.getRequestURI();
		String actionId = "";
		try {
			// Swagger data loads once, on the first call. apiObject joins the "paths" of every
			// app's document, and appInfoMap is set only after it is complete.
			if (appInfoMap == null) {
				synchronized (this) {
					if (appInfoMap == null) {
						ifpInitializeSwaggerApi.init();
						apiObject = new JSONObject();
						for (String api : ifpInitializeSwaggerApi.getAppInfoMap().values()) {
							apiObject.putAll((JSONObject) JSONObject.fromObject(api).get("paths"));
						}
						appInfoMap = ifpInitializeSwaggerApi.getAppInfoMap();
					}
				}
			}
			// Example: GET "/users" reads paths["/users"]["get"].summary; any missing entry
			// throws, the catch swallows it, and actionId stays "".
			actionId = ((JSONObject) ((JSONObject) apiObject.get(uri)).get(request.getMethod().toLowerCase()))
					.getString("summary");
		} catch (Exception e) {
		}
		Trace.log("MONITOR", 0, "cat start to monitor servlet ...");
		Transaction t = Cat.getProducer().newTransaction("MVC", actionId);
		try {
			// 设置监控的类型和监控的action
			Cat.logEvent("MVC", actionId);
			
			// The result is returned as is, after the transaction status is set.
			int result = (int) joinPoint.proceed();
			t.setStatus(Message.SUCCESS);
			return result;
		} catch (Exception e) {
			// Only Exception is caught; an Error skips the status, but the finally block still
			// completes the transaction.
			Cat.getProducer().logError(e);
			t.setStatus(e);
			throw e;
		} finally {
			t.complete();
		}
	}

	/**
	 * Example: context "/app" and URI "/app/a/b/list.do" give "/a/b/list.do", then "/a/b/list",
	 * then "a/b/list", then "list".
	 */
	public String getActionId(HttpServletRequest request) {
		String reqURI = request.getRequestURI();
		String contextPath = request.getContextPath();
		String reqStr = reqURI;
		if (reqURI.startsWith(contextPath)) {
			reqStr = reqURI.substring(contextPath.length());
		}
		int idx = reqStr.lastIndexOf('.');
		// A dot is cut only after the last slash, so "/v1.2/list" keeps its dot.
		if (idx > reqStr.lastIndexOf('/')) {
			reqStr = reqStr.substring(0, idx);
		}
		if (reqStr.startsWith("/")) {
			reqStr = reqStr.substring(1);
		}
		int idx2 = reqStr.lastIndexOf('/');
		if (idx2 != -1) {
			reqStr = reqStr.substring(idx2 + 1, reqStr.length());
		}
		return reqStr;

	}
}
