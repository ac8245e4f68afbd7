package com.tellelio.core.data;

import java.util.HashMap;

/** Stand-in for the IFP framework: a map of configuration or business data. */
public class DataMap<T> extends HashMap<String, T> {
	public String getElementValue(String key) {
		T value = get(key);
		return value == null ? null : String.valueOf(value);
	}
}
