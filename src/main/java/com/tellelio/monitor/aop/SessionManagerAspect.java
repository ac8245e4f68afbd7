/*
 * Traces session and session-info operations of IFPSessionManager as CAT transactions, one type
 * per operation, named by session id or by info name plus session id. Creation is recorded after
 * the method returns, because the id exists only on the returned Session. Every other operation is
 * recorded before it runs, from its arguments. Each advice catches its own exceptions and logs
 * them to CAT, so tracing never changes the outcome of the session call.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.session.Session;
import com.tellelio.core.session.SessionInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

/**
 * session监控切面
 */
@Aspect
@Component
public class SessionManagerAspect {
	
	@Pointcut("execution(* com.tellelio.core.session.IFPSessionManager.createSession(..))")
	public void createSessionPointCut(){}
	
	@AfterReturning(returning = "returnObj", pointcut = "createSessionPointCut()")
	public void afterCreateSession(JoinPoint joinPoint, Object returnObj) throws Throwable{
		try{
			// A null or non-Session return value makes this throw, and the catch logs it instead
			// of recording a creation.
			Session session = (Session)returnObj;
			Transaction t = Cat.getProducer().newTransaction("Session.create", session.getId());
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
	@Pointcut("execution(* com.tellelio.core.session.IFPSessionManager.getSession(..))")
	public void getSessionPointCut(){}
	
	@Before("getSessionPointCut()")
	public void beforeGetSession(JoinPoint joinPoint) throws Throwable{
		try{
			// The session id is expected as the second argument. String.valueOf turns a null into
			// the text "null" rather than throwing.
			String sessionId = String.valueOf(joinPoint.getArgs()[1]);
			Transaction t = Cat.getProducer().newTransaction("Session.get", sessionId);
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
	@Pointcut("execution(* com.tellelio.core.session.IFPSessionManager.removeSession(..))")
	public void removeSessionPointCut(){}
	
	@Before("removeSessionPointCut()")
	public void beforeRemoveSessionPointCut(JoinPoint joinPoint) throws Throwable{
		try{
			String sessionId = "";
			// The argument count picks the overload. One argument is a Session object, and two
			// arguments carry the id second. Any other count leaves the name empty.
			if(joinPoint.getArgs().length == 1){
				sessionId = ((Session)joinPoint.getArgs()[0]).getId();
			}else if(joinPoint.getArgs().length == 2){
				sessionId = String.valueOf(joinPoint.getArgs()[1]);
			}
			Transaction t = Cat.getProducer().newTransaction("Session.remove", sessionId);
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
	@Pointcut("execution(* com.tellelio.core.session.IFPSessionManager.updateSession(..))")
	public void updateSessionPointCut(){}
	
	@Before("updateSessionPointCut()")
	public void beforeUpdateSessionPointCut(JoinPoint joinPoint) throws Throwable{
		try{
			// Here the first argument must be the Session itself. If it is not, the cast fails and
			// only the error is logged.
			String sessionId = ((Session)joinPoint.getArgs()[0]).getId();
			Transaction t = Cat.getProducer().newTransaction("Session.update", sessionId);
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
	@Pointcut("execution(* com.tellelio.core.session.IFPSessionManager.getSessionInfo(..))")
	public void getSessionInfoPointCut(){}
	
	@Before("getSessionInfoPointCut()")
	public void beforeGetSessionInfoPointCut(JoinPoint joinPoint) throws Throwable{
		try{
			// The info name is the second argument and the session id the third. A call like (x,
			// "cart", "s1") gives the name "cart$$s1".
			String sessionInfoName = String.valueOf(joinPoint.getArgs()[1]),
				sessionId = String.valueOf(joinPoint.getArgs()[2]);
			Transaction t = Cat.getProducer().newTransaction("SessionInfo.get", sessionInfoName + "$$" + sessionId);
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
	@Pointcut("execution(* com.tellelio.core.session.IFPSessionManager.updateSessionInfo(..))")
	public void updateSessionInfoPointCut(){}
	
	@Before("updateSessionInfoPointCut()")
	public void beforeUpdateSessionInfoPointCut(JoinPoint joinPoint) throws Throwable{
		try{
			// Update and save take a SessionInfo object as third argument and read the session id
			// from it, unlike get, which takes the id directly.
			String sessionInfoName = String.valueOf(joinPoint.getArgs()[1]),
					sessionId = ((SessionInfo)joinPoint.getArgs()[2]).getSessionId();
			Transaction t = Cat.getProducer().newTransaction("SessionInfo.update", sessionInfoName + "$$" + sessionId);
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
	@Pointcut("execution(* com.tellelio.core.session.IFPSessionManager.saveSessionInfo(..))")
	public void saveSessionInfoPointCut(){}
	
	@Before("saveSessionInfoPointCut()")
	public void beforeSaveSessionInfoPointCut(JoinPoint joinPoint) throws Throwable{
		try{
			String sessionInfoName = String.valueOf(joinPoint.getArgs()[1]),
					sessionId = ((SessionInfo)joinPoint.getArgs()[2]).getSessionId();
			// Same naming as update, so the transaction type alone tells save from update.
			Transaction t = Cat.getProducer().newTransaction("SessionInfo.save", sessionInfoName + "$$" + sessionId);
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
}
