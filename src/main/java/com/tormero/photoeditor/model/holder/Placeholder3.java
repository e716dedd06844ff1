/*
 * Declares an empty public class with no members of its own.
 */
package com.tormero.photoeditor.model.holder;

public class Placeholder3 {}
