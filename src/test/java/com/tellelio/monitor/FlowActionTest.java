/*
 * Runs the Cat* SQL and Dubbo flow actions, built with new, on hand-made configuration maps, and
 * checks both their return values and the CAT trees Host.trees captures. The SQL actions name
 * their data source by the bean name orderDb, so the Host context is built once before any test.
 * conf is also shared with the other aspect tests.
 */
package com.tellelio.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.monitor.action.dubbo.CatDubboFlowAction;
import com.tellelio.monitor.action.jdbc.CatSJTExecuteOneAction;
import com.tellelio.monitor.action.jdbc.CatSJTQueryMultAction;
import com.tellelio.monitor.action.jdbc.CatSJTQueryMultPageAction;
import com.tellelio.monitor.action.jdbc.CatSJTQueryOneAction;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.BadSqlGrammarException;

/** The Cat* actions that the framework creates in place of its own. */
public class FlowActionTest {

	@BeforeClass
	public static void host() {
		Host.context();
	}

	/**
	 * Takes alternating keys and values: conf("a", "1", "b", "2") gives {a=1, b=2}; an odd count
	 * throws ArrayIndexOutOfBoundsException when it reads the missing value.
	 */
	static DataMap<Object> conf(String... pairs) {
		DataMap<Object> conf = new DataMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			conf.put(pairs[i], pairs[i + 1]);
		return conf;
	}

	@Test
	public void sqlActionsRecordTheirStatementsAndHandBackTheParentsResult() throws Exception {
		// One BlogicContext is shared by all five actions, so each later assertion reads whatever
		// the last action left in its data map.
		BlogicContext context = new BlogicContext();
		int[] results = new int[4];
		String trees = Host.trees(() -> {
			// Adds a third row, milk, so the later queries see three rows; the DELETE at the end
			// removes it again so other tests find only the two seeded rows.
			results[0] = new CatSJTExecuteOneAction().execute(context, conf("dataSource", "orderDb",
					"execSql", "INSERT INTO orders VALUES (3, 'milk')"));
			results[1] = new CatSJTQueryOneAction().execute(context, conf("dataSource", "orderDb",
					"querySql", "SELECT item FROM orders WHERE id = 3"));
			results[2] = new CatSJTQueryMultAction().execute(context, conf("dataSource", "orderDb",
					"querySql", "SELECT * FROM orders"));
			// The paged action builds its query from fields, tables and condition; id > 1 over ids
			// 1, 2 and 3 leaves 2.
			results[3] = new CatSJTQueryMultPageAction().execute(context, conf("dataSource", "orderDb",
					"queryFields", "id", "queryTables", "orders", "queryCondition", "id > 1"));
			new CatSJTExecuteOneAction().execute(context, conf("dataSource", "orderDb", "execSql", "DELETE FROM orders WHERE id = 3"));
		});
		assertEquals(1, results[0]);
		// QueryOne leaves the row's column in the data map under its upper-case name, ITEM.
		assertEquals("milk", context.getDataMap().get("ITEM"));
		assertEquals(3, results[2]);
		assertEquals(2, results[3]);
		// resultList was last written by the paged query, so it holds two rows, not the three of
		// the plain query.
		assertEquals(2, ((List<?>) context.getDataMap().get("resultList")).size());
		assertTrue(trees, trees.contains("T SQL EXECUTE status=0"));
		assertTrue(trees, trees.contains("E SQL.ExecSql INSERT INTO orders VALUES (3, 'milk') status=0"));
		assertTrue(trees, trees.contains("T SQL QueryOne status=0"));
		assertTrue(trees, trees.contains("E SQL.QueryOne SELECT item FROM orders WHERE id = 3 status=0"));
		assertTrue(trees, trees.contains("T SQL QueryMult status=0"));
		assertTrue(trees, trees.contains("E SQL.QuerySql SELECT * FROM orders status=0"));
		assertTrue(trees, trees.contains("T SQL QueryMultPage status=0"));
		assertTrue(trees, trees.contains("E SQL.QueryTables orders status=0"));
		assertTrue(trees, trees.contains("E SQL.Database orderDb status=0"));
		assertTrue(trees, trees.contains("E SQL.Method QueryMultPage status=0"));
	}

	@Test
	public void failingStatementIsLoggedAndWrapped() throws Exception {
		String trees = Host.trees(() -> {
			try {
				// The insert targets a table that does not exist, so the statement fails.
				new CatSJTExecuteOneAction().execute(new BlogicContext(), conf("dataSource", "orderDb", "execSql", "INSERT INTO nothing VALUES (1)"));
				fail("a failing statement must throw");
			} catch (BaseException e) {
				// The action wraps Spring's BadSqlGrammarException as the cause of a
				// BaseException.
				assertTrue(e.getCause() instanceof BadSqlGrammarException);
			}
		});
		// A failed transaction's status is the exception's class name, and an Error event named by
		// that class is marked ERROR.
		assertTrue(trees, trees.contains("T SQL EXECUTE status=" + BadSqlGrammarException.class.getName()));
		assertTrue(trees, trees.contains("E Error " + BadSqlGrammarException.class.getName() + " status=ERROR"));
	}

	@Test
	public void dubboFlowActionIsNamedByItsLogicId() throws Exception {
		// The Dubbo flow action returns 0 here, and its transaction and its event are both named
		// by the logicId.
		String trees = Host.trees(() -> assertEquals(0, new CatDubboFlowAction().execute(new BlogicContext(), conf("logicId", "order.pay"))));
		assertTrue(trees, trees.contains("T DubboFlow order.pay status=0"));
		assertTrue(trees, trees.contains("E DubboFlow order.pay status=0"));
	}
}
