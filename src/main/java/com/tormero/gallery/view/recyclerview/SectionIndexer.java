package com.tormero.gallery.view.recyclerview;

/**
 * Gives the title of the section that holds an adapter position, for the fast-scroll label.
 */
public interface SectionIndexer {

    String getSectionTitle(int position);
}
