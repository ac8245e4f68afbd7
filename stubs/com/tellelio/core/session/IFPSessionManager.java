package com.tellelio.core.session;

import com.tellelio.core.context.ClogicContext;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/** Stand-in for the IFP framework: keeps the sessions in a map. */
@Component
public class IFPSessionManager {
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();

	public Session createSession(ClogicContext context) {
		Session session = new Session(UUID.randomUUID().toString());
		sessions.put(session.getId(), session);
		return session;
	}

	public Session getSession(ClogicContext context, String sessionId) {
		return sessions.get(sessionId);
	}

	public void removeSession(Session session) {
		sessions.remove(session.getId());
	}

	public void removeSession(ClogicContext context, String sessionId) {
		sessions.remove(sessionId);
	}

	public void updateSession(Session session) {
		sessions.put(session.getId(), session);
	}

	public SessionInfo getSessionInfo(ClogicContext context, String name, String sessionId) {
		return sessions.get(sessionId).getInfos().get(name);
	}

	public void updateSessionInfo(ClogicContext context, String name, SessionInfo sessionInfo) {
		sessions.get(sessionInfo.getSessionId()).getInfos().put(name, sessionInfo);
	}

	public void saveSessionInfo(ClogicContext context, String name, SessionInfo sessionInfo) {
		sessions.get(sessionInfo.getSessionId()).getInfos().put(name, sessionInfo);
	}
}
