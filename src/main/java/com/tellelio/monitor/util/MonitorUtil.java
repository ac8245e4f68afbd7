/*
 * Helpers for monitoring that cut a proxy class name down to its simple name and read the JDBC URL
 * from a Spring or Druid data source, falling back to an empty string.
 */
package com.tellelio.monitor.util;

import com.alibaba.druid.pool.DruidDataSource;
import com.tellelio.core.log.Trace;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class MonitorUtil {

    /**
     * Takes the text between the last dot and the first "$$", so
     * "...manager.IFPRedisManager$$EnhancerBySpringCGLIB$$aac7a952" gives "IFPRedisManager";
     * without "$$" after the last dot, substring throws.
     */
    public static String getClassName(String clazz) {
        int startIndex = clazz.lastIndexOf(".");
        int endIndex = clazz.indexOf("$$");
        return clazz.substring(startIndex + 1, endIndex);
    }

    /**
     * The interceptor's simple class name from its class name, with or without a proxy suffix.
     */
    public static String getInterceptorName(String clazz) {
        return StringUtil.getClassName(clazz);
    }

    /**
     * Null or any other type yields "", and an exception from getUrl is logged at debug level and
     * also yields "".
     */
    public static String getUrlFromDS(Object ds) {
        try {
            if (ds instanceof DriverManagerDataSource)
                return ((DriverManagerDataSource) ds).getUrl();
            if (ds instanceof DruidDataSource)
                return ((DruidDataSource) ds).getUrl();
            else
                return "";
        } catch (Exception e) {
            Trace.logDebug("JDBC", "have not used {} datasource", new Object[]{"Spring JDBC"});
            return "";
        }
    }

    /**
     * Prints the name extracted from a sample CGLIB proxy class.
     */
    public static void main(String[] args) {
        System.out
                .println(MonitorUtil
                        .getClassName("class com.tellelio.cache.redis.manager.IFPRedisManager$$EnhancerBySpringCGLIB$$aac7a952"));
    }
}
