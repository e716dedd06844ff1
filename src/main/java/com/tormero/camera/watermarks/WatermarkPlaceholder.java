/*
 * An empty event that carries no data; WatermarkTextView rereads its location text when it
 * receives one on the bus.
 */
package com.tormero.camera.watermarks;

/**
 * 位置数据变化时发送的事件
 */
public class WatermarkPlaceholder {

    public WatermarkPlaceholder() {
    }
}
