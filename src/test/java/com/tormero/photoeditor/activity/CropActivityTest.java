/*
 * Drives CropActivity under Robolectric in two ways: once started through PhotoIntents from a bare
 * caller activity, whose recorded intent then builds the crop screen, and once built straight from
 * an intent carrying the source path. Each test writes a 40x30 two-colour PNG and waits for a
 * non-empty crop rectangle before touching the screen. The first test reads back the file named in
 * the result intent. The second checks that the size dialog refuses a width beyond the image and
 * applies one within it.
 */
package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.dialog.DialogCropSizeSet;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.view.crop.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Test
    public void savingACropReturnsTheCroppedFileToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        File source = EditorTestSupport.writePng(new File(app.getCacheDir(), "crop"), "source.png", 40, 30);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoIntents.openCropEditor(caller, source.getAbsolutePath(), 65);
        // Nothing really starts. The shadow records the intent PhotoIntents sent, and that same
        // intent builds the crop screen, so its extras match what a caller passes.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        CropImageView cropView = crop.findViewById(R.id.crop_image_view);
        // The crop rectangle stays empty until the image has loaded and been laid out, so clicks
        // made earlier would act on nothing.
        EditorTestSupport.waitUntil(() -> !cropView.getCropRect().isEmpty());

        // Pick the 3:4 ratio from the list, as a user taps it.
        RecyclerView ratios = crop.findViewById(R.id.crop_ratio_list);
        List<RatioEntity> entries = EditorConfigs.getRatiosWithoutEmpty(crop);
        int index = 0;
        // Finds the list index of the entry whose position field is 9. If no entry has it, get
        // throws and the test fails here.
        while (entries.get(index).getPosition() != 9) {
            index++;
        }
        ratios.scrollToPosition(index);
        // Copied into an effectively final local so the lambda below may use it.
        int target = index;
        // scrollToPosition only requests a layout. The holder exists once the looper has run that
        // layout.
        EditorTestSupport.waitUntil(() -> ratios.findViewHolderForAdapterPosition(target) != null);
        ratios.findViewHolderForAdapterPosition(target).itemView.performClick();

        crop.findViewById(R.id.crop_save).performClick();
        // Saving ends by finishing the activity, so isFinishing marks the point where the result
        // has been set.
        EditorTestSupport.waitUntil(crop::isFinishing);

        ShadowActivity shadow = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra(CropActivity.CROP_PATH);
        assertTrue(new File(path).exists());
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertNotNull(cropped);
        // The landscape source comes back cut to portrait 3:4.
        assertTrue(Math.abs(cropped.getWidth() * 4 - cropped.getHeight() * 3) <= 4);
    }

    @Test
    public void theSizeDialogRejectsASizeOutsideTheImageAndAppliesOneInside() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        File source = EditorTestSupport.writePng(new File(app.getCacheDir(), "crop"), "size.png", 40, 30);
        Intent intent = new Intent(app, CropActivity.class).putExtra(CropActivity.CROP_PATH, source.getAbsolutePath());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        CropImageView cropView = crop.findViewById(R.id.crop_image_view);
        EditorTestSupport.waitUntil(() -> !cropView.getCropRect().isEmpty());
        // The crop rectangle's width right after loading is taken as the image's width, which is
        // the bound the dialog checks.
        int imageWidth = cropView.getCropRect().width();

        // Tapping the size text in the crop window opens the dialog.
        crop.onClickCenterText();
        // Runs the pending fragment transaction so the dialog and its view exist before they are
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogCropSizeSet dialog = (DialogCropSizeSet) crop.getSupportFragmentManager()
                .findFragmentByTag(DialogCropSizeSet.class.getSimpleName());
        View view = dialog.getView();
        EditText width = view.findViewById(R.id.et_width);
        EditText height = view.findViewById(R.id.et_height);

        width.setText(String.valueOf(imageWidth + 1));
        view.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Formatting the message with an empty argument and trimming it leaves its fixed prefix,
        // so this check holds whatever number the app put in.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
                crop.getString(R.string.crop_width_range_error, "").trim()));
        assertTrue(dialog.isAdded());
        // A rejected entry leaves the dialog open and the rectangle as it was.
        assertEquals(imageWidth, cropView.getCropRect().width());

        width.setText(String.valueOf(imageWidth / 2));
        height.setText(String.valueOf(cropView.getCropRect().height() / 2));
        view.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Half of each side lies inside the image, so it is applied. For example, a rectangle 40
        // wide becomes 20 wide.
        assertEquals(imageWidth / 2, cropView.getCropRect().width());
    }
}
