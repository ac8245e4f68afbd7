/*
 * Wraps each call to DataSourceHandle.getJdbcTemplate in a CAT transaction of type "SQL", name
 * "DATABASE", and hands back the template the call returns. After the call succeeds it logs one
 * event with the client info of a connection from that template's data source, then marks the
 * transaction successful. Failures are logged to CAT and marked on the transaction, and the
 * transaction is completed on every path.
 */
package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.jdbc.DataSourceHandle;
import com.tellelio.core.log.Trace;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Component;

import java.sql.Connection;

import javax.sql.DataSource;

@Aspect
@Component
public class DatabaseAspect {

    @Pointcut("execution(* com.tellelio.core.jdbc.DataSourceHandle.getJdbcTemplate(..))")
    public void getJdbcTemplatePointCut() {
    }

    @Around("getJdbcTemplatePointCut()")
    public JdbcTemplate aroundGetJdbcTemplatePointCut(ProceedingJoinPoint joinPoint) throws Throwable {
        DataSourceHandle dataSourceHandle = (DataSourceHandle) joinPoint.getThis();
        Trace.log("MONITOR", 0, "cat start to monitor database : {}", new Object[]{dataSourceHandle.getClass()});
        Transaction t = Cat.getProducer().newTransaction("SQL", "DATABASE");
        try {
            JdbcTemplate jdbcTemplate = (JdbcTemplate) joinPoint.proceed();
            // Takes the connection only to log its client info: the running transaction's one if
            // there is one. A failure here leaves the event out and still hands the template on.
            DataSource dataSource = jdbcTemplate.getDataSource();
            Connection connection = null;
            try {
                connection = DataSourceUtils.getConnection(dataSource);
                Cat.logEvent("SQL.DATABASE.INFO", connection.getClientInfo().toString());
            } catch (Exception e) {
            } finally {
                // Runs even when getConnection failed and connection is still null; Spring's
                // releaseConnection returns at once for a null connection.
                DataSourceUtils.releaseConnection(connection, dataSource);
            }
            t.setStatus(Message.SUCCESS);
            return jdbcTemplate;
        } catch (BaseException e) {
            Cat.getProducer().logError(e);
            // BaseException is rethrown unchanged so callers see the original type.
            t.setStatus(e);
            throw e;
        } catch (Exception e) {
            Cat.getProducer().logError(e);
            t.setStatus(e);
            // Any other Exception reaches callers wrapped in BaseException. An Error skips both
            // catches and leaves the status unset.
            throw new BaseException(e);
        } finally {
            t.complete();
        }
    }
}
