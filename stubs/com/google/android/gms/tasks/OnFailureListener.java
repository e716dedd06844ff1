// Stand-in for com.google.android.gms.tasks.OnFailureListener (play-services-tasks): called members only.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
