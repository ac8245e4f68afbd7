package com.tellelio.web.render;

import com.tellelio.core.context.ClogicContext;
import com.tellelio.web.controller.IController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: completes the output of a request, or of its failure. */
@Component
public class RenderHandle {
	public Map<String, Object> doUpdateOutputDataMap(ClogicContext context, Map<String, Object> output) {
		Map<String, Object> updated = new HashMap<>(output);
		updated.put("reqId", context.getValue("reqId"));
		return updated;
	}

	public Map<String, Object> doUpdateExceptrionOutputDataMap(IController controller, ClogicContext context, Exception exception) {
		return doUpdateOutputDataMap(context, Collections.singletonMap("errorMessage", exception.getMessage()));
	}
}
