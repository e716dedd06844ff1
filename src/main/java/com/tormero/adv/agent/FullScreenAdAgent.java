/*
 * Abstract base for ad agents shown over the whole screen; it only passes its constructor
 * arguments to AdAgent.
 */
package com.tormero.adv.agent;

import android.content.Context;

public abstract class FullScreenAdAgent extends AdAgent {
    protected FullScreenAdAgent(Context context, String groupName, String admobId, int admobIndex, int admobIdLength) {
        super(context, groupName, admobId, admobIndex, admobIdLength);
    }
}
