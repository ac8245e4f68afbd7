/*
 * Drives one IFPCatRequestServlet through service with mock requests, after giving it the Host
 * context and initialising it once, and checks both the response body and the printed trees. call
 * captures the trees of a single request. The tests cover naming by swagger summary, the fallback
 * to the URI's last segment, a controller that throws BaseException, and a path with no
 * controller.
 */
package com.tellelio.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tellelio.core.exception.BaseException;
import com.tellelio.monitor.servlet.IFPCatRequestServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/** IFPCatRequestServlet, initialised and called through the Servlet API. */
public class RequestServletTest {

	/**
	 * One servlet is shared by all tests and initialised once in init.
	 */
	private static final IFPCatRequestServlet SERVLET = new IFPCatRequestServlet();

	@BeforeClass
	public static void init() throws Exception {
		// The context is set before init.
		SERVLET.setApplicationContext(Host.context());
		SERVLET.init(new MockServletConfig());
	}

	static String call(String method, String uri, MockHttpServletResponse response) throws Exception {
		return Host.trees(() -> SERVLET.service(new MockHttpServletRequest(method, uri), response));
	}

	@Test
	public void requestIsNamedBySwaggerSummary() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		String trees = call("POST", "/api/orders", response);
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("\"count\":2"));
		// The regex keeps the hex part after the reqId's last hyphen: a reqId of IFP-app-1f gives
		// 1f, which must be the tree's message id.
		String reqId = response.getContentAsString().replaceAll(".*\"reqId\":\"[^\"]*-([0-9a-f]+)\".*", "$1");
		// The root Http transaction is named by the swagger summary, Query orders.
		assertTrue(trees, trees.contains("CAT tree " + reqId + " parent=null root=null\n  T Http Query orders status=0"));
		assertTrue(trees, trees.contains("    T Http.Info IFP-" + reqId + " status=0"));
	}

	@Test
	public void digitsOnlySummaryGivesTheUrisLastSegment() throws Exception {
		String trees = call("GET", "/api/numbered", new MockHttpServletResponse());
		assertTrue(trees, trees.contains("T Http numbered status=0"));
	}

	/** The unknown path, missing from the document too, is named by its last segment. */
	@Test
	public void handledFailureSetsTheStatusAndUnhandledOneIsRethrown() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The controller's BaseException becomes a response carrying errorMessage, the message
		// becomes the transaction status, and the code E100 is logged as an event.
		String trees = call("POST", "/api/refuse", response);
		assertTrue(response.getContentAsString().contains("\"errorMessage\":\"order refused\""));
		assertTrue(trees, trees.contains("T Http Refuse order status=order refused"));
		assertTrue(trees, trees.contains("E Exception E100 status=0"));
		trees = Host.trees(() -> {
			try {
				// No controller bean is named /api/lost.do, so service throws with a BaseException
				// cause coded IFP404. The transaction status is that class's name, and .do is
				// dropped from the name.
				SERVLET.service(new MockHttpServletRequest("GET", "/api/lost.do"), new MockHttpServletResponse());
				fail("an unknown controller must fail");
			} catch (Exception e) {
				assertEquals("IFP404", ((BaseException) e.getCause()).getErrorCode());
			}
		});
		assertTrue(trees, trees.contains("T Http lost status=" + BaseException.class.getName()));
		assertTrue(trees, trees.contains("E Exception IFP404 status=0"));
	}
}
