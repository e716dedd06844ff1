// Stand-in for com.google.android.gms.tasks.OnSuccessListener (play-services-tasks): called members only.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
