package com.tormero.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.ExcludeAlbumActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.adapter.AlbumGridAdapter;
import com.tormero.gallery.adapter.AlbumListAdapter;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.view.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Test
    public void pinnedAlbumComesFirstAndExcludedAlbumDisappears() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 3000L);
        GalleryTestSupport.addImage("Pictures/Zoo", "b.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Work", "c.png", 1000L);
        GalleryTestSupport.scan(3);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyViewPager pager = home.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1, false);
        RecyclerView list = albumList(pager);
        GalleryTestSupport.waitFor(() -> names(list).size() == 3 && titleView(list, "Zoo") != null);
        assertEquals("Trips", names(list).get(0));

        // A long press selects the album; the menu's pin puts it first.
        ((View) titleView(list, "Zoo").getParent()).performLongClick();
        home.onMenuItemClick(MenuItem.create(R.string.pin), null);
        GalleryTestSupport.waitFor(() -> "Zoo".equals(names(list).get(0)));

        // Excluding an album in its screen takes it and its images out of the gallery.
        ActivityController<ExcludeAlbumActivity> exclude = Robolectric.buildActivity(ExcludeAlbumActivity.class).setup();
        RecyclerView rows = exclude.get().findViewById(R.id.recyclerview);
        GalleryTestSupport.waitFor(() -> titleView(rows, "Trips") != null);
        ((View) titleView(rows, "Trips").getParent()).findViewById(R.id.exclude_switch).performClick();
        GalleryTestSupport.waitFor(() -> ImageRepository.getInstance().getAllImages().size() == 2);
        exclude.pause().stop().destroy();
        GalleryTestSupport.waitFor(() -> !names(list).contains("Trips") && names(list).size() == 2);
    }

    private static RecyclerView albumList(MyViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.new_album_view) != null) {
                return page.findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("albums page not attached");
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        List<GroupEntity> albums = list.getAdapter() instanceof AlbumListAdapter
                ? ((AlbumListAdapter) list.getAdapter()).getAlbums()
                : ((AlbumGridAdapter) list.getAdapter()).getData();
        if (albums == null) {
            return names; // not loaded yet
        }
        for (GroupEntity album : albums) {
            if (album.getBucketName() != null) {
                names.add(album.getBucketName());
            }
        }
        return names;
    }

    private static TextView titleView(View view, String title) {
        if (view.getId() == R.id.album_item_title && view instanceof TextView
                && title.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = titleView(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
