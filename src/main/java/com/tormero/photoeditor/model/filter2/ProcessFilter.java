/*
 * Defines a downloadable filter built on entry 8 of DownloadUrls.lutUrls. The constructor passes
 * the local file path for that entry to DownloadableFilter, and getAssetKey returns the same
 * entry, so both must keep using index 8.
 */
package com.tormero.photoeditor.model.filter2;

import android.content.Context;

import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.filter.base.DownloadableFilter;

public class ProcessFilter extends DownloadableFilter {

    public ProcessFilter(final Context context, final int p) {
        super(DownloadHelper.getFilePath(DownloadUrls.lutUrls[8]), context);

        this.id = p;
    }

    @Override
    public String getAssetKey() {
        return DownloadUrls.lutUrls[8];
    }

    @Override
    public String getName() {
        return "Process";
    }
}
