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
 * Names each adapter unformat call by its swagger summary. If that fails, it falls back to the
 * last path segment of the request URI.
 */
@Aspect
@Component
public class AdapterAspect {

	@Autowired
	private IFPInitializeSwaggerApi ifpInitializeSwaggerApi;

	private volatile Map<String, String> appInfoMap = null;

	private JSONObject apiObject = null;

	@Pointcut("execution(* com.tellelio.adapter.process.*.unformat(..))")
	public void processUnFormatPointCut() {
	}

	@Around("processUnFormatPointCut()")
	public Map aroundUnFormat(ProceedingJoinPoint joinPoint) throws Throwable {
		Trace.log("MONITOR", 0, "cat start to monitor mvc ...");
		// Assumes the first intercepted argument is the HttpServletRequest.
		HttpServletRequest request = (HttpServletRequest) joinPoint.getArgs()[0];

		String uri = request.getRequestURI();
		String actionId = getActionId(request);
		// Any failure in this block leaves the URI-derived actionId unchanged. That includes no
		// swagger entry for the path or method, or no summary.
		try {
			// The map is loaded on the first request. apiObject joins the "paths" of every value of
			// the map, and appInfoMap is set only after it is complete.
			if (appInfoMap == null)
				synchronized (this) {
					if (appInfoMap == null) {
						ifpInitializeSwaggerApi.init();
						apiObject = new JSONObject();
						for (String api : ifpInitializeSwaggerApi.getAppInfoMap().values())
							apiObject.putAll((JSONObject) JSONObject.fromObject(api).get("paths"));
						appInfoMap = ifpInitializeSwaggerApi.getAppInfoMap();
					}
				}
			// use the swagger summary of the request path and method as action id when available
			actionId = ((JSONObject) ((JSONObject) apiObject.get(uri)).get(request.getMethod().toLowerCase())).getString("summary");
		} catch (Exception e) {
		}

		Transaction t = Cat.getProducer().newTransaction("MVC", actionId);
		try {
			Cat.logEvent("MVC", actionId);
			Map dataMap = (Map) joinPoint.proceed();
			t.setStatus(Message.SUCCESS);
			return dataMap;
		} catch (Exception e) {
			Cat.getProducer().logError(e);
			t.setStatus(e);
			throw e;
		} finally {
			t.complete();
		}
	}

	/**
	 * Example: context /app and URI /app/biz/query.do give "query". The steps strip the context
	 * path, the last segment's extension and the leading slash, then keep the text after the last
	 * slash.
	 */
	public String getActionId(HttpServletRequest request) {
		String reqURI = request.getRequestURI();
		String contextPath = request.getContextPath();
		String reqStr = reqURI;
		if (reqURI.startsWith(contextPath))
			reqStr = reqURI.substring(contextPath.length());
		int idx = reqStr.lastIndexOf('.');
		if (idx > reqStr.lastIndexOf('/'))
			reqStr = reqStr.substring(0, idx);
		if (reqStr.startsWith("/"))
			reqStr = reqStr.substring(1);
		int idx2 = reqStr.lastIndexOf('/');
		if (idx2 != -1)
			reqStr = reqStr.substring(idx2 + 1, reqStr.length());
		return reqStr;
	}
}
