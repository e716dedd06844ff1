/*
 * Gathers watermarks under a name and type read from one group element. Watermarks are appended in
 * document order, and getWatermarks returns the list itself, so callers see later additions.
 */
package com.tormero.camera.watermarks;

import java.util.ArrayList;
import java.util.List;

public class WatermarkGroup {

    private final List<Watermark> watermarks = new ArrayList<>();

    private String name;

    private String type;

    public List<Watermark> getWatermarks() {
        return watermarks;
    }

    public void addWatermark(Watermark watermark) {
        this.watermarks.add(watermark);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
