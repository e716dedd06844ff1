/*
 * Keys for the two layout groups the mirror loader builds from types 0 and 1.
 */
package com.tormero.photoeditor.view.mirror.model;

public enum MirrorMode {
    TWO_D, THREE_D,
}
