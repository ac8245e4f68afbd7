/*
 * Calls the framework's SJT action beans and DataSourceHandle from the Host context, so the
 * aspects wrap them, and checks the printed trees. An action bean is timed twice under SQL, once
 * by class and once by bean id. It adds events for the statement's first keyword, the statement
 * text, and the data source given both as URL and as bean name. A statement written as #key is
 * first looked up in the business data map. Changes to the shared orders table are undone or leave
 * its values as seeded.
 */
package com.tellelio.monitor;

import static com.tellelio.monitor.FlowActionTest.conf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.druid.pool.DruidDataSource;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.flow.action.jdbc.SJTExecuteOneAction;
import com.tellelio.core.flow.action.jdbc.SJTProxyAction;
import com.tellelio.core.flow.action.jdbc.SJTQueryMultPageAction;
import com.tellelio.core.flow.action.jdbc.SJTQueryOneAction;
import com.tellelio.core.jdbc.DataSourceHandle;

import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/** The framework's SJT action beans and its DataSourceHandle, timed by the aspects. */
public class JdbcAspectTest {

	@Test
	public void jdbcActionBeanIsTimedByClassAndById() throws Exception {
		SJTExecuteOneAction action = Host.bean(SJTExecuteOneAction.class);
		// Setting row 1 to the value it already has affects one row without changing the shared
		// data.
		String trees = Host.trees(() -> assertEquals(1, action.execute(new BlogicContext(),
				conf("dataSource", "orderDb", "execSql", "UPDATE orders SET item = 'tea' WHERE id = 1"))));
		assertTrue(trees, trees.contains("T SQL SJTExecuteOneAction status=0"));
		assertTrue(trees, trees.contains("T SQL sjtExecute status=0"));
		// The Method event is the statement's first keyword, in upper case.
		assertTrue(trees, trees.contains("E SQL.Method UPDATE status=0"));
		assertTrue(trees, trees.contains("E SQL.ExecSql UPDATE orders SET item = 'tea' WHERE id = 1 status=0"));
		// Events under both ExecSql and execSql must carry the statement text.
		assertTrue(trees, trees.contains("E SQL.execSql UPDATE orders SET item = 'tea' WHERE id = 1 status=0"));
		assertTrue(trees, trees.contains("E SQL.Database " + Host.URL + " status=0"));
		assertTrue(trees, trees.contains("E SQL.Database orderDb status=0"));
	}

	@Test
	public void statementKindsAndKeysFromTheBusinessData() throws Exception {
		SJTExecuteOneAction action = Host.bean(SJTExecuteOneAction.class);
		BlogicContext context = new BlogicContext();
		// #addSql makes the action take its statement from the data map key addSql, and the events
		// log the resolved text.
		context.getDataMap().put("addSql", "INSERT INTO orders VALUES (9, 'salt')");
		String trees = Host.trees(() -> {
			action.execute(context, conf("dataSource", "orderDb", "execSql", "#addSql"));
			// Lower-case delete is still reported as DELETE, and it removes the row just added.
			action.execute(context, conf("dataSource", "orderDb", "execSql", "delete from orders where id = 9"));
		});
		assertTrue(trees, trees.contains("E SQL.Method INSERT status=0"));
		assertTrue(trees, trees.contains("E SQL.ExecSql INSERT INTO orders VALUES (9, 'salt') status=0"));
		assertTrue(trees, trees.contains("E SQL.Method DELETE status=0"));
	}

	@Test
	public void queriesAndDruidDataSource() throws Exception {
		BlogicContext context = new BlogicContext();
		context.getDataMap().put("oneSql", "SELECT item FROM orders WHERE id = 2");
		String trees = Host.trees(() -> {
			Host.bean(SJTQueryOneAction.class).execute(context, conf("dataSource", "druidDb", "querySql", "#oneSql"));
			// The paged action assembles SELECT fields FROM tables WHERE condition ORDER BY order:
			// id, item / orders / id > 0 / id gives the text asserted below.
			Host.bean(SJTQueryMultPageAction.class).execute(context, conf("dataSource", "druidDb",
					"queryFields", "id, item", "queryTables", "orders", "queryCondition", "id > 0", "queryOrder", "id"));
		});
		// Row 2 is rice, read through the Druid pool from the same database that orderDb seeded.
		assertEquals("rice", context.getDataMap().get("ITEM"));
		assertTrue(trees, trees.contains("E SQL.Method SELECT status=0"));
		assertTrue(trees, trees.contains("E SQL.QuerySql SELECT item FROM orders WHERE id = 2 status=0"));
		assertTrue(trees, trees.contains("E SQL.QuerySql SELECT id, item FROM orders WHERE id > 0 ORDER BY id status=0"));
		assertTrue(trees, trees.contains("E SQL.querySql SELECT id, item FROM orders WHERE id > 0 ORDER BY id status=0"));
		assertTrue(trees, trees.contains("E SQL.Database " + Host.URL + ";MODE=Regular status=0"));
	}

	@Test
	public void proxyActionIsTimedWithoutEvents() throws Exception {
		String trees = Host.trees(() -> Host.bean(SJTProxyAction.class).execute(new BlogicContext(),
				conf("proxyAction", "sjtQueryOne", "dataSource", "orderDb", "querySql", "SELECT item FROM orders WHERE id = 1")));
		// Takes the text from the proxy's transaction up to the delegated action's; indexOf
		// returns -1 if either is missing, and substring then throws.
		String proxy = trees.substring(trees.indexOf("T SQL SJTProxyAction"), trees.indexOf("T SQL SJTQueryOneAction"));
		assertTrue(trees, proxy.startsWith("T SQL SJTProxyAction status=0"));
		// Method events appear only under the delegated action, not in the proxy's own part.
		assertFalse(trees, proxy.contains("E SQL.Method"));
		assertTrue(trees, trees.contains("E SQL.QuerySql SELECT item FROM orders WHERE id = 1 status=0"));
	}

	@Test
	public void dataSourceHandleRecordsTheConnection() throws Exception {
		// Fetching a template alone is enough to log a DATABASE transaction with an INFO event
		// whose data starts with {.
		String trees = Host.trees(() -> Host.bean(DataSourceHandle.class).getJdbcTemplate("orderDb"));
		assertTrue(trees, trees.contains("T SQL DATABASE status=0"));
		assertTrue(trees, trees.contains("E SQL.DATABASE.INFO {"));
		// in a transaction on a pool of one connection, the handle's template still gets its data
		DruidDataSource pool = Host.bean(DruidDataSource.class);
		// The transaction holds the pool's only connection. If getJdbcTemplate opened a second one
		// to record its info, the 1000 ms wait would expire and the query would fail.
		String inTransaction = Host.trees(() -> assertEquals("tea", new TransactionTemplate(new DataSourceTransactionManager(pool))
				.execute(status -> Host.bean(DataSourceHandle.class).getJdbcTemplate("druidDb")
						.queryForObject("SELECT item FROM orders WHERE id = 1", String.class))));
		assertTrue(inTransaction, inTransaction.contains("E SQL.DATABASE.INFO {"));
	}
}
