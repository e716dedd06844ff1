/*
 * Serves a prebuilt list of BasePage objects through BasePagerAdapter. The page count is the list
 * size, or zero for a null list, and createPage hands back the stored page instead of building a
 * new one.
 */
package com.tormero.photoeditor.ui.sticker.adapter;

import androidx.appcompat.app.AppCompatActivity;

import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.base.BasePagerAdapter;
import com.tormero.photoeditor.view.sticker.StickerView;

import java.util.List;

public class StickerItemAdapter2 extends BasePagerAdapter {
    private AppCompatActivity activity;
    private StickerView stickerView;

    private List<BasePage> items;

    public StickerItemAdapter2(AppCompatActivity activity, StickerView stickerView, List<BasePage> items) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public BasePage createPage(int position) {
        // Returns the page object already held at that index, so repeated requests for one
        // position give the same instance.
        return items.get(position);
    }
}
