/*
 * Checks deletion in the remove-stickers screen. Two empty .bundle files in a temporary folder
 * become StickerItems. The screen is launched from the intent that FURemoveStickerActivity.open
 * starts on a plain host activity. After select-all, delete and the OK in the confirm dialog, the
 * list must be empty and both files gone. findText searches a view tree depth first for the
 * dialog's OK button by its label.
 */
package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.face.entity.StickerItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * "My stickers": the selected downloaded stickers are deleted after the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class FURemoveStickerActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static View findText(View view, String text) {
        // The label is compared ignoring case, so a button drawn in capitals still matches the
        // string resource.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, and the first match found wins; null means nothing
            // in this subtree matched.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void selectAllAndDeleteRemovesTheStickerFiles() throws Exception {
        List<StickerItem> items = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"cat.bundle", "dog.bundle"}) {
            // Empty files are enough, since the test only checks that they stop existing.
            File file = temp.newFile(name);
            StickerItem item = new StickerItem();
            item.setBundleName(name);
            item.setPath(file.getAbsolutePath());
            items.add(item);
            files.add(file);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FURemoveStickerActivity.open(host, items);
        // Robolectric does not launch activities that are started, so the intent open() sent is
        // read back from the host and built by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        FURemoveStickerActivity activity =
                Robolectric.buildActivity(FURemoveStickerActivity.class, intent).setup().get();

        // Without a selection, delete asks nothing.
        activity.findViewById(R.id.delete_btn).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.select_all).performClick();
        activity.findViewById(R.id.delete_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The OK button is located by its text in the dialog's decor view.
        View ok = findText(dialog.getWindow().getDecorView(), activity.getString(R.string.dialog_ok));
        ok.performClick();

        RecyclerView list = activity.findViewById(R.id.sticker_recycler_view);
        // The deletion finishes asynchronously, so this polls about 2 s for the adapter to become
        // empty.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
        for (File file : files) {
            assertFalse(file.exists());
        }
    }
}
