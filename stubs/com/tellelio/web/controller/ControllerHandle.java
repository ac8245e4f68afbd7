package com.tellelio.web.controller;

import com.tellelio.core.exception.BaseException;
import com.tellelio.core.util.SpringContextsUtil;

import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: finds the controller bean named by the request path. */
@Component
public class ControllerHandle {
	public IController getController(String path) throws BaseException {
		IController controller = SpringContextsUtil.getBeansOfType(IController.class).get(path);
		if (controller == null)
			throw new BaseException("IFP404", "no controller for " + path);
		return controller;
	}
}
