/*
 * Declares the "WashoutColor" filter, a DownloadableFilter tied to entry 4 of
 * DownloadUrls.lutUrls; the constructor's file path and getAssetKey both read that one entry.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;

import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.filter.base.DownloadableFilter;

public class WashoutColorFilter extends DownloadableFilter {

    public WashoutColorFilter(Context context, int percent) {
        super(DownloadHelper.getFilePath(DownloadUrls.lutUrls[FILTER_INDEX]), context);
        // The percent argument is kept in the inherited id field; no intensity is applied here.
        this.id = percent;
    }

    @Override
    public String getAssetKey() {
        return DownloadUrls.lutUrls[FILTER_INDEX];
    }

    @Override
    public String getName() {
        return "WashoutColor";
    }

    private static final int FILTER_INDEX = 4;
}
