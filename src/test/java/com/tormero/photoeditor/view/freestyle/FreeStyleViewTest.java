/*
 * Robolectric test that launches the freestyle editor with two photos and checks that each one
 * sits where its layout template places it. It fakes OpenGL ES 2.0 support, starts
 * FreestyleActivity through EditorTestSupport, and confirms the view uses the default two-photo
 * template. It then taps each template centre, converted to view pixels, and checks that the view
 * selects the layout with the matching index.
 */
package com.tormero.photoeditor.view.freestyle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.params.FreestyleParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.view.freestyle.template.LayoutInfo;
import com.tormero.photoeditor.view.freestyle.template.Template;
import com.tormero.photoeditor.view.freestyle.template.TemplateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeStyleViewTest {

    /** Freestyle job: each photo is placed at the centre its freestyle.json template gives. */
    @Test
    public void photosSitAtTheirTemplateCentres() throws Exception {
        // The photo filters need a device with OpenGL ES 2.0.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so this value reads as 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        // The photo count picks the template: two photos must get the default template for two.
        List<Photo> photos = EditorTestSupport.photos(2);
        FreestyleActivity activity = EditorTestSupport.launch(FreestyleActivity.class, FreestyleParams.TAG,
                new FreestyleParams().setPhotos(photos));
        FreeStyleView view = activity.findViewById(R.id.freestyle_view);
        Template template = view.getTemplate();
        // The template is compared first, so a wrong layout fails here rather than in the tap
        // checks.
        assertEquals(TemplateHelper.get().getDefaultTemplate(2), template);

        for (int i = 0; i < 2; i++) {
            LayoutInfo info = template.getLayoutInfo().get(i);
            // Template centres are fractions of the view size; at 0.25 on a 400 px wide view, for
            // example, the tap lands at x 100.
            float x = info.getCenterX() * view.getWidth();
            float y = info.getCenterY() * view.getHeight();
            long t = SystemClock.uptimeMillis();
            // A DOWN and UP at the same point act as a tap, which selects the layout under it.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            // The selected layout's index must match the template entry that was tapped, so the
            // order of layouts and photos lines up.
            assertEquals(i, view.getCurrentLayout().getIndex());
        }
    }
}
