package com.tellelio.core.monitor;

import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: keeps the name of the operation that the thread runs. */
@Component
public class MonitorManager {
	private final ThreadLocal<String> currentOperationName = new ThreadLocal<>();

	public void setCurrentOperationName(String operationName, String className) {
		currentOperationName.set(className + "." + operationName);
	}
}
