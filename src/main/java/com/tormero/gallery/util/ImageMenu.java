/*
 * Appends the context menu entries for one media entity to a list supplied by the caller, in a
 * fixed order. Image-only entries are added when entity.isImage() is true, and SVG files lose the
 * photo setup and print entries.
 */
package com.tormero.gallery.util;

import com.tormero.beautycam.R;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.popup.MenuItem;

import java.util.List;

public class ImageMenu {

    public static void buildMenu(List<MenuItem> menuItems, ImageEntity entity) {
        menuItems.add(MenuItem.create(R.string.copy_to));
        menuItems.add(MenuItem.create(R.string.move_to));
        if (entity.isImage()) {
            menuItems.add(MenuItem.create(R.string.collage));
        }
        menuItems.add(MenuItem.create(R.string.play_slide_show));
        if(entity.isImage()) {
            menuItems.add(MenuItem.createWithArrow(R.string.main_rotate));
        }
        menuItems.add(MenuItem.create(R.string.main_rename));
        // A non-image gets 5 entries, an SVG image gets 7, and any other image gets 9.
        if (entity.isImage() && !FileUtils.isSvgEntity(entity)) {
            menuItems.add(MenuItem.create(R.string.set_up_photos));
            menuItems.add(MenuItem.create(R.string.print));
        }
        menuItems.add(MenuItem.create(R.string.open_with));
    }
}
