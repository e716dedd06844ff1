package com.tormero.appwall.image;

import com.tormero.appwall.GiftEntity;

/**
 * Told when a gift's image has been loaded.
 */
public interface DataChangeListener {
    void onGiftBitmapLoaded(GiftEntity gift);
}
