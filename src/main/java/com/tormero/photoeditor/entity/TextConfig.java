package com.tormero.photoeditor.entity;

/**
 * Text settings snapshot that a text sticker keeps in its undo state; it holds no values of its
 * own yet.
 */
public class TextConfig {
}
