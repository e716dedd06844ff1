/*
 * Turns a throwable into short text; both methods accept null, toMessage returning null and
 * describe returning the word "null".
 */
package com.lb.library;

public class ExceptionUtils {

    /**
     * 异常的消息，没有消息时用类名。
     */
    public static String toMessage(Throwable e) {
        if (e == null) {
            return null;
        }
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }

    /**
     * 类名加消息，例如 "java.io.IOException: timeout"。
     */
    public static String describe(Throwable e) {
        return e == null ? "null" : e.toString();
    }
}
