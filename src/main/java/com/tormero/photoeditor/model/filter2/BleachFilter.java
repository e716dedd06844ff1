/*
 * Declares the "Bleach" filter, a DownloadableFilter bound to entry 5 of DownloadUrls.lutUrls,
 * which supplies both the local file path and the getAssetKey value.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;

import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.filter.base.DownloadableFilter;

public class BleachFilter extends DownloadableFilter {

    public BleachFilter(Context context, int percent) {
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
        return "Bleach";
    }

    private static final int FILTER_INDEX = 5;
}
