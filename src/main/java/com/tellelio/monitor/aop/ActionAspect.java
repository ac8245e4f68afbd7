/*
 * Wraps each public int-returning execute method of the jdbc action package in a Cat "SQL"
 * transaction named by the action's id. Before the call proceeds, it logs the data source and at
 * most one SQL text event taken from the action's configuration map. The transaction is marked
 * successful after the call returns, or errors are logged against it and rethrown as
 * BaseException.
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
import com.tellelio.core.util.StringUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ActionAspect {

    @Pointcut("execution(public int com.tellelio.core.flow.action.jdbc.*.execute(..))")
    public void executeJdbcActionPointCut() {}

    @Around("executeJdbcActionPointCut()")
    public int aroundExecuteJdbcAction(ProceedingJoinPoint joinPoint) throws Throwable {
        // The casts assume the intercepted object is an AbstractJDBCAction and that the first two
        // arguments are a BlogicContext and a DataMap. If they are not, the call fails here,
        // before any transaction is opened.
        AbstractJDBCAction jdbcAction = (AbstractJDBCAction) joinPoint.getThis();
        BlogicContext context = (BlogicContext) joinPoint.getArgs()[0];
        DataMap confMap = (DataMap) joinPoint.getArgs()[1];
        Trace.log("MONITOR", 0, "cat start to monitor Action : {}", jdbcAction.getClass());
        Transaction t = Cat.getProducer().newTransaction("SQL", jdbcAction.getId());
        try {
            Cat.logEvent("SQL.Database", confMap.getElementValue("dataSource"));
            // Precedence is execSql, then querySql, then a query rebuilt from its parts; when none
            // of these keys is present, only the data source event is logged.
            if (confMap.containsKey("execSql")) {
                Cat.logEvent("SQL.execSql", confMap.getElementValue("execSql"));
            } else if (confMap.containsKey("querySql")) {
                Cat.logEvent("SQL.querySql", confMap.getElementValue("querySql"));
            } else if (confMap.containsKey("queryTables")) {
                // rebuild the query from its configured parts
                StringBuffer querySql = new StringBuffer();
                querySql.append("SELECT ");
                querySql.append(confMap.getElementValue("queryFields"));
                querySql.append(" FROM ");
                querySql.append(confMap.getElementValue("queryTables"));
                // Example: queryFields "id", queryTables "t", an empty queryCondition and
                // queryOrder "id" give "SELECT id FROM t ORDER BY id".
                if (StringUtil.hasText(confMap.getElementValue("queryCondition"))) {
                    querySql.append(" WHERE ");
                    querySql.append(confMap.getElementValue("queryCondition"));
                }
                if (StringUtil.hasText(confMap.getElementValue("queryOrder"))) {
                    querySql.append(" ORDER BY ");
                    querySql.append(confMap.getElementValue("queryOrder"));
                }
                Cat.logEvent("SQL.querySql", querySql.toString());
            }
            // The pointcut matches only methods returning int, so the boxed result is always an
            // Integer.
            int result = (Integer) joinPoint.proceed();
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
            t.complete();
        }
    }

}
