/*
 * Global listener that DownloadManager calls for every download once StickerDownloads.download
 * registers it. It ignores start and progress. When a download with a sticker key ends with result
 * 0, it posts a success DownloadEvent and tells FuDataHelper the sticker arrived.
 */
package com.tormero.camera.model.download;

import android.util.Log;

import com.lb.library.DebugFlags;
import com.tormero.download.DownloadListener;
import com.tormero.event.MainThreadBus;
import com.tormero.face.beauty.FuDataHelper;

public class StickerDownloadListener implements DownloadListener {
    @Override
    public void onDownloadStart(String key) {
    }

    @Override
    public void onDownloadProgress(String key, long current, long total) {

    }

    @Override
    public void onDownloadEnd(String key, int state) {
        // Only result 0 is acted on. Any other result code is dropped silently.
        if (state == 0) {
            if(DebugFlags.DEBUG){
                Log.e("devlog", "StickerItemGlobalListener onDownloadEnd :" + key);
            }
            if(StickerDownloads.isStickerKey(key)){
                MainThreadBus.getInstance().post(new DownloadEvent(key, true));
                //贴图下载完成
                FuDataHelper.getInstance().onStickerDownloaded(key);
            }
        }

    }
}
