/*
 * Checks the two ways CursorSeekBar reports progress. The bar is measured and laid out at a known
 * size, and a listener records each progress value with its fromUser flag in two parallel lists.
 * setProgress calls come first, then a tap, and the last entries in those lists are checked.
 */
package com.tormero.photoeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CursorSeekBarTest {

    /** Only drags report fromUser; setProgress notifies only when asked, and values are clamped. */
    @Test
    public void dragsReportFromUserAndSetProgressNotifiesOnRequest() {
        CursorSeekBar bar = new CursorSeekBar(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        // A fixed 1000 x 100 px size makes touch x positions map to known places on the bar.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        final List<Float> values = new ArrayList<>();
        final List<Boolean> fromUser = new ArrayList<>();
        bar.setListener(new CursorSeekBar.CursorSeekBarListener() {
            @Override
            public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean user) {
                values.add(progress);
                fromUser.add(user);
            }

            @Override
            public void onStartTrackingTouch(CursorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(CursorSeekBar seekBar) {
            }
        });

        // With notify false the listener gets nothing, so the lists stay empty.
        bar.setProgress(10, false);
        assertTrue(values.isEmpty());
        // The out-of-range value is clamped: MAX is what is reported, with fromUser false.
        bar.setProgress(100, true);
        assertEquals(CursorSeekBar.MAX, values.get(0), 0.001f);
        assertFalse(fromUser.get(0));

        long t = SystemClock.uptimeMillis();
        // A tap at x = 500, the middle of the 1000 px bar, is expected to report 0 with fromUser
        // true.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 50, 0));
        assertEquals(0f, values.get(values.size() - 1), 0.001f);
        assertTrue(fromUser.get(fromUser.size() - 1));
    }
}
