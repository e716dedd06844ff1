/*
 * A FrameLayout with only its code and XML-inflation constructors, so it behaves as a plain
 * FrameLayout.
 */
package com.lb.library.translucent;

public class TranslucentBarFrameLayout extends android.widget.FrameLayout {
    public TranslucentBarFrameLayout(android.content.Context context) { super(context); }
    public TranslucentBarFrameLayout(android.content.Context context, android.util.AttributeSet attrs) { super(context, attrs); }
}
