/*
 * Runs library setup by delegating to LibrarySetup.init, which copies the debug switches.
 */
package com.lb.library.startup;

import com.lb.library.setup.LibrarySetup;

/**
 * 应用注册到 ActivityTracker 之后的库初始化。
 */
public class StartupHelper {

    public static void init() {
        LibrarySetup.init();
    }
}
