/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; every load answers "no fill", views stay empty. */
package com.google.android.gms.ads;

public class VideoController {
    private boolean muted;

    public void mute(boolean mute) {
        muted = mute;
    }
}
