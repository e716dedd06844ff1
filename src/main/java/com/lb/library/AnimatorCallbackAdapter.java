/*
 * Abstract AnimatorListenerAdapter subclass; subclasses override only the callbacks they need.
 */
package com.lb.library;

import android.animation.AnimatorListenerAdapter;

public abstract class AnimatorCallbackAdapter extends AnimatorListenerAdapter {
}
