/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; every load answers "no fill", views stay empty. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Answers "no fill" on the main thread, after the caller's load call has returned. */
    public static void answerNoFill(final Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
