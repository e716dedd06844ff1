package com.tormero.photoeditor.ui.multifit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.activity.ShareActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.params.MultiFitParams;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiFitSaveTest {

    /** Multi-fit job: each photo's page is filled by its picture, not a small tile. */
    @Test
    public void eachPageIsFilledByItsPhoto() throws Exception {
        MultiFitActivity activity = EditorTestSupport.launch(MultiFitActivity.class, MultiFitParams.TAG,
                new MultiFitParams().setPhotos(EditorTestSupport.photos(2)));
        View photo = activity.findViewById(R.id.layout_multi_fit_view);
        View page = (View) photo.getParent();
        assertEquals(page.getWidth(), photo.getWidth());
        assertEquals(page.getHeight(), photo.getHeight());
    }

    /** Multi-fit job: save writes one square image per photo and opens share with all of them. */
    @Test
    public void savingWritesEveryPhotoAndOpensShare() throws Exception {
        // A mounted card with room to spare, and legacy storage, so saving writes plain files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ShadowStatFs.registerStats(StoragePaths.externalRootPath, 100000, 100000, 100000);
        List<Photo> photos = EditorTestSupport.photos(2);
        MultiFitActivity activity = EditorTestSupport.launch(MultiFitActivity.class, MultiFitParams.TAG,
                new MultiFitParams().setPhotos(photos));

        com.tormero.photoeditor.activity.EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.action_bar_save).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            EditorTestSupport.settle();
        }

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("share not opened", next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        List<String> paths = next.<ShareParams>getParcelableExtra(ShareParams.TAG).getImagePaths();
        assertEquals(2, paths.size());
        int size = AppSettings.getInstance().getExportMaxSize();
        int[] colors = {Color.RED, Color.GREEN};
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            assertTrue(path, new File(path).exists());
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            assertNotNull(path, bitmap);
            // Each photo is fitted onto its own square of the export size.
            assertEquals(size, bitmap.getWidth());
            assertEquals(size, bitmap.getHeight());
            // Photo i sits fitted in the middle of the white background (JPEG: colours are close).
            assertEquals(colors[i] & 0xF0F0F0, bitmap.getPixel(size / 2, size / 2) & 0xF0F0F0);
            assertEquals(Color.WHITE & 0xF0F0F0, bitmap.getPixel(5, 5) & 0xF0F0F0);
        }
    }

    /** Opens the background blur panel of the fit menu and returns its list, laid out. */
    private static RecyclerView openBlurPanel(MultiFitActivity activity) throws Exception {
        com.tormero.photoeditor.activity.EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.multi_fit_fit).performClick();
        EditorTestSupport.settle();
        EditorTestSupport.clickRow(activity.findViewById(R.id.rv_bg), 1);
        EditorTestSupport.settle();
        return activity.findViewById(R.id.bg_blur_list);
    }

    /** Multi-fit job: a tap on the blur list as it reloads on reopening does not crash. */
    @Test
    public void aTapOnTheBlurListAsItReloadsIsIgnored() throws Exception {
        MultiFitActivity activity = EditorTestSupport.launch(MultiFitActivity.class, MultiFitParams.TAG,
                new MultiFitParams().setPhotos(EditorTestSupport.photos(2)));
        RecyclerView list = openBlurPanel(activity);
        View perPhoto = list.findViewHolderForAdapterPosition(1).itemView;
        activity.onBackPressed();
        EditorTestSupport.settle();

        ((RecyclerView) activity.findViewById(R.id.rv_bg)).findViewHolderForAdapterPosition(1).itemView.performClick();
        perPhoto.performClick();
        EditorTestSupport.settle();
    }

    /** Multi-fit job: a blur picture still loading when the panel is closed leaves the background as it was. */
    @Test
    public void aBlurPictureLoadedAfterClosingIsNotApplied() throws Exception {
        com.bumptech.glide.Glide.tearDown();
        MultiFitActivity activity = EditorTestSupport.launch(MultiFitActivity.class, MultiFitParams.TAG,
                new MultiFitParams().setPhotos(EditorTestSupport.photos(2)));
        java.lang.reflect.Field field = MultiFitActivity.class.getDeclaredField("multiFitConfigure");
        field.setAccessible(true);
        MultiFitConfigure configure = (MultiFitConfigure) field.get(activity);
        RecyclerView list = openBlurPanel(activity);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.onBackPressed();
        EditorTestSupport.settle();
        assertEquals(Color.WHITE, configure.getBgObject());
    }
}
