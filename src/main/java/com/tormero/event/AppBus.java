/*
 * Gives the application one entry point to its event bus by returning the MainThreadBus singleton.
 */
package com.tormero.event;

/**
 * 应用的事件总线就是 {@link MainThreadBus}。
 */
public class AppBus {

    public static MainThreadBus getInstance() {
        return MainThreadBus.getInstance();
    }
}
