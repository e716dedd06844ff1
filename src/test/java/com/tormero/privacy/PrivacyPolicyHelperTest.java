/*
 * Robolectric tests of the privacy consent flow. One test shows the in-activity policy panel and
 * checks that Start needs the check box before it stores agreement and calls the listener. Another
 * checks that the policy is needed for a consent locale but not for the US, and never once agreed.
 * A third opens two dialogs and checks that agreeing in one closes only that one. The tests change
 * the default locale, and an @After method puts it back.
 */
package com.tormero.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.tormero.beautycam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyHelperTest {

    /**
     * Captured when the instance is created, before a test changes it, so restoreLocale can undo
     * the change.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * Counts onAgreed calls so the tests can check the listener fired exactly once.
     */
    private static class CountingListener implements PrivacyPolicyListener {
        int agreed;

        @Override
        public void onAgreed() {
            agreed++;
        }

        @Override
        public void onRefused() {
        }

        @Override
        public PrivacyPolicyParams getParams() {
            // No params are supplied; the flows tested here run with a null return.
            return null;
        }
    }

    @Test
    public void startNeedsTheTickThenStoresAgreementAndCallsListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CountingListener listener = new CountingListener();
        PrivacyPolicyHelper.show(activity, true, 0xffe91e63, listener);

        View start = activity.findViewById(R.id.privacy_start);
        View tip = activity.findViewById(R.id.privacy_toast);
        // Without the tick, Start only shows the tip: nothing is stored and the listener is not
        // called.
        start.performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertFalse(PrivacyPolicyHelper.isAgreed(activity));
        assertEquals(0, listener.agreed);
        // Advancing the looper 2.1 s lets the delayed hide of the tip run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        assertEquals(View.GONE, tip.getVisibility());

        activity.findViewById(R.id.privacy_check).performClick();
        // With the box ticked, Start stores agreement, calls the listener once, and removes the
        // panel from the activity.
        start.performClick();
        assertTrue(PrivacyPolicyHelper.isAgreed(activity));
        assertEquals(1, listener.agreed);
        assertNull(activity.findViewById(R.id.privacy_start));
    }

    @Test
    public void policyIsShownOnlyForConsentCountriesUntilAgreed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Locale.setDefault(Locale.US);
        // US is outside the consent set, so no policy is needed even without agreement.
        assertFalse(PrivacyPolicyHelper.shouldShowPolicy(activity));
        Locale.setDefault(Locale.GERMANY);
        assertTrue(PrivacyPolicyHelper.shouldShowPolicy(activity));
        // Agreement is stored per app, not per locale, so the German check then turns false.
        PrivacyPolicyHelper.setAgreed(activity, true);
        assertFalse(PrivacyPolicyHelper.shouldShowPolicy(activity));
    }

    @Test
    public void clickedDialogIsTheOneThatCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PrivacyPolicyDialog.showDialog(activity, new CountingListener());
        // The latest dialog is read after each show, so first and second refer to two separate
        // dialogs.
        Dialog first = ShadowDialog.getLatestDialog();
        PrivacyPolicyDialog.showDialog(activity, new CountingListener());
        Dialog second = ShadowDialog.getLatestDialog();
        // Agreeing in the first dialog must close that dialog only; the second stays on screen.
        first.findViewById(R.id.privacy_agree).performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }
}
