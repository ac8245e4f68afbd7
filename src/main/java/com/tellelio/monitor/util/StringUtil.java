package com.tellelio.monitor.util;

public class StringUtil {

    /**
     * Returns the simple class name from a class description, cutting off any proxy suffix after "$$".
     */
    public static String getClassName(String clazz) {
        int startIndex = clazz.lastIndexOf(".");
        int endIndex = clazz.indexOf("$$");
        if (endIndex < 0) {
            endIndex = clazz.length();
        }
        // For "class a.b.Foo$$X1" this gives "Foo". With no dot the start is 0, and with no "$$"
        // the end is the full length.
        return clazz.substring(startIndex + 1, endIndex);
    }

    public static void main(String[] args) {
        System.out.println(getClassName("class com.tellelio.cache.redis.manager.IFPRedisManager$$EnhancerBySpringCGLIB$$aac7a952"));
    }
}
