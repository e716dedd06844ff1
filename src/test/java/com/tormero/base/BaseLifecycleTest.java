/*
 * Tests the base activity, fragment, dialog, bottom sheet and popup classes through small
 * subclasses. Each subclass builds a framework list-item layout or a TextView and records the view
 * it was handed. HostActivity hosts each of them. The tests drive the lifecycle with Robolectric
 * controllers and idle the main looper after show and dismiss, because fragment transactions and
 * dialog showing run as posted tasks.
 */
package com.tormero.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.base.activity.BBottomSheetDialog;
import com.tormero.base.activity.BDialog;
import com.tormero.base.activity.BFragment;
import com.tormero.base.popup.BasePopup;
import com.tormero.music.view.square.CornerFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseLifecycleTest {

    public static class TextFragment extends BFragment<HostActivity> {
        /**
         * Set by onBindView so the test can check that the base class passed the fragment's own
         * root view.
         */
        View bound;

        @Override
        protected int getViewLayoutId() {
            // A framework layout keeps the test independent of the app's resources.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
            bound = view;
        }
    }

    public static class TextDialog extends BDialog<HostActivity> {
        /**
         * The base dialog asks subclasses for its background; plain white is enough here.
         */
        @Override
        protected Drawable createBackgroundDrawable() {
            return new ColorDrawable(Color.WHITE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText("dialog body");
            return view;
        }
    }

    public static class Sheet extends BBottomSheetDialog<HostActivity> {
        @Override
        protected Drawable createBackgroundDrawable() {
            return new ColorDrawable(Color.WHITE);
        }

        @Override
        protected View onCreateBottomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText("sheet body");
            return view;
        }
    }

    public static class Popup extends BasePopup<HostActivity> {
        /**
         * Filled while the popup is constructed, since the test asserts it before show is called.
         */
        View bound;

        Popup(HostActivity activity) {
            super(activity, true);
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onBindView(View view) {
            bound = view;
        }
    }

    @Test
    public void activityPreparesItsContentViewAndBindsIt() {
        // setupActivity runs create through resume. The base class must have inflated the layout,
        // made it the content view and passed that same view to bindView, and must have reported
        // content ready exactly once.
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        assertNotNull(activity.boundRoot);
        assertSame(activity.getContentView(), activity.boundRoot);
        assertTrue(activity.boundRoot.findViewById(android.R.id.text1) instanceof TextView);
        assertEquals(1, activity.contentReadyCount);
    }

    @Test
    public void fragmentBindsItsViewWhenAdded() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        TextFragment fragment = new TextFragment();
        // commitNow runs the transaction synchronously, so onBindView has already run when the
        // assertions follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.bound);
        assertSame(fragment.getView(), fragment.bound);
    }

    @Test
    public void dialogShowsAndADismissAfterSaveWaitsForTheNextResume() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        TextDialog dialog = new TextDialog();
        dialog.show(activity.getSupportFragmentManager(), "text");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(HostActivity.findText(dialog.getDialog().getWindow().getDecorView(), "dialog body"));

        // After saveInstanceState the fragment manager's state is saved. The dismiss that follows
        // therefore must not remove the fragment yet, and it must still be found by its tag.
        controller.pause().stop().saveInstanceState(new Bundle());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("text"));

        // Once the activity starts and resumes again, the held-back dismiss completes and the tag
        // lookup returns null.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("text"));
    }

    @Test
    public void bottomSheetPutsItsViewInTheSheetAndDismisses() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        Sheet sheet = new Sheet();
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.getDialog().isShowing());
        View body = HostActivity.findText(sheet.getDialog().getWindow().getDecorView(), "sheet body");
        // The sheet body must sit directly in the rounded container that carries the id from
        // ResourceIds.DialogIds.bottomSheetId.
        assertTrue(body.getParent() instanceof CornerFrameLayout);
        assertEquals(ResourceIds.DialogIds.bottomSheetId, ((View) body.getParent()).getId());

        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sheet"));
    }

    @Test
    public void popupShowsAndIsReleasedWithItsActivityOnly() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        // A second activity of a subclass, with its own popup, shows that releasing by activity
        // affects only the popups of that activity.
        HostActivity other = Robolectric.setupActivity(HostActivity.Second.class);
        Popup popup = new Popup(activity);
        Popup otherPopup = new Popup(other);
        assertNotNull(popup.bound);
        popup.show(activity.getContentView());
        otherPopup.show(other.getContentView());
        assertTrue(popup.isShowing());

        // Releasing by activity dismisses popup but leaves otherPopup showing; the form without
        // arguments then dismisses the rest.
        BasePopup.releasePopupWindow(activity);
        assertFalse(popup.isShowing());
        assertTrue(otherPopup.isShowing());
        BasePopup.releasePopupWindow();
        assertFalse(otherPopup.isShowing());
    }
}
