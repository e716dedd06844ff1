/*
 * Exercises the settings screen against stored preferences and the live media lists. The first
 * test flips the hide-picture and shuffle switches and picks values in the trash-time and
 * slide-time dialogs. It checks each choice in AppPrefs, and for the timed values also in
 * AppConfig and, for the trash time, on screen. The second test shows that hiding videos in
 * settings reaches an already open home screen: its picture list drops from three rows to two
 * after the settings activity is torn down. clickChoice taps a dialog row by its exact text.
 */
package com.tormero.gallery;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.SettingActivity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchesAreStoredAndAppliedAndDialogsSetTheirValues() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 1000L);
        GalleryTestSupport.scan(1);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.hide_pic_switch).performClick();
        assertTrue(AppPrefs.getInstance().isHidePic());
        // Hiding pictures must empty the repository's image list straight after the click, with no
        // rescan or wait in between.
        assertTrue(ImageRepository.getInstance().getAllImages().isEmpty());

        activity.findViewById(R.id.slide_shuffle_switch).performClick();
        assertTrue(AppPrefs.getInstance().isSuffleSlide());

        activity.findViewById(R.id.trash_time_view).performClick();
        // The row's label is the formatted string, with "7" put into setting_trash_times_value, so
        // the text must match the dialog row exactly.
        clickChoice(activity.getString(R.string.setting_trash_times_value, "7"));
        // The chosen 7 is kept as an int in both AppConfig and prefs, and the summary text shows
        // the same formatted label.
        assertEquals(7, AppConfig.trashTime);
        assertEquals(7, AppPrefs.getInstance().getTrashTime());
        assertEquals(activity.getString(R.string.setting_trash_times_value, "7"),
                ((TextView) activity.findViewById(R.id.trash_time_text)).getText().toString());

        activity.findViewById(R.id.slide_time_view).performClick();
        // The slide time is kept in prefs as the string "5" but in AppConfig as the number 5.
        clickChoice(String.format(activity.getString(R.string.setting_slide_time_value), "5"));
        assertEquals(5, AppConfig.slidePlayTime);
        assertEquals("5", AppPrefs.getInstance().getSlideTime());
    }

    @Test
    public void hiddenVideosLeaveTheOpenHome() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        GalleryTestSupport.addVideo("Movies", "v.mp4", 1000L);
        GalleryTestSupport.scan(2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The picture list is the first recyclerview found under the home pager.
        RecyclerView pictures = home.findViewById(R.id.main_viewpager).findViewById(R.id.recyclerview);
        // One date header and its two items.
        GalleryTestSupport.waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 3);

        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.hide_video_switch).performClick();
        // Settings is taken through pause, stop and destroy, as when the user leaves it.
        // Afterwards the list must drop to 2 rows: the date header and a.png.
        settings.pause().stop().destroy();
        GalleryTestSupport.waitFor(() -> pictures.getAdapter().getItemCount() == 2);
    }

    /**
     * The main looper is idled before the lookup, so the dialog is shown, and after the click, so
     * its effects are applied. The lookup throws if no dialog has been shown.
     */
    private static void clickChoice(String text) {
        GalleryTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GalleryTestSupport.findText(dialog.getWindow().getDecorView(), text).performClick();
        GalleryTestSupport.idle();
    }
}
