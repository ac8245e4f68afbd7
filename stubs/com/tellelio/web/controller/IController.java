package com.tellelio.web.controller;

import com.tellelio.core.context.ClogicContext;

import java.util.Map;

/** Stand-in for the IFP framework: a controller that serves one request path. */
public interface IController {
	Map<String, Object> execute(ClogicContext context) throws Exception;
}
