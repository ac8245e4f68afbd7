/*
 * Builds a Spring web context from this class, scanning the project's packages with class-based
 * AspectJ proxies, and declares an in-memory H2 orders table, a swagger document and one
 * controller keyed by the URI /api/orders. main serves that context through IFPCatRequestServlet
 * in Jetty on loopback, posts once to /api/orders and prints the status and body. After Jetty
 * stops, it exports Orders over Dubbo with the provider filter, calls it once through a reference
 * with the consumer filter and prints the answer. The two parts share only the port setting: HTTP
 * takes the port and Dubbo the next one.
 */
package example;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.rpc.RpcContext;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.monitor.action.jdbc.CatSJTQueryMultAction;
import com.tellelio.monitor.servlet.IFPCatRequestServlet;
import com.tellelio.web.controller.IController;
import com.tellelio.web.swagger.init.IFPInitializeSwaggerApi;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Does a host's part and calls each job once: IFPCatRequestServlet in Jetty, whose controller runs a
 * Cat* flow action, and a Dubbo call through the project's filters. The CAT stand-in prints the trees.
 */
@Configuration
@ComponentScan("com.tellelio")
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class Example {

	/**
	 * Remote interface that is exported and referenced over Dubbo; the provider builds find's
	 * reply text from the item it is given.
	 */
	public interface Orders {
		String find(String item);
	}

	@Bean
	public DriverManagerDataSource orderDb() {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database after its last connection closes,
		// so the table created here is still there when the controller later opens a new
		// connection.
		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", "sa", "");
		// Runs once per context because the bean is a singleton, and seeds two rows, tea and rice.
		new JdbcTemplate(dataSource).execute("CREATE TABLE orders(id INT PRIMARY KEY, item VARCHAR(20));"
				+ "INSERT INTO orders VALUES (1, 'tea'), (2, 'rice')");
		return dataSource;
	}

	@Bean
	public IFPInitializeSwaggerApi swaggerApi() {
		// The file: prefix makes Spring resolve this path against the working directory, so the
		// example has to be started from the directory that holds example/.
		return new IFPInitializeSwaggerApi("file:example/swagger.json");
	}

	/** The framework runs a CatSJTQueryMultAction where its flow names an SJTQueryMultAction. */
	@Bean("/api/orders")
	public IController ordersController() {
		// Each request builds a fresh BlogicContext, so no data map is carried from one request to
		// the next.
		return context -> {
			BlogicContext blogicContext = new BlogicContext();
			DataMap<Object> conf = new DataMap<>();
			// The data source is given by the bean name orderDb, not by a JDBC URL.
			conf.put("dataSource", "orderDb");
			conf.put("querySql", "SELECT item FROM orders");
			Map<String, Object> output = new HashMap<>();
			// The action's return value becomes count; over the two seeded rows it should be 2, as
			// FlowActionTest shows the same action returning 3 after a third row is added.
			output.put("count", new CatSJTQueryMultAction().execute(blogicContext, conf));
			// The rows that were read are left in the business context's data map under
			// resultList, so they are taken from there after execute returns.
			output.put("orders", blogicContext.getDataMap().get("resultList"));
			return output;
		};
	}

	public static void main(String[] args) throws Exception {
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(Example.class);
		// refresh creates every bean, including the seeded table and the aspect proxies, before
		// the servlet receives the context.
		context.refresh();

		// The port comes from the example.port system property and defaults to 8089; Dubbo uses
		// the next port, so both ports must be free.
		int port = Integer.getInteger("example.port", 8089);
		Server jetty = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler handler = new ServletContextHandler();
		IFPCatRequestServlet servlet = new IFPCatRequestServlet();
		servlet.setApplicationContext(context);
		handler.addServlet(new ServletHolder(servlet), "/*");
		jetty.setHandler(handler);
		jetty.start();
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/orders").openConnection();
		http.setRequestMethod("POST");
		// getResponseCode is the call that sends the POST.
		System.out.println("HTTP " + http.getResponseCode() + " " + StreamUtils.copyToString(http.getInputStream(), StandardCharsets.UTF_8));
		jetty.stop();

		// Dubbo 2.6 binds every address when the host reads as a loopback one (127.x.x.x), so it is
		// given in its short form, which Java resolves to 127.0.0.1 alone.
		ServiceConfig<Orders> service = new ServiceConfig<>();
		service.setApplication(new ApplicationConfig("order-provider"));
		// Without a registry the service is only reachable by direct URL, which is why the
		// reference below sets one.
		service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
		service.setProtocol(new ProtocolConfig("dubbo", port + 1));
		service.getProtocol().setHost("127.0.1");
		service.setInterface(Orders.class);
		// The application attachment is sent by the consumer side, so this prints "tea found for
		// order-web".
		service.setRef(item -> item + " found for " + RpcContext.getContext().getAttachment("application"));
		service.setFilter("catProviderFilter");
		service.export();
		ReferenceConfig<Orders> reference = new ReferenceConfig<>();
		reference.setApplication(new ApplicationConfig("order-web"));
		reference.setInterface(Orders.class);
		reference.setUrl("dubbo://127.0.1:" + (port + 1));
		reference.setFilter("catConsumerFilter");
		System.out.println("Dubbo " + reference.get().find("tea"));
		reference.destroy();
		service.unexport();
		System.exit(0);
	}
}
