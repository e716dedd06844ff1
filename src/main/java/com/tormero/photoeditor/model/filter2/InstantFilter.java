/*
 * Defines a filter backed by a downloaded file. The constructor hands DownloadableFilter the local
 * path derived from entry 7 of DownloadUrls.lutUrls, getAssetKey returns that same entry as the
 * key, and the display name is fixed.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;

import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.filter.base.DownloadableFilter;

public class InstantFilter extends DownloadableFilter {
    public InstantFilter(Context context,int filterType) {
        // The local path and getAssetKey must use the same index, 7.
        super(DownloadHelper.getFilePath(DownloadUrls.lutUrls[7]), context);
        this.filterType = filterType;
    }

    @Override
    public String getAssetKey() {
        return DownloadUrls.lutUrls[7];
    }

    @Override
    public String getFilterName() {
        return "Instant";
    }
}
