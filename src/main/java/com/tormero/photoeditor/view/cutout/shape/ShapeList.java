/*
 * Builds the fixed, ordered set of shape entries: type codes that ShapeView passes to
 * ShapePathFactory, plus an optional size in dp.
 */
package com.tormero.photoeditor.view.cutout.shape;

import java.util.ArrayList;
import java.util.List;

public class ShapeList {

    /**
     * Allocates a new ArrayList and new entities on each call, so callers may modify the result
     * without affecting later calls.
     */
    public static List<ShapeEntity> getShapes() {
        List<ShapeEntity> list = new ArrayList<>();
        // Type 0 appears twice, with size 0 and size 20. This is the only size given, and equals
        // tells the two apart by it.
        list.add(new ShapeEntity(0));
        list.add(new ShapeEntity(0, 20));
        // Negative codes sit before the non-negative ones. What each code draws is decided by
        // ShapePathFactory.
        list.add(new ShapeEntity(-1));
        list.add(new ShapeEntity(-3));
        list.add(new ShapeEntity(-8));
        list.add(new ShapeEntity(-9));
        list.add(new ShapeEntity(-14));
        list.add(new ShapeEntity(-15));
        list.add(new ShapeEntity(-16));
        list.add(new ShapeEntity(-17));
        list.add(new ShapeEntity(-18));
        list.add(new ShapeEntity(-19));
        list.add(new ShapeEntity(10));
        list.add(new ShapeEntity(11));
        list.add(new ShapeEntity(12));
        list.add(new ShapeEntity(13));
        list.add(new ShapeEntity(15));
        list.add(new ShapeEntity(16));
        list.add(new ShapeEntity(17));
        list.add(new ShapeEntity(18));
        list.add(new ShapeEntity(19));
        list.add(new ShapeEntity(20));
        list.add(new ShapeEntity(21));
        list.add(new ShapeEntity(22));
        list.add(new ShapeEntity(49));
        list.add(new ShapeEntity(50));
        list.add(new ShapeEntity(54));
        list.add(new ShapeEntity(55));
        list.add(new ShapeEntity(56));
        list.add(new ShapeEntity(57));
        list.add(new ShapeEntity(60));
        list.add(new ShapeEntity(63));
        list.add(new ShapeEntity(66));
        list.add(new ShapeEntity(68));
        list.add(new ShapeEntity(69));
        list.add(new ShapeEntity(76));
        list.add(new ShapeEntity(82));
        list.add(new ShapeEntity(84));
        list.add(new ShapeEntity(94));
        list.add(new ShapeEntity(129));
        list.add(new ShapeEntity(170));
        list.add(new ShapeEntity(171));
        list.add(new ShapeEntity(172));
        list.add(new ShapeEntity(182));
        list.add(new ShapeEntity(192));
        list.add(new ShapeEntity(208));
        list.add(new ShapeEntity(223));
        list.add(new ShapeEntity(225));
        list.add(new ShapeEntity(226));
        // The list holds 49 entries.
        return list;
    }
}
