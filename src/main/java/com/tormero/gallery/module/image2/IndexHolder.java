/*
 * Wraps one immutable int, exposed as the public final field value and set through create.
 */
package com.tormero.gallery.module.image2;

public class IndexHolder {
	public final int value;

	private IndexHolder(int value) {
		this.value = value;
	}

	public static IndexHolder create(int value) {
		return new IndexHolder(value);
	}
}
