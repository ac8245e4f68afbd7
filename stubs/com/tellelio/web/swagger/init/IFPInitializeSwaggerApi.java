package com.tellelio.web.swagger.init;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.util.FileCopyUtils;

/** Stand-in for the IFP framework: reads the swagger documents it is given, each kept whole by its location. */
public class IFPInitializeSwaggerApi {
	private final String[] locations;
	private final Map<String, String> appInfoMap = new HashMap<>();

	public IFPInitializeSwaggerApi(String... locations) {
		this.locations = locations;
	}

	public void init() throws IOException {
		for (String location : locations)
			appInfoMap.put(location, FileCopyUtils.copyToString(new InputStreamReader(
					new DefaultResourceLoader().getResource(location).getInputStream(), StandardCharsets.UTF_8)));
	}

	public Map<String, String> getAppInfoMap() {
		return appInfoMap;
	}
}
