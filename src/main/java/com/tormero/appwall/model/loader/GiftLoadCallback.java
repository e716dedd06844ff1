/*
 * Receives load begin and end events; GiftLoader passes 0 for local and 1 for network.
 */
package com.tormero.appwall.model.loader;

import com.tormero.appwall.bean.GiftLoadResult;

public interface GiftLoadCallback {
    void onLoadBegin(int source);

    void onLoadEnd(int source, GiftLoadResult giftResult);
}
