package com.tellelio.core.session;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the IFP framework: a session and its infos by name. */
public class Session {
	private final String id;
	private final Map<String, SessionInfo> infos = new HashMap<>();

	public Session(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Map<String, SessionInfo> getInfos() {
		return infos;
	}
}
