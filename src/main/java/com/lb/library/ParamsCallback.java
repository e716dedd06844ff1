/*
 * Single-method callback that delivers a value of type T.
 */
package com.lb.library;

public interface ParamsCallback<T> {

    void onParamsFeedback(T params);
}
