package com.tellelio.web.servlet;

import com.tellelio.core.base.FlumeLogInf;
import com.tellelio.core.base.IFPBaseManager;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.web.controller.ControllerHandle;
import com.tellelio.web.controller.IController;
import com.tellelio.web.render.RenderHandle;

import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/** Stand-in for the IFP framework: runs the controller of the request path and writes its output as JSON. */
public class IFPRequestServlet extends DispatcherServlet {
	private ControllerHandle controllerHandle;
	private RenderHandle renderHandle;

	@Override
	protected void initStrategies(ApplicationContext context) {
		super.initStrategies(context);
		controllerHandle = context.getBean(ControllerHandle.class);
		renderHandle = context.getBean(RenderHandle.class);
	}

	@Override
	protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String reqId = "IFP-" + UUID.randomUUID().toString().replace("-", "");
		IFPBaseManager.setFlumeLogInf(new FlumeLogInf(reqId));
		ClogicContext context = new ClogicContext();
		context.put("reqId", reqId);
		request.getParameterMap().forEach((name, values) -> context.put(name, values[0]));
		IController controller = controllerHandle.getController(request.getRequestURI());
		Map<String, Object> output;
		try {
			output = renderHandle.doUpdateOutputDataMap(context, controller.execute(context));
		} catch (Exception e) {
			output = renderException(controller, context, request, response, e);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSONObject.fromObject(output).toString());
	}

	protected Map<String, Object> renderException(IController controller, ClogicContext clogicContext, HttpServletRequest request, HttpServletResponse response, Exception exception) {
		return renderHandle.doUpdateExceptrionOutputDataMap(controller, clogicContext, exception);
	}
}
