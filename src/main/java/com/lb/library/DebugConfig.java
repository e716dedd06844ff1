package com.lb.library;

/**
 * {@link DebugFlags#enabled} 的另一个名字，由 LibrarySetup.init 同步。
 */
public class DebugConfig {

    public static boolean debug = false;
}
