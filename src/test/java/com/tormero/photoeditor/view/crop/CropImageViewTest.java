package com.tormero.photoeditor.view.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    private CropImageView view;
    private final List<CropImageView.CropResult> results = new ArrayList<>();
    private final List<int[]> windowSizes = new ArrayList<>();

    @Before
    public void setUp() {
        view = new CropImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        view.setOnCropImageCompleteListener((v, result) -> results.add(result));
        view.setOnCropWindowSizeChangeListener((w, h) -> windowSizes.add(new int[]{w, h}));
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The left column is blue, so flips and rotations can be seen in the result.
        for (int y = 0; y < 300; y++) {
            bitmap.setPixel(0, y, Color.BLUE);
        }
        view.setImageBitmap(bitmap);
    }

    private Bitmap crop() {
        view.getCroppedImageAsync();
        ShadowLooper.idleMainLooper();
        return results.get(results.size() - 1).getBitmap();
    }

    /** Crop job: ratio, free size, rotation and flip decide the cropped bitmap. */
    @Test
    public void cropFollowsRatioFreeSizeRotateAndFlip() {
        Bitmap whole = crop();
        assertEquals(400, whole.getWidth());
        assertEquals(300, whole.getHeight());

        view.setAspectRatio(1, 1);
        Bitmap square = crop();
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        assertArrayEquals(new int[]{300, 300}, windowSizes.get(windowSizes.size() - 1));

        view.setFixedAspectRatio(false);
        view.setCropFreeSize(120, 80);
        Bitmap free = crop();
        assertEquals(120, free.getWidth());
        assertEquals(80, free.getHeight());

        view.rotateImage(90);
        Bitmap rotated = crop();
        assertEquals(300, rotated.getWidth());
        assertEquals(400, rotated.getHeight());
        assertEquals(Color.BLUE, rotated.getPixel(150, 0));

        view.flipImageVertically();
        assertEquals(Color.BLUE, crop().getPixel(150, 399));
    }

    /** The saved crop is written to the given file and reported with its size. */
    @Test
    public void saveWritesTheCropToTheFile() throws Exception {
        view.setAspectRatio(4, 3);
        File file = File.createTempFile("crop", ".tmp");
        view.saveCroppedImageAsync(Uri.fromFile(file));
        ShadowLooper.idleMainLooper();

        CropImageView.CropResult result = results.get(0);
        assertNull(result.getError());
        assertEquals(file.getPath(), result.getUri().getPath());
        assertArrayEquals(new int[]{400, 300}, result.getBitmapSize());
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    /** A save that cannot write its file reports the error, which the crop screen answers with
     * RESULT_CANCELED. */
    @Test
    public void failedSaveReportsTheError() {
        view.saveCroppedImageAsync(Uri.fromFile(new File("/no/such/dir/crop.tmp")));
        ShadowLooper.idleMainLooper();
        assertNotNull(results.get(0).getError());
    }

    /** A free size larger than the image is cut to the image, a tiny one grows to the minimum. */
    @Test
    public void freeSizeStaysWithinImageAndMinimum() {
        view.setCropFreeSize(5000, 1);
        Bitmap bitmap = crop();
        assertEquals(400, bitmap.getWidth());
        assertEquals(view.getMinCropResultHeight(), bitmap.getHeight());
    }

    /** A slow drag that starts on the size text in the window's middle moves the window; it is
     * no click on the text. */
    @Test
    public void slowDragFromTheSizeTextMovesTheWindow() {
        view.setAspectRatio(1, 1);
        boolean[] clicked = {false};
        view.setOnClickCenterTextListener(() -> clicked[0] = true);
        view.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
        int sizes = windowSizes.size();
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        for (int x = 498; x >= 300; x -= 2) {
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 500, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 500, 0));

        assertFalse(clicked[0]);
        assertEquals(sizes + 1, windowSizes.size());
        // The window went to the image's left edge, the blue column.
        assertEquals(Color.BLUE, crop().getPixel(0, 150));
    }
}
