/*
 * Exports Greeting over Dubbo on a free loopback port with the provider filter and calls it
 * through a reference with the consumer filter, capturing the CAT trees each call prints. Three
 * calls run in order: a good call, a call whose implementation throws, and a call after the
 * service is unexported, which is why unexport sits between the second and third. The trees of the
 * good call must link up: the consumer's RemoteCall event carries the provider tree's id as its
 * data, and the provider tree names the consumer tree as its parent and root.
 */
package com.tellelio.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;

import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A Dubbo consumer and provider on localhost, through the project's filters by name. */
public class DubboFilterTest {

	public interface Greeting {
		String greet(String name);
	}

	@Test
	public void providerTreeContinuesTheConsumerTreeAndFailedCallIsAnError() throws Exception {
		int port;
		// A server socket on port 0 gets a port the OS reports as free; try-with-resources
		// releases it again before Dubbo binds the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ServiceConfig<Greeting> service = new ServiceConfig<>();
		service.setApplication(new ApplicationConfig("order-provider"));
		service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
		service.setProtocol(new ProtocolConfig("dubbo", port));
		// Dubbo 2.6 binds every address when the host reads as a loopback one (127.x.x.x), so it is given in
		// its short form, which Java resolves to 127.0.0.1 alone
		service.getProtocol().setHost("127.0.1");
		service.setInterface(Greeting.class);
		service.setRef(name -> {
			// An empty name makes the service throw, which drives the refused case.
			if (name.isEmpty())
				throw new IllegalStateException("no name");
			// The application attachment arrives from the consumer, so a good call answers with
			// the consumer's name, order-consumer.
			return "hello " + name + " from " + RpcContext.getContext().getAttachment("application");
		});
		service.setFilter("catProviderFilter");
		service.export();

		ReferenceConfig<Greeting> reference = new ReferenceConfig<>();
		reference.setApplication(new ApplicationConfig("order-consumer"));
		reference.setInterface(Greeting.class);
		reference.setUrl("dubbo://127.0.1:" + port);
		reference.setFilter("catConsumerFilter");
		// A one-element array lets the lambda pass the answer out, since captured locals must be
		// effectively final.
		String[] answer = new String[1];
		String trees = Host.trees(() -> answer[0] = reference.get().greet("tea"));
		String refused = Host.trees(() -> {
			try {
				reference.get().greet("");
				fail("the service's exception must reach the caller");
			} catch (IllegalStateException e) {
			}
		});
		// With no provider left, the third call fails at the transport and Dubbo throws
		// RpcException instead of the service's exception.
		service.unexport();
		String failed = Host.trees(() -> {
			try {
				reference.get().greet("rice");
				fail("a call that fails must throw");
			} catch (RpcException e) {
			}
		});
		reference.destroy();
		// Matches one transaction marked ERROR; \S+ takes the service URL and \d+ms any duration.
		Pattern error = Pattern.compile("T dubbo\\.services \\S+ status=ERROR \\d+ms");
		Matcher refusedSides = error.matcher(refused); // consumer and provider
		// find runs twice, so the refused call must leave two ERROR transactions.
		assertTrue(refused, refusedSides.find() && refusedSides.find());
		// The failed call needs only one, since no provider ran.
		assertTrue(failed, error.matcher(failed).find());

		assertEquals("hello tea from order-consumer", answer[0]);
		// Group 1 captures the consumer tree's id and group 2 the data of its RemoteCall event.
		Matcher consumer = Pattern.compile("CAT tree (\\S+) parent=null root=null\n  T dubbo.services dubbo://\\S+ status=0 \\d+ms\n"
				+ "    E RemoteCall  status=0 data=(\\S+)\n").matcher(trees);
		assertTrue(trees, consumer.find());
		// Example: consumer id a1 with RemoteCall data b2 requires the text "CAT tree b2 parent=a1
		// root=a1" followed by a dubbo.services transaction.
		String provider = "CAT tree " + consumer.group(2) + " parent=" + consumer.group(1) + " root=" + consumer.group(1) + "\n  T dubbo.services dubbo://";
		assertTrue(trees, trees.contains(provider));
	}
}
