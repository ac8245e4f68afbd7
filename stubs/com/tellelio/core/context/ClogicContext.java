package com.tellelio.core.context;

import java.util.HashMap;

/** Stand-in for the IFP framework: the context of one request or logic call. */
public class ClogicContext extends HashMap<String, Object> {
	public Object getValue(String key) {
		return get(key);
	}

	public String getLogicCode() {
		return (String) get("logicCode");
	}
}
