/*
 * Forwards a click on any view to the shared AppWallManager, reporting the GiftEntity captured
 * when this listener was built.
 */
package com.tormero.photoeditor.manager;

import android.view.View;

import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;

class GiftClickListener implements View.OnClickListener {

    final GiftEntity giftEntity;

    GiftClickListener(GiftEntity giftEntity) {
        this.giftEntity = giftEntity;
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().onGiftClicked(giftEntity);
    }
}
