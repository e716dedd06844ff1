package com.tormero.photoeditor.model.filter.impl;

/**
 * Effect list item: muted mask look.
 */
public class MaskItem18Filter extends ToneFilter {

    public MaskItem18Filter(int id) {
        super(id, 0.03f, 1.15f, 0.55f, 1.02f, 1.00f, 0.96f);
    }
}
