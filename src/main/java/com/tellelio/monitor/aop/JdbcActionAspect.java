/*
 * Wraps each public int execute method of the JDBC flow actions in a CAT "SQL" transaction named
 * after the action class. Before the action runs, it logs events describing the statement. These
 * cover its kind and its text, taken from the configuration map or from the business context, or a
 * SELECT rebuilt from table settings. They also include the data source URL. Each transaction is
 * marked success or failed and is completed in the finally block. Failures other than
 * BaseException are rethrown wrapped in one.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.AbstractJDBCAction;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.core.util.StringUtil;
import com.tellelio.monitor.util.MonitorUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class JdbcActionAspect {

	/**
	 * Matches execute methods of classes directly in the jdbc action package that return int; the
	 * advice below relies on that int return.
	 */
	@Pointcut("execution(public int com.tellelio.core.flow.action.jdbc.*.execute(..))")
	public void executeJdbcPointCut() {
	}

	@Around("executeJdbcPointCut()")
	public int aroundExecuteJdbcAction(ProceedingJoinPoint joinPoint) throws Throwable {

		// The advice assumes the target is an AbstractJDBCAction and that its first two arguments
		// are the business context and the action's configuration map.
		AbstractJDBCAction jdbcAction = (AbstractJDBCAction) joinPoint.getThis();
		BlogicContext blogicContext = (BlogicContext) joinPoint.getArgs()[0];
		@SuppressWarnings("unchecked")
		DataMap<Object> confMap = (DataMap<Object>) joinPoint.getArgs()[1];

		Trace.log("MONITOR", 0, "cat start to monitor JdbcAction : {}", jdbcAction.getClass());

		String className = MonitorUtil.getClassName(jdbcAction.getClass().toString());
		Transaction t = Cat.getProducer().newTransaction("SQL", className);
		try {
			// Classes whose simplified name ends in "ProxyAction" still get a transaction, but no
			// SQL events are logged for them.
			if (!className.endsWith("ProxyAction")) {
				String sql = "";
				if (confMap.containsKey("execSql")) {
					sql = String.valueOf(confMap.getElementValue("execSql"));
					// A value beginning with '#' is a key into the business context data map, so
					// "#userSql" logs the statement stored under "userSql".
					if (sql.startsWith("#")) {
						sql = String.valueOf(((DataMap<?>) blogicContext.getDataMap()).getElementValue(sql.substring(1)));
					}
					// The kind is found by substring: text containing "update " in any case logs
					// UPDATE, and lower-cased text containing "delete " logs DELETE. Anything
					// else, such as a MERGE, is logged as INSERT.
					if (sql.toLowerCase().contains("update ") || sql.contains("UPDATE ")) {
						Cat.logEvent("SQL.Method", "UPDATE");
					} else if (sql.toLowerCase().contains("delete ") || sql.toLowerCase().contains("DELETE ")) {
						Cat.logEvent("SQL.Method", "DELETE");
					} else {
						Cat.logEvent("SQL.Method", "INSERT");
					}
					Cat.logEvent("SQL.ExecSql", sql);
				} else if (confMap.containsKey("querySql")) {
					sql = String.valueOf(confMap.getElementValue("querySql"));
					if (sql.startsWith("#")) {
						sql = String.valueOf(((DataMap<?>) blogicContext.getDataMap()).getElementValue(sql.substring(1)));
					}
					Cat.logEvent("SQL.Method", "SELECT");
					Cat.logEvent("SQL.QuerySql", sql);
				} else if (confMap.containsKey("queryTables")) {
					Cat.logEvent("SQL.Method", "SELECT");
					StringBuffer querySql = new StringBuffer();
					querySql.append("SELECT ");
					// Blank parts are left out, so fields "id,name", tables "user" and condition
					// "id=1" give "SELECT id,name FROM user WHERE id=1". Empty fields give "SELECT
					// FROM user".
					querySql.append(StringUtil.hasText(confMap.get("queryFields")) ? confMap.getElementValue("queryFields") : "");
					querySql.append(" FROM ");
					querySql.append(confMap.getElementValue("queryTables"));
					if (StringUtil.hasText(confMap.get("queryCondition"))) {
						querySql.append(" WHERE ");
						querySql.append(confMap.getElementValue("queryCondition"));
					}
					if (StringUtil.hasText(confMap.get("queryOrder"))) {
						querySql.append(" ORDER BY ");
						querySql.append(confMap.getElementValue("queryOrder"));
					}
					Cat.logEvent("SQL.QuerySql", querySql.toString());
				}
				// The data source setting is a Spring bean name, and the bean is resolved here so
				// that MonitorUtil can extract its URL.
				if (confMap.containsKey("dataSource") && StringUtil.hasText(confMap.get("dataSource"))) {
					Cat.logEvent("SQL.Database", MonitorUtil.getUrlFromDS(SpringContextsUtil.getBean(confMap.getElementValue("dataSource"))));
				}
			}

			// The events are logged before proceeding so that they belong to this transaction, and
			// the int cast matches the pointcut's return type.
			int result = (int) joinPoint.proceed();

			t.setStatus(Message.SUCCESS);
			return result;
		} catch (BaseException e) {
			Cat.getProducer().logError(e);
			t.setStatus(e);
			throw e;
		} catch (Exception e) {
			Cat.getProducer().logError(e);
			t.setStatus(e);
			throw new BaseException(e);
		} finally {
			// This runs on success and on every exception path, so the transaction is closed even
			// when an Error propagates uncaught.
			t.complete();
		}

	}
}
