/*
 * Wraps a single string value set at construction and readable through a getter.
 */
package com.tormero.photoeditor.model.holder;

public class LabelHolder {
    private String value;
    
    public LabelHolder(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return value;
    }
}
