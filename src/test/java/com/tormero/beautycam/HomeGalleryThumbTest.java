/*
 * Tests the gallery thumbnail on the home screen through real bitmap pixels, which the native
 * graphics mode makes available. After the gallery support adds and scans one image, the thumbnail
 * must show red. A newer image recoloured blue, followed by a media-store change notification,
 * must switch it to blue. shownColor reads the colour the ImageView draws, and recolour rewrites
 * an image file as one solid colour.
 */
package com.tormero.beautycam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.tormero.camera.activity.MainActivity;
import com.tormero.gallery.GalleryTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The gallery button on the home screen shows the newest image and follows new ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeGalleryThumbTest {

    /**
     * Draws the drawable into a bitmap of its own intrinsic size and reads the centre pixel. With
     * no drawable or no width it returns 0, transparent black, which never equals red or blue, so
     * waitFor keeps polling.
     */
    private static int shownColor(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void recolour(File file, int color) throws Exception {
        // A solid 8×6 fill, so the centre of the thumbnail keeps the exact colour however it is
        // scaled; PNG at any quality is lossless.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void thumbnailShowsTheNewestImage() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("DCIM/Camera", "old.png", 1000L);
        GalleryTestSupport.scan(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        ImageView thumb = home.findViewById(R.id.main_item_gallery);
        GalleryTestSupport.waitFor(() -> shownColor(thumb) == Color.RED);

        // Its time of 2000 is later than the first image's 1000, so this image is the newest.
        File newer = GalleryTestSupport.addImage("DCIM/Camera", "new.png", 2000L);
        recolour(newer, Color.BLUE);
        // the media store tells its observers, as it does after the camera saved a photo
        home.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        GalleryTestSupport.waitFor(() -> shownColor(thumb) == Color.BLUE);
        controller.pause().stop().destroy();
    }
}
