package com.tellelio.core.context;

import com.tellelio.core.data.DataMap;

/** Stand-in for the IFP framework: the business context that flow actions work on. */
public class BlogicContext {
	private final DataMap<Object> dataMap = new DataMap<>();

	public DataMap<Object> getDataMap() {
		return dataMap;
	}
}
