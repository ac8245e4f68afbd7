/*
 * Takes framework beans from the Host context, where the project's aspects wrap them, calls each
 * one once inside Host.trees, and checks the CAT transactions and events in the printed trees.
 * Each test covers one bean: how its transaction is typed and named, and which events it adds.
 * Those names come from the call's arguments, the bean's configured fields or the business data.
 * conf is borrowed from FlowActionTest, and clogic builds a ClogicContext holding one entry.
 */
package com.tellelio.monitor;

import static com.tellelio.monitor.FlowActionTest.conf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.tellelio.adapter.process.RequestProcess;
import com.tellelio.cache.action.CacheGetAction;
import com.tellelio.cache.redis.manager.IFPRedisManager;
import com.tellelio.core.base.FlumeLogInf;
import com.tellelio.core.base.IFPBaseManager;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.FlowHandle;
import com.tellelio.core.flow.action.rpc.DubboFlowAction;
import com.tellelio.core.session.IFPSessionManager;
import com.tellelio.core.session.Session;
import com.tellelio.core.session.SessionInfo;
import com.tellelio.gateway.action.GatewayServiceAction;
import com.tellelio.gateway.connector.AbstractHttpConnector;
import com.tellelio.gateway.connector.AbstractTcpConnector;
import com.tellelio.gateway.connector.AbstractWSDLConnector;
import com.tellelio.web.controller.ControllerHandle;
import com.tellelio.web.interceptor.DubboFlowInterceptor;
import com.tellelio.web.render.RenderHandle;

import java.util.HashMap;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The framework's beans, timed by the aspects in a host's Spring context. */
public class FrameworkAspectTest {

	static ClogicContext clogic(String key, String value) {
		ClogicContext context = new ClogicContext();
		context.put(key, value);
		return context;
	}

	@Test
	public void rpcActionIsTimedByClass() throws Exception {
		// The bean must come from the context rather than new, so the aspect proxy wraps it; this
		// action is typed Rpc and named by its class.
		String trees = Host.trees(() -> Host.bean(DubboFlowAction.class).execute(new BlogicContext(), conf("logicId", "order.pay")));
		assertTrue(trees, trees.contains("T Rpc DubboFlowAction status=0"));
		assertTrue(trees, trees.contains("E Rpc.LogicId order.pay status=0"));
	}

	@Test
	public void cacheActionLogsTheKeyOnlyWhenConfigured() throws Exception {
		CacheGetAction action = Host.bean(CacheGetAction.class);
		String withKey = Host.trees(() -> action.execute(new BlogicContext(), conf("cacheName", "orders", "cacheKey", "last")));
		// The same proxied bean runs both calls; without cacheKey, no Cache.CacheKey event may
		// appear at all.
		String withoutKey = Host.trees(() -> action.execute(new BlogicContext(), conf("cacheName", "orders")));
		assertTrue(withKey, withKey.contains("T Cache.redis CacheGetAction status=0"));
		assertTrue(withKey, withKey.contains("E Cache.CacheName orders status=0"));
		assertTrue(withKey, withKey.contains("E Cache.CacheKey last status=0"));
		assertTrue(withoutKey, withoutKey.contains("T Cache.redis CacheGetAction status=0"));
		assertFalse(withoutKey, withoutKey.contains("Cache.CacheKey"));
	}

	@Test
	public void redisManagerGetAndPutNameTheServer() throws Exception {
		IFPRedisManager manager = Host.bean(IFPRedisManager.class);
		String trees = Host.trees(() -> {
			// orders is the IFPCache bean in Host, whose server is localhost:6379; put runs first
			// so that get finds the value.
			manager.put("orders", "last", "tea");
			assertEquals("tea", manager.get("orders", "last"));
		});
		assertTrue(trees, trees.contains("T Cache.redis IFPRedisManager:Put status=0"));
		assertTrue(trees, trees.contains("T Cache.redis IFPRedisManager:Get status=0"));
		// The key last must appear as the data of one of the logged entries.
		assertTrue(trees, trees.contains("data=last"));
		assertTrue(trees, trees.contains("E Cache.redis.server localhost:6379 status=0"));
	}

	@Test
	public void unknownCacheStillReachesTheManager() throws Exception {
		IFPRedisManager manager = Host.bean(IFPRedisManager.class);
		String trees = Host.trees(() -> {
			// No cache bean is named nowhere, so no server can be named, yet the calls must still
			// reach the manager and the stored value must come back.
			manager.put("nowhere", "first", "tea");
			assertEquals("tea", manager.get("nowhere", "first"));
		});
		assertTrue(trees, trees.contains("T Cache.redis IFPRedisManager:Put status=0"));
		assertFalse(trees, trees.contains("Cache.redis.server"));
	}

	@Test
	public void flowHandleCountsTheLogic() throws Exception {
		// The logic is passed as a lambda that supplies its id, and the Bid transaction is named
		// by that id.
		String trees = Host.trees(() -> Host.bean(FlowHandle.class).execute(() -> "order.create", new BlogicContext()));
		assertTrue(trees, trees.contains("T Bid order.create status=0"));
	}

	@Test
	public void controllerHandleTakesTheFlumeRequestId() throws Exception {
		// The FlumeLogInf is set statically and stays set after this test. The test expects the
		// segment after the last hyphen, 4711, as the tree's message id, and the whole string as
		// the Http.Info name.
		IFPBaseManager.setFlumeLogInf(new FlumeLogInf("app-node-4711"));
		// Only getController is called; no request is served.
		String trees = Host.trees(() -> Host.bean(ControllerHandle.class).getController("/api/orders"));
		assertTrue(trees, trees.contains("CAT tree 4711 parent=null"));
		assertTrue(trees, trees.contains("T Http.Info app-node-4711 status=0"));
	}

