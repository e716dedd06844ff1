/*
 * Drives the collage editor through touches and menu clicks, then reads back what each cell shows.
 * Cells are tapped at their centres and edits come from the menu container. The result is read
 * from the collage's colour-picker bitmap as one letter per cell, so each photo's solid colour
 * identifies it. Edits that open another editor are checked by the intent started for a result,
 * then answered with another photo's file.
 */
package com.tormero.photoeditor.ui.collage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.CropActivity;
import com.tormero.photoeditor.activity.MosaicActivity;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.PhotoRepository;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.view.collage.CollageShape;
import com.tormero.photoeditor.view.collage.CollageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageCellTest {

    /**
     * Filled by EditorTestSupport.photos: each file is one solid colour, red, green, blue and
     * yellow for indices 0 to 3.
     */
    private List<Photo> photos; // red, green, blue, yellow
    private CollageActivity activity;
    private View parent;
    private CollageView collageView;

    @Before
    public void setUp() throws Exception {
        photos = EditorTestSupport.photos(4);
        // One album, so the add menu's grid lists the photos.
        PhotoEditorManager.init(RuntimeEnvironment.getApplication(), null, new PhotoRepository() {
            public List<Photo> getAllPhotos() { return photos; }
            public List<Photo> getPhotosByAlbum(Album album) { return photos; }
            public void insertPhoto(Photo photo) { }
            public List<Album> getAlbums() { return Collections.singletonList(new Album()); }
        });
        // The collage starts with photos 0 and 1, red and green.
        activity = EditorTestSupport.launch(CollageActivity.class, CollageParams.TAG,
                new CollageParams().setPhotos(photos.subList(0, 2)));
        parent = activity.findViewById(R.id.collage_parent);
        collageView = activity.findViewById(R.id.collage_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the layout menu opens
    }

    /** Collage job: swap two cells, replace a cell's photo, then crop and retouch a cell. */
    @Test
    public void cellEditsReachTheirCells() {
        tap(0);
        click(R.id.arrangement);
        tap(1);
        // Tapping cell 0, choosing arrangement and tapping cell 1 swaps the two cells, so green
        // now reads first.
        assertEquals("GR", cells());

        tap(0);
        click(R.id.camera);
        // Row 3 is photo index 2, blue, which replaces green in the selected cell 0.
        EditorTestSupport.clickRow(activity.findViewById(R.id.photo_recycler_view), 3); // after the camera entry
        EditorTestSupport.settle();
        assertEquals("BR", cells());
        // The selection list swaps green out in its own slot, so it reads red then blue while the
        // cells read blue then red.
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), activity.getSelectPhotos());

        tap(1);
        // Cell 1 shows photo 0, red; the crop editor must get that path with request code 65, and
        // it returns yellow.
        editAndReturn(R.id.crop, CropActivity.class, "CROP_PATH", 65, photos.get(0), photos.get(3));
        assertEquals("BY", cells());
        // There is no new tap, so cell 1 stays selected: retouch opens on the yellow file and its
        // green result lands in that cell.
        editAndReturn(R.id.retouch, MosaicActivity.class, "MOSAIC_PATH", 66, photos.get(3), photos.get(1));
        assertEquals("BG", cells());
    }

    /** The border, corner and background menus change how the collage is drawn. */
    @Test
    public void borderCornerAndBackgroundMenusReachTheCollage() throws Exception {
        View menu = activity.findViewById(R.id.menu_container);
        TabLayout tabs = menu.findViewById(R.id.tab_layout);
        // Tab 2 holds the border controls and tab 3 the corner radius, going by the ids found on
        // each.
        tabs.getTabAt(2).select();
        EditorTestSupport.settle();
        // Picks colour row 2, then drags the width bar to its end.
        EditorTestSupport.clickRow(menu.findViewById(R.id.border_color_recycler), 2);
        dragToEnd(menu.findViewById(R.id.border_seek_bar));
        tabs.getTabAt(3).select();
        EditorTestSupport.settle();
        dragToEnd(menu.findViewById(R.id.seek_bar_radius));
        com.tormero.photoeditor.activity.EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_background).performClick();
        EditorTestSupport.settle();
        EditorTestSupport.clickRow(activity.findViewById(R.id.bg_recycler), 4); // black

        // Draws the whole parent, background included, at its laid-out size.
        Bitmap drawn = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(drawn));
        RectF b = collageView.getCollageLayouts().get(0).getBounds();
        // The full-width border reaches 6dp into the cell; the rounder corner shows the background.
        assertEquals(collageView.getBorderColor(), drawn.getPixel((int) b.left + DensityUtils.dp2px(activity, 6), (int) b.centerY()));
        // 12 px in from the cell's top-left corner lies inside the rounded corner, where the black
        // background shows.
        assertEquals(Color.BLACK, drawn.getPixel((int) b.left + 12, (int) b.top + 12));
        // The point (1, 1) lies outside every cell.
        assertEquals(Color.BLACK, drawn.getPixel(1, 1));
    }

    /** Taps the middle of a cell, as a finger on the collage would. */
    private void tap(int cell) {
        // The centre of the cell's bounds, used as a touch point in the parent's coordinates.
        RectF b = collageView.getCollageLayouts().get(cell).getBounds();
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, b.centerX(), b.centerY(), 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, b.centerX(), b.centerY(), 0));
        // Lets any tap timeout run out before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        EditorTestSupport.settle(); // also keeps the next tap from being a double tap
    }

    private void dragToEnd(View bar) {
        // Down at the middle of the bar, then move and up at its right edge, which pushes the bar
        // to its maximum.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? bar.getWidth() / 2f : bar.getWidth();
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
        EditorTestSupport.settle();
    }

    private void click(int id) {
        // The view is looked up under menu_container, so the id must belong to the menu shown at
        // that moment.
        activity.findViewById(R.id.menu_container).findViewById(id).performClick();
        EditorTestSupport.settle();
    }

    /** Clicks an edit tab of the selected cell and returns the edited file from the editor it opens. */
    private void editAndReturn(int tab, Class<?> editor, String key, int code, Photo in, Photo out) {
        click(tab);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // One string joins class name, request code and path, so a single assertion checks all
        // three and shows them together on failure.
        assertEquals(editor.getName() + code + in.getData(),
                started.intent.getComponent().getClassName() + started.requestCode + started.intent.getStringExtra(key));
        // Answers the started intent with RESULT_OK and the replacement file under the same key.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(key, out.getData()));
        EditorTestSupport.settle();
    }

    /** The colour in the middle of each cell: R, G, B, Y... */
    private String cells() {
        // Colours are read from the colour-picker bitmap rather than from a screen drawing.
        Bitmap bitmap = collageView.createColorPickerBitmap();
        String s = "";
        for (CollageShape cell : collageView.getCollageLayouts()) {
            int p = bitmap.getPixel((int) cell.getBounds().centerX(), (int) cell.getBounds().centerY());
            // Each channel above 128 sets a bit, red 4, green 2 and blue 1, and the sum indexes
            // the letters. Yellow (255, 255, 0) gives 4 + 2 = 6, which is 'Y'. The halfway
            // threshold tolerates the colour shifts of the JPEG files.
            s += "KBGCRMYW".charAt((Color.red(p) > 128 ? 4 : 0) + (Color.green(p) > 128 ? 2 : 0) + (Color.blue(p) > 128 ? 1 : 0));
        }
        return s;
    }
}
