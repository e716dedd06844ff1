/*
 * Creates fresh stateless instances only through the static create factory, because the
 * constructor is private.
 */
package com.tormero.gallery.module.image2;

public class SelectionBuilderL {
	private SelectionBuilderL() {
	}

	public static SelectionBuilderL create() {
		return new SelectionBuilderL();
	}
}
