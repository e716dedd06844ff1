package com.tormero.gallery;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AddSelectPictureActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.util.StoragePaths;
import com.tormero.gallery.view.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewAlbumTest {

    @Test
    public void newAlbumIsMadeFromTheChosenPhotos() throws Exception {
        GalleryTestSupport.setUp();
        File photo = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 1000L);
        GalleryTestSupport.scan(1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyViewPager pager = home.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1, false);
        GalleryTestSupport.idle();
        View albumsPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.new_album_button) != null) {
                albumsPage = pager.getChildAt(i);
            }
        }
        albumsPage.findViewById(R.id.new_album_button).performClick();

        Dialog name = ShadowDialog.getLatestDialog();
        EditText input = find(name.getWindow().getDecorView());
        input.setText("Holiday");
        GalleryTestSupport.findText(name.getWindow().getDecorView(), home.getString(R.string.gallery_ok)).performClick();

        AddSelectPictureActivity pick = Robolectric.buildActivity(AddSelectPictureActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MyViewPager tabs = pick.findViewById(R.id.main_viewpager);
        RecyclerView photos = (RecyclerView) tabs.getChildAt(0);
        GalleryTestSupport.waitFor(() -> photos.getChildCount() >= 2);
        for (int i = 0; i < photos.getChildCount(); i++) {
            if (photos.getChildAt(i).findViewById(R.id.item_image_view) != null) {
                photos.getChildAt(i).performClick();
            }
        }
        // The free-space check measures the album folder itself when it lies outside this test's
        // storage (the album root is fixed when the class first loads).
        new File(StoragePaths.getAlbumDir() + "Holiday").mkdirs();
        pick.findViewById(R.id.image_to_complete).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        GalleryTestSupport.findText(choice.getWindow().getDecorView(), pick.getString(R.string.copy_to)).performClick();

        File copy = new File(StoragePaths.getAlbumDir() + "Holiday", "a.png");
        GalleryTestSupport.waitFor(copy::exists);
        assertTrue(photo.exists());
    }

    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
