package com.tellelio.monitor.aop;

import com.dianping.cat.Cat;
import com.dianping.cat.message.Transaction;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.jdbc.DataSourceHandle;
import com.tellelio.core.log.Trace;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.sql.Connection;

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
            // Borrows a connection only to log its client info, and try-with-resources gives it
            // back. A failure here fails the whole call even though the template was already
            // obtained.
            try (Connection connection = jdbcTemplate.getDataSource().getConnection()) {
                Cat.logEvent("SQL.DATABASE.INFO", connection.getClientInfo().toString());
            }
            t.setStatus("0");
            return jdbcTemplate;
        } catch (BaseException e) {
            Cat.getProducer().logError(e);
            t.setStatus(e);
            throw e;
        } catch (Exception e) {
            Cat.getProducer().logError(e);
            t.setStatus(e);
            // Any other exception reaches callers wrapped in BaseException, while a BaseException
            // is rethrown as is.
            throw new BaseException(e);
        } finally {
            // Runs on every path, so the transaction is always completed.
            t.complete();
        }
    }
}