	@Test
	public void gatewayActionAndHandle() throws Exception {
		// commClientName names the Gateway transaction, while sysCode and trxCode become events.
		String trees = Host.trees(() -> Host.bean(GatewayServiceAction.class).execute(new BlogicContext(),
				conf("commClientName", "payClient", "sysCode", "PAY", "trxCode", "T001")));
		assertTrue(trees, trees.contains("T Gateway payClient status=0"));
		assertTrue(trees, trees.contains("E Gateway.SysCode PAY status=0"));
		assertTrue(trees, trees.contains("E Gateway.TrxCode T001 status=0"));
		// split counts occurrences: text with two matches splits into three parts, so length - 1
		// is 2. The trailing " status=0" keeps a match from being the last text, where trailing
		// empty parts would be dropped.
		assertEquals(2, trees.split("E Gateway.TrxCode T001").length - 1);
	}

	@Test
	public void connectorsAreNamedByTheirFields() throws Exception {
		String trees = Host.trees(() -> {
			// Each connector is named by its constructor arguments from Host joined with $$, with
			// the TCP one prefixed by TCP.
			Host.bean(AbstractTcpConnector.class).sendAndReceive("ping");
			Host.bean(AbstractHttpConnector.class).sendAndReceive("ping");
			Host.bean(AbstractWSDLConnector.class).sendAndReceive("ping");
		});
		assertTrue(trees, trees.contains("T Gateway.Info TCP$$localhost$$9000 status=0"));
		assertTrue(trees, trees.contains("T Gateway.Info http://localhost/pay$$POST$$3000$$UTF-8 status=0"));
		assertTrue(trees, trees.contains("T Gateway.Info http://localhost/ws?wsdl$$GBK status=0"));
	}

	@Test
	public void interceptorCountsTheLogicCodeAndItsPhase() throws Exception {
		// Null request and response are enough for this call; the logic code names an Rpc.GroupId
		// transaction, and the phase and class name a second transaction.
		String trees = Host.trees(() -> assertTrue(Host.bean(DubboFlowInterceptor.class).preHandle(null, null, clogic("logicCode", "L001"))));
		assertTrue(trees, trees.contains("T Rpc.GroupId L001 status=0"));
		assertTrue(trees, trees.contains("T Interceptor.preHandle DubboFlowInterceptor status=0"));
	}

	@Test
	public void renderHandleTakesTheRequestIdAndLogsTheErrorCode() throws Exception {
		RenderHandle render = Host.bean(RenderHandle.class);
		String trees = Host.trees(() -> {
			// Each render call sits inside its own Test transaction, so the id taken from reqId
			// (IFP-app-101 gives 101) becomes the message id of that tree.
			Transaction t = Cat.newTransaction("Test", "render");
			render.doUpdateOutputDataMap(clogic("reqId", "IFP-app-101"), new HashMap<>());
			t.complete();
			t = Cat.newTransaction("Test", "renderException");
			// The exception variant also logs the BaseException's error code, E100, as an
			// Exception event.
			render.doUpdateExceptrionOutputDataMap(null, clogic("reqId", "IFP-app-102"), new BaseException("E100", "order refused"));
			t.complete();
		});
		assertTrue(trees, trees.contains("CAT tree 101 parent=null"));
		assertTrue(trees, trees.contains("CAT tree 102 parent=null"));
		assertTrue(trees, trees.contains("E Exception E100 status=0"));
	}

	@Test
	public void adapterNamesBySwaggerSummaryElseByUri() throws Exception {
		RequestProcess process = Host.bean(RequestProcess.class);
		// /api/orders has a swagger summary and is named Query orders, but this URI has none, so
		// the test expects the name query, its last segment without .do.
		MockHttpServletRequest fallback = new MockHttpServletRequest("GET", "/app/biz/query.do");
		fallback.setContextPath("/app");
		fallback.setParameter("id", "7");
		String trees = Host.trees(() -> {
			process.unformat(new MockHttpServletRequest("POST", "/api/orders"));
			// The aspect must leave the parameters intact, so unformat still returns id 7.
			assertEquals("7", process.unformat(fallback).get("id"));
		});
		assertTrue(trees, trees.contains("T MVC Query orders status=0"));
		assertTrue(trees, trees.contains("T MVC query status=0"));
	}

	@Test
	public void sessionManagerCallsAreNamedBySession() throws Exception {
		IFPSessionManager manager = Host.bean(IFPSessionManager.class);
		ClogicContext context = new ClogicContext();
		String[] ids = new String[2];
		String trees = Host.trees(() -> {
			// Session calls are named by the session id, and SessionInfo calls by the key and id
			// joined with $$. A second session covers the removeSession overload that takes an id.
			Session session = manager.createSession(context);
			ids[0] = session.getId();
			manager.getSession(context, ids[0]);
			manager.updateSession(session);
			manager.saveSessionInfo(context, "user", new SessionInfo(ids[0]));
			manager.updateSessionInfo(context, "user", new SessionInfo(ids[0]));
			manager.getSessionInfo(context, "user", ids[0]);
			manager.removeSession(session);
			ids[1] = manager.createSession(context).getId();
			manager.removeSession(context, ids[1]);
		});
		for (String name : new String[] { "Session.create " + ids[0], "Session.get " + ids[0], "Session.update " + ids[0],
				"SessionInfo.save user$$" + ids[0], "SessionInfo.update user$$" + ids[0], "SessionInfo.get user$$" + ids[0],
				"Session.remove " + ids[0], "Session.remove " + ids[1] })
			assertTrue(trees, trees.contains("T " + name + " status=0"));
	}
}
