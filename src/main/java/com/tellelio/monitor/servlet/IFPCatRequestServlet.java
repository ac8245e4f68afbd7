/*
 * Runs each HTTP request inside a CAT "Http" transaction named by an action id. The id is the last
 * path segment of the URI, replaced by the swagger summary for that URI and method when one exists
 * and is not all digits. The swagger paths of every app are merged lazily on the first request,
 * under a lock. renderException stores an error status and the exception on the request. doService
 * reads both after the parent handling to set the transaction status. Exceptions that reach
 * doService are logged and rethrown.
 */
package com.tellelio.monitor.servlet;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.core.util.StringUtil;
import com.tellelio.monitor.base.Constants;
import com.tellelio.web.controller.IController;
import com.tellelio.web.servlet.IFPRequestServlet;
import com.tellelio.web.swagger.init.IFPInitializeSwaggerApi;

import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.context.ApplicationContext;

public class IFPCatRequestServlet extends IFPRequestServlet {

    /**
     * Holds the last IFPInitializeSwaggerApi bean found. If there is none it stays null, the
     * lookup in doService fails, and URI-based ids are used.
     */
    private IFPInitializeSwaggerApi ifpInitializeSwaggerApi;

    private Map<String, String> appInfoMap = null;

    /**
     * Swagger path entries keyed by URI, each holding objects keyed by the lower-case HTTP method.
     */
    private JSONObject apiObject = null;

    /**
     * Matches strings made only of digits; it is used to reject numeric summaries as action ids.
     */
    private Pattern pattern = Pattern.compile("[0-9]*");

    /**
     * Volatile so that the unsynchronized first check sees apiObject fully built by whichever
     * thread set the flag.
     */
    private volatile boolean isInitSwagger = false;

    @Override
    protected void initStrategies(ApplicationContext context) {
        super.initStrategies(context);
        Map<String, IFPInitializeSwaggerApi> swaggerApiMap = SpringContextsUtil.getBeansOfType(IFPInitializeSwaggerApi.class);
        for (IFPInitializeSwaggerApi ifpInitializeSwaggerApi : swaggerApiMap.values()) {
            this.ifpInitializeSwaggerApi = ifpInitializeSwaggerApi;
        }
    }

    @Override
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {

        String actionId = getActionId(request);

        String uri = request.getRequestURI();
        try {
            if (!isInitSwagger) {
                synchronized (this) {
                    if (!isInitSwagger) {
                        ifpInitializeSwaggerApi.init();
                        appInfoMap = ifpInitializeSwaggerApi.getAppInfoMap();
                        // The "paths" of every app entry are joined for lookups. The flag is set
                        // only once they are, so a failed load is tried again.
                        apiObject = new JSONObject();
                        for (String api : appInfoMap.values()) {
                            JSONObject json = JSONObject.fromObject(api);
                            apiObject.putAll((JSONObject) json.get("paths"));
                        }
                        isInitSwagger = true;
                    }
                }
            }
            // Lookup uses the full request URI, context path included. A missing path or method
            // causes an exception that the catch below absorbs.
            JSONObject pathObject = (JSONObject) apiObject.get(uri);
            JSONObject uriObject = (JSONObject) pathObject.get(request.getMethod().toLowerCase());
            actionId = getActionId(actionId, uriObject.getString("summary"));
        } catch (Exception e) {
            // no swagger summary available: keep the action id taken from the URI
        }


        Transaction t = Cat.getProducer().newTransaction(Constants.HTTP, actionId);

        try {
            super.doService(request, response);
            Object status = request.getAttribute("IFP_REQUEST_STATUS");
            if ("ERROR".equals(status)) {
                Exception e = (Exception) request.getAttribute("IFP_REQUEST_ERROR");
                if (e instanceof BaseException) {
                    BaseException exception = (BaseException) e;
                    // A BaseException sets only its error message as the status; other exceptions
                    // are set directly.
                    t.setStatus(exception.getErrorMessage());
                } else {
                    t.setStatus(e);
                }
            } else {
                t.setStatus(Message.SUCCESS);
            }
        } catch (BaseException e) {
            Cat.getProducer().logError(e);
            t.setStatus(e);
            Cat.logEvent(Constants.EXCEPTION, e.getErrorCode());
            throw e;
        } catch (Exception e) {
            Cat.getProducer().logError(e);
            t.setStatus(e);
            throw e;
        } finally {
            t.complete();
        }
    }

    @Override
    protected Map<String, Object> renderException(IController controller, ClogicContext clogicContext, HttpServletRequest request, HttpServletResponse response, Exception exception) {
        // These attributes let doService mark the transaction failed for an error that is handled
        // by rendering and never thrown back to it.
        request.setAttribute("IFP_REQUEST_STATUS", "ERROR");
        request.setAttribute("IFP_REQUEST_ERROR", exception);
        return super.renderException(controller, clogicContext, request, response, exception);
    }

    private String getActionId(HttpServletRequest request) {
        String reqURI = request.getRequestURI();
        String contextPath = request.getContextPath();
        String reqStr = reqURI;
        if (reqURI.startsWith(contextPath)) {
            reqStr = reqURI.substring(contextPath.length());
        }
        // The extension is cut at a dot in the last segment, then the leading slash and the
        // directories are removed.
        int idx = reqStr.lastIndexOf('.');
        // The dot is removed only when it is in the last segment. With context "/app",
        // "/app/api/user/query.do" becomes "/api/user/query", then "api/user/query", then "query".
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


    private String getActionId(String actionId, String newActionId) {
        if (StringUtil.hasText(newActionId)) {
            // A digits-only summary such as "1001" keeps the URI id, while "queryUser" replaces
            // it. Blank or null summaries also keep the URI id.
            if (pattern.matcher(newActionId).matches()) {
                return actionId;
            } else {
                return newActionId;
            }
        } else {
            return actionId;
        }
    }
}
