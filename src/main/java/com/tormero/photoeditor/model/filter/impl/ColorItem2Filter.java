package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.filter.base.DownloadableFilter;

/**
 * Fairy tale filter drawn from a downloaded lookup table chosen by FILTER_INDEX.
 */
public class ColorItem2Filter extends DownloadableFilter {

    public ColorItem2Filter(Context context, int percent) {
        // The file path and the asset key both come from lutUrls[FILTER_INDEX], so they name the
        // same download.
        super(DownloadHelper.getFilePath(DownloadUrls.lutUrls[FILTER_INDEX]), context);
        this.id = percent;
    }

    @Override
    public String getAssetKey() {
        return DownloadUrls.lutUrls[FILTER_INDEX];
    }

    @Override
    public String getName() {
        return "FairyTale";
    }

    /**
     * Index 1 of lutUrls is the fairy tale table.
     */
    private static final int FILTER_INDEX = 1;
}
