package com.tellelio.core.session;

/** Stand-in for the IFP framework: one piece of information kept in a session. */
public class SessionInfo {
	private final String sessionId;

	public SessionInfo(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}
}
