/*
 * Spring configuration shared by all tests. It scans the project's packages with class-based
 * AspectJ proxies and declares what a host application would: two data sources on one in-memory H2
 * database, a swagger document, a cache with its server, framework action and connector beans, and
 * three controllers keyed by URI. context builds this once per JVM, and bean fetches from it.
 * trees redirects System.out during a call so a test receives the printed CAT trees as a string.
 */
package com.tellelio.monitor;

import com.alibaba.druid.pool.DruidDataSource;
import com.tellelio.cache.action.CacheGetAction;
import com.tellelio.cache.bean.CacheServer;
import com.tellelio.cache.bean.IFPCache;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.SJTExecuteOneAction;
import com.tellelio.core.flow.action.jdbc.SJTProxyAction;
import com.tellelio.core.flow.action.jdbc.SJTQueryMultPageAction;
import com.tellelio.core.flow.action.jdbc.SJTQueryOneAction;
import com.tellelio.core.flow.action.rpc.DubboFlowAction;
import com.tellelio.gateway.action.GatewayServiceAction;
import com.tellelio.gateway.connector.AbstractHttpConnector;
import com.tellelio.gateway.connector.AbstractTcpConnector;
import com.tellelio.gateway.connector.AbstractWSDLConnector;
import com.tellelio.web.controller.IController;
import com.tellelio.web.swagger.init.IFPInitializeSwaggerApi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/** The host's part in the tests: a Spring context configured as the IFP framework's host would. */
@Configuration
@ComponentScan("com.tellelio")
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class Host {
	/**
	 * Both data sources use this database, and JdbcAspectTest expects this URL in SQL.Database
	 * events.
	 */
	static final String URL = "jdbc:h2:mem:monitor;DB_CLOSE_DELAY=-1";

	/**
	 * Built lazily and never closed; being static, it is shared by every test class in the JVM,
	 * together with any rows they change.
	 */
	private static AnnotationConfigWebApplicationContext context;

	/**
	 * synchronized so that two first callers cannot build two contexts.
	 */
	static synchronized AnnotationConfigWebApplicationContext context() {
		if (context == null) {
			context = new AnnotationConfigWebApplicationContext();
			context.register(Host.class);
			context.refresh();
		}
		return context;
	}

	static <T> T bean(Class<T> type) {
		return context().getBean(type);
	}

	/**
	 * Like Runnable but may throw checked exceptions, so JDBC and servlet calls can be passed
	 * directly.
	 */
	interface Call {
		void run() throws Exception;
	}

	/** Runs the call and returns what it printed: the CAT trees it finished. */
	static String trees(Call call) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			call.run();
		} finally {
			// Restored in finally so a failing call never leaves System.out redirected; the
			// captured text is echoed so it still shows in the test log.
			System.setOut(console);
			console.print(printed);
		}
		// toString decodes the bytes with the platform's default charset.
		return printed.toString();
	}

	@Bean
	public DriverManagerDataSource orderDb() {
		DriverManagerDataSource dataSource = new DriverManagerDataSource(URL, "sa", "");
		// The seeded rows are shared by every test class, so tests that add rows delete them
		// again.
		new JdbcTemplate(dataSource).execute("CREATE TABLE orders(id INT PRIMARY KEY, item VARCHAR(20));"
				+ "INSERT INTO orders VALUES (1, 'tea'), (2, 'rice')");
		return dataSource;
	}

	@Bean
	public DruidDataSource druidDb() {
		DruidDataSource dataSource = new DruidDataSource();
		// The option makes this URL differ from orderDb's while naming the same in-memory
		// database, so events can tell the two sources apart and both read the same orders rows.
		dataSource.setUrl(URL + ";MODE=Regular");
		dataSource.setUsername("sa");
		// At most one connection, with a 1000 ms wait for it; JdbcAspectTest relies on this to
		// show that the handle's template reuses a transaction's connection instead of blocking on
		// a second one.
		dataSource.setMaxActive(1);
		dataSource.setMaxWait(1000);
		return dataSource;
	}

	@Bean
	public IFPInitializeSwaggerApi swaggerApi() {
		return new IFPInitializeSwaggerApi("classpath:swagger.json");
	}

	@Bean
	public IFPCache orders() {
		// The bean name orders is the cache name the tests pass, and its server is what the
		// Cache.redis.server event shows.
		return new IFPCache(new CacheServer("localhost", 6379));
	}

	@Bean
	public SJTExecuteOneAction sjtExecute() {
		// Bean names matter here: JdbcAspectTest expects a transaction named sjtExecute, and
		// SJTProxyAction's proxyAction refers to sjtQueryOne.
		return new SJTExecuteOneAction();
	}

	@Bean
	public SJTQueryOneAction sjtQueryOne() {
		return new SJTQueryOneAction();
	}

	@Bean
	public SJTQueryMultPageAction sjtQueryPage() {
		return new SJTQueryMultPageAction();
	}

	@Bean
	public SJTProxyAction sjtProxy() {
		return new SJTProxyAction();
	}

	@Bean
	public DubboFlowAction dubboFlow() {
		return new DubboFlowAction();
	}

	@Bean
	public CacheGetAction cacheGet() {
		return new CacheGetAction();
	}

	@Bean
	public GatewayServiceAction gatewayService() {
		return new GatewayServiceAction();
	}

	@Bean
	public AbstractTcpConnector tcpConnector() {
		return new AbstractTcpConnector("localhost", 9000);
	}

	@Bean
	public AbstractHttpConnector httpConnector() {
		return new AbstractHttpConnector("http://localhost/pay", "POST", 3000, "UTF-8");
	}

	@Bean
	public AbstractWSDLConnector wsdlConnector() {
		return new AbstractWSDLConnector("http://localhost/ws?wsdl", "GBK");
	}

	/**
	 * Controllers are looked up by URI as bean name; the servlet test expects count 2 in this
	 * body.
	 */
	@Bean("/api/orders")
	public IController ordersController() {
		return context -> Collections.singletonMap("count", 2);
	}

	@Bean("/api/numbered")
	public IController numberedController() {
		return context -> Collections.singletonMap("count", 0);
	}

	@Bean("/api/refuse")
	public IController refuseController() {
		// Throws a BaseException with code E100, which drives the servlet's handled-failure path.
		return context -> {
			throw new BaseException("E100", "order refused");
		};
	}
}
