package com.lb.library.listener;

public interface SizeChangedListener {
    void onSizeChanged(int w, int h);
}
