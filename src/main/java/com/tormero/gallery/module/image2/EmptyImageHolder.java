/*
 * Declares a class with no fields or methods, so instances carry nothing beyond their type.
 */
package com.tormero.gallery.module.image2;

public class EmptyImageHolder {
}
