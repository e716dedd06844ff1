package com.tormero.photoeditor.ui.freestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.params.FreestyleParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.freestyle.FreestyleItem;
import com.tormero.photoeditor.view.freestyle.FreestyleParentView;
import com.tormero.photoeditor.view.freestyle.template.LayoutInfo;
import com.tormero.photoeditor.view.sticker.DrawableSticker;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreestyleEditTest {

    private FreestyleActivity activity;

    private void click(int id) throws Exception {
        com.tormero.photoeditor.activity.EditorTestSupport.passClickThrottle();
        activity.findViewById(id).performClick();
        EditorTestSupport.settle();
    }

    private RecyclerView list(int id) {
        EditorTestSupport.layout(activity.findViewById(id));
        return activity.findViewById(id);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Freestyle job: random layout moves the photos; the background menu's colour and blur reach the canvas. */
    @Test
    public void randomLayoutMovesThePhotosAndTheBackgroundMenuPaintsTheCanvas() throws Exception {
        List<Photo> photos = EditorTestSupport.photos(2);
        // The first photo is red on the left and blue on the right, so a blur shows across its middle.
        Bitmap halves = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Canvas right = new Canvas(halves);
        right.clipRect(100, 0, 200, 300);
        right.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photos.get(0).getData())) {
            halves.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        activity = EditorTestSupport.launch(FreestyleActivity.class, FreestyleParams.TAG,
                new FreestyleParams().setPhotos(photos));
        FreeStyleView view = activity.findViewById(R.id.freestyle_view);
        FreestyleParentView parent = activity.findViewById(R.id.freestyle_parent_view);
        // Two templates hold two photos and the button picks one at random: pressed until it changes.
        Bitmap before = draw(view);
        for (int i = 0; i < 30 && before.sameAs(draw(view)); i++) {
            click(R.id.random_layout_btn);
        }
        assertFalse(before.sameAs(draw(view)));

        // Colour: the list's sixth entry opens the preset colours; a tap and confirm keep one.
        click(R.id.btn_bg);
        EditorTestSupport.clickRow(list(R.id.bg_recycler_view), 5);
        EditorTestSupport.clickRow(list(R.id.rv_color), 3);
        click(R.id.btn_confirm);
        int color = activity.getResources().getIntArray(R.array.bg_colors)[3];
        assertEquals(color, parent.getBgObject());
        assertEquals(color, draw(parent).getPixel(1, 1));

        // Blur: the third entry lists the photos; the first fills the background, blurred by the seek bar.
        EditorTestSupport.clickRow(list(R.id.bg_recycler_view), 2);
        EditorTestSupport.clickRow(list(R.id.bg_blur_recycler), 1);
        click(R.id.bg_blur_confirm);
        assertEquals(photos.get(0).getData(), parent.getImagePath());
        Bitmap drawn = draw(parent);
        int corner = drawn.getPixel(1, 1), middle = drawn.getPixel(parent.getWidth() / 2 - 8, parent.getHeight() - 2);
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 200 && Color.blue(corner) < 60);
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 60 && Color.blue(middle) > 60);
    }

    /** Freestyle job: a sticker picked in the sticker menu and a text typed after the text button land on the canvas. */
    @Test
    public void stickerAndTextAreAddedThroughTheirMenus() throws Exception {
        activity = EditorTestSupport.launch(FreestyleActivity.class, FreestyleParams.TAG,
                new FreestyleParams().setPhotos(EditorTestSupport.photos(2)));
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        click(R.id.btn_sticker);
        // The menu opens on the built-in stickers, after the add tile.
        EditorTestSupport.clickRow(list(R.id.default_sticker_recycler), 1);
        EditorTestSupport.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.function_layout).getVisibility());
        assertEquals(1, stickers.getStickerCount());
        assertTrue(stickers.getCurrentSticker() instanceof DrawableSticker);

        EditorTestSupport.halfScreenKeyboard(activity);
        click(R.id.btn_text);
        ((EditText) activity.findViewById(R.id.edit_text)).setText("Hello");
        click(R.id.edit_ok_btn);
        assertEquals(2, stickers.getStickerCount());
        assertEquals("Hello", ((TextSticker) stickers.getCurrentSticker()).getText());
    }

    /** Freestyle job: the single-photo menu's horizontal flip tab mirrors the tapped photo left to right. */
    @Test
    public void theHorizontalFlipTabMirrorsThePhotoLeftToRight() throws Exception {
        activity = EditorTestSupport.launch(FreestyleActivity.class, FreestyleParams.TAG,
                new FreestyleParams().setPhotos(EditorTestSupport.photos(2)));
        FreeStyleView view = activity.findViewById(R.id.freestyle_view);
        // A tap on the left photo selects it and, once the tap delay passes, opens the menu.
        float x = view.getWidth() / 4f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        FreestyleItem item = view.getCurrentLayout();
        // A screen point 20 px left of the photo's centre, in the photo's own pixels before the flip.
        float[] centre = item.getMappedCenter().clone();
        item.getInverseMatrix().mapPoints(centre);
        Matrix display = new Matrix();
        item.getInverseMatrix().invert(display);
        float[] point = {centre[0] - 20, centre[1]};
        display.mapPoints(point);

        click(R.id.single_flip_horizontal);
        item.getInverseMatrix().mapPoints(point);
        assertEquals(centre[0] + 20, point[0], 1f);
        assertEquals(centre[1], point[1], 1f);
    }

    /** Freestyle job: a photo flipped before the canvas is resized is still drawn flipped. */
    @Test
    public void aFlippedPhotoStaysFlippedAfterAResize() throws Exception {
        activity = EditorTestSupport.launch(FreestyleActivity.class, FreestyleParams.TAG,
                new FreestyleParams().setPhotos(EditorTestSupport.photos(2)));
        LayoutInfo info = new LayoutInfo();
        info.setCenterX(0.5f);
        info.setCenterY(0.5f);
        info.setSize(1f);
        FreestyleItem item = new FreestyleItem(activity, activity.findViewById(R.id.freestyle_view), info, 200, 100);
        item.setBitmap(Bitmap.createScaledBitmap(
                Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888), 200, 100, false));
        item.flipHorizontal();
        item.resize(200, 100);
        Bitmap out = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(out), false);
        assertEquals(Color.BLUE, out.getPixel(10, 50));
    }
}
