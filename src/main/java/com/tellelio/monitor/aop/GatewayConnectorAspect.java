/*
 * Marks each sendAndReceive on the TCP, HTTP and WSDL connector base classes with a CAT
 * Gateway.Info transaction. Its name is the connector's endpoint settings joined by "$$". Each
 * advice runs before the send and reads the settings from the connector the call runs on. It logs
 * any exception to CAT instead of letting it stop the send.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.gateway.connector.AbstractHttpConnector;
import com.tellelio.gateway.connector.AbstractTcpConnector;
import com.tellelio.gateway.connector.AbstractWSDLConnector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class GatewayConnectorAspect {

	@Pointcut("execution(* com.tellelio.gateway.connector.AbstractTcpConnector.sendAndReceive(..))")
	public void sendAndReceiveTcpPointCut(){}
	
	@Before("sendAndReceiveTcpPointCut()")
	public void beforeSendAndReceiveTcp(JoinPoint joinPoint){
		try{
			// getThis is the connector executing the matched method, which is this base class or a
			// subclass of it, so the cast matches the pointcut.
			AbstractTcpConnector connector = (AbstractTcpConnector)joinPoint.getThis();
			// A connector with host h and port 9000 gives the name "TCP$$h$$9000".
			Transaction t = Cat.getProducer().newTransaction("Gateway.Info","TCP$$"+connector.getIp()+"$$"+connector.getPort());
			// Completing the transaction at once records that a send happened, not how long it
			// took.
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
	@Pointcut("execution(* com.tellelio.gateway.connector.AbstractHttpConnector.sendAndReceive(..))")
	public void sendAndReceiveHttpPointCut(){}
	
	@Before("sendAndReceiveHttpPointCut()")
	public void beforeSendAndReceiveHttp(JoinPoint joinPoint){
		try{
			AbstractHttpConnector connector = (AbstractHttpConnector)joinPoint.getThis();
			// The name holds url, method, connect timeout and encoding in that order, each read
			// before the send starts.
			Transaction t = Cat.getProducer().newTransaction("Gateway.Info",
					connector.getUrl()+"$$"+connector.getMethod()+"$$"+connector.getConnectTimeOut()+"$$"+connector.getEncoding());
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
	@Pointcut("execution(* com.tellelio.gateway.connector.AbstractWSDLConnector.sendAndReceive(..))")
	public void sendAndReceiveWsdlPointCut(){}
	
	@Before("sendAndReceiveWsdlPointCut()")
	public void beforeSendAndReceiveWsdl(JoinPoint joinPoint){
		try{
			AbstractWSDLConnector connector = (AbstractWSDLConnector)joinPoint.getThis();
			// Only the WSDL URI and the encoding identify a SOAP endpoint here.
			Transaction t = Cat.getProducer().newTransaction("Gateway.Info",connector.getWsdlUri()+"$$"+connector.getEncoding());
			t.setStatus(Message.SUCCESS);
			t.complete();
		}catch(Exception e){
			Cat.getProducer().logError(e);
		}
	}
	
}
