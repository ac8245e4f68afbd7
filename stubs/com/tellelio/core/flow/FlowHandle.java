package com.tellelio.core.flow;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.flow.logic.ILogic;

import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: runs a business logic; this one runs none and answers the logic's id. */
@Component
public class FlowHandle {
	public String execute(ILogic logic, BlogicContext context) {
		return logic.getId();
	}
}
