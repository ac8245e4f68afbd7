package com.tellelio.adapter.process;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: turns a request's parameters into the data map. */
@Component
public class RequestProcess {
	public Map<String, Object> unformat(HttpServletRequest request) {
		Map<String, Object> data = new HashMap<>();
		request.getParameterMap().forEach((name, values) -> data.put(name, values[0]));
		return data;
	}
}
