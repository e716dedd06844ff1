package com.tormero.photoeditor.utils;

/**
 * Rough device class, from the processor count and the memory the VM may use.
 */
public class DeviceLevel {
    private static final DeviceLevel INSTANCE = new DeviceLevel();
    private final boolean highLevel;

    private DeviceLevel() {
        Runtime runtime = Runtime.getRuntime();
        highLevel = runtime.availableProcessors() >= 6 && runtime.maxMemory() >= 256L * 1024 * 1024;
    }

    public static DeviceLevel getInstance() {
        return INSTANCE;
    }

    public boolean isHighLevel() {
        return highLevel;
    }
}
