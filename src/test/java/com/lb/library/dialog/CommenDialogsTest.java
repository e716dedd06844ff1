/*
 * Robolectric tests for the shared dialogs: a material dialog with a title, message and two
 * buttons, a list dialog, and a progress dialog. They also cover closing dialogs per activity, a
 * finishing activity and an empty list. Each test takes the dialog just shown from
 * ShadowDialog.getLatestDialog and searches its decor view for text or a ListView. After each test
 * CommenBaseDialog.dismissAll runs.
 */
package com.lb.library.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.progress.CommenProgressDialog;
import com.tormero.base.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CommenDialogsTest {

    @After
    public void closeDialogs() {
        // Closes whatever a test left showing so it cannot leak into later tests.
        CommenBaseDialog.dismissAll();
    }

    @Test
    public void materialDialogShowsItsPartsAndAButtonReachesItsListener() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        final AtomicInteger which = new AtomicInteger();
        // Starts from the activity's defaults, then overrides the title, message, both button
        // labels and only the positive listener.
        CommenMaterialDialog.DialogParams params = CommenMaterialDialog.DialogParams.createDefault(activity);
        params.title = "Delete photo";
        params.message = "It cannot be undone.";
        params.positiveText = "Delete";
        params.negativeText = "Cancel";
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                which.set(w);
            }
        };
        CommenMaterialDialog.showCommenDialog(activity, params);
        // getLatestDialog returns the most recently shown dialog, here the one just created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        // Text is searched for across the dialog's whole decor view.
        assertNotNull(HostActivity.findText(root, "Delete photo"));
        assertNotNull(HostActivity.findText(root, "It cannot be undone."));
        // allCaps is on by default.
        assertNotNull(HostActivity.findText(root, "CANCEL"));

        // The same params in the same activity reuse the dialog that is showing.
        CommenMaterialDialog.showCommenDialog(activity, params);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // A button with a listener leaves closing to the listener; one without closes the dialog.
        HostActivity.findText(root, "DELETE").performClick();
        // The listener receives the button constant BUTTON_POSITIVE as its which argument.
        assertEquals(DialogInterface.BUTTON_POSITIVE, which.get());
        assertTrue(dialog.isShowing());
        HostActivity.findText(root, "CANCEL").performClick();
        // The main looper is drained so a dismissal posted by the click runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listDialogPassesThePickedRowToTheListener() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        final AtomicInteger picked = new AtomicInteger(-1);
        // Three rows, so the valid positions are 0 to 2.
        CommenMaterialListDialog.ListParams params = CommenMaterialListDialog.ListParams.create(activity, Arrays.asList("Small", "Medium", "Large"));
        params.title = "Size";
        params.onItemClickListener = (parent, view, position, id) -> picked.set(position);
        CommenMaterialListDialog.showCommenListDialog(activity, params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ListView list = findList(dialog.getWindow().getDecorView());
        assertEquals(3, list.getAdapter().getCount());
        // Clicking row 2 with id 2 must reach the listener with position 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(2, picked.get());
    }

    private static ListView findList(View view) {
        // Depth-first search of the view tree that returns the first ListView found, or null when
        // there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void progressDialogShowsItsMessageAndDismissAllClosesIt() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        final AtomicInteger dismissed = new AtomicInteger();
        // Starts from the activity's defaults, then sets the message and a dismiss listener that
        // counts calls.
        CommenProgressDialog.ProgressDialogParams params = CommenProgressDialog.ProgressDialogParams.createDefault(activity);
        params.message = "Saving";
        params.onDismissListener = dialog -> dismissed.incrementAndGet();
        CommenProgressDialog.showProgressDialog(activity, params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(HostActivity.findText(dialog.getWindow().getDecorView(), "Saving"));
        // The progress dialog must not be cancelable.
        assertFalse(shadowOf(dialog).isCancelable());

        CommenProgressDialog.dismissAll();
        // The looper is drained so the dismissal and its listener run; the listener must fire
        // exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed.get());
    }

    @Test
    public void dismissDialogInActivityLeavesOtherActivitiesDialogsOpen() {
        HostActivity first = Robolectric.setupActivity(HostActivity.class);
        HostActivity second = Robolectric.setupActivity(HostActivity.Second.class);
        // Each of the two activities shows one progress dialog through the message-only overload.
        CommenProgressDialog.showProgressDialog(first, "one");
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        CommenProgressDialog.showProgressDialog(second, "two");
        Dialog secondDialog = ShadowDialog.getLatestDialog();

        // Only the dialogs of the given activity are expected to close.
        CommenBaseDialog.dismissDialogInActivity(first);
        assertFalse(firstDialog.isShowing());
        assertTrue(secondDialog.isShowing());
    }

    @Test
    public void nothingIsShownForAFinishingActivity() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        // The activity is finishing before show is called, so no dialog is expected to exist.
        activity.finish();
        CommenMaterialDialog.showCommenDialog(activity, CommenMaterialDialog.DialogParams.createDefault(activity));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void listDialogWithNoItemsStillShows() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        // An empty item list; the dialog must still show, with its title.
        CommenMaterialListDialog.ListParams params = CommenMaterialListDialog.ListParams.create(activity, Arrays.<String>asList());
        params.title = "Albums";
        CommenMaterialListDialog.showCommenListDialog(activity, params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(HostActivity.findText(dialog.getWindow().getDecorView(), "Albums"));
    }
}
