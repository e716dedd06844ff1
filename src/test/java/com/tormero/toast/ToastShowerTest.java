/*
 * Checks under Robolectric that ToastShower shows its message as a view inside the activity's own
 * layout rather than as a system toast. A second show reuses that same view and only changes its
 * text. The view is removed from the activity only after the display time has passed since the
 * latest show.
 */
package com.tormero.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.tormero.beautycam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToastShowerTest {

    @Test
    public void toastAppearsAndGoesAfterItsDurationCountedFromTheLastShow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ToastShower.show(new ToastBuilder(activity).setMessage(R.string.privacy_start));
        TextView toast = activity.findViewById(R.id.toast_default_view_id);
        assertNotNull(toast);
        assertEquals("Start", toast.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ToastShower.show(new ToastBuilder(activity).setMessage(R.string.privacy_agree));
        assertEquals("Agree", toast.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(activity.findViewById(R.id.toast_default_view_id));

        // With the second show at 1500 ms and the view still present at 3000 ms, it must be gone
        // by 3600 ms, so the display time counted from the last show is above 1500 ms and at most
        // 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(activity.findViewById(R.id.toast_default_view_id));
    }
}
