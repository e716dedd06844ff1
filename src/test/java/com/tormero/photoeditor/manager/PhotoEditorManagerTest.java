/*
 * Checks that PhotoEditorManager, after init with null for its last two arguments, uses
 * PhotoRepositoryImpl. It then checks that each of its seven open methods starts its own screen
 * for a result, with the given request code and a parcelable of the matching params type under
 * that type's TAG. A plain Activity hosts every call. assertStarted pops the next started intent
 * from the host's shadow, so each open has to be checked right after it is made and in the same
 * order.
 */
package com.tormero.photoeditor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import com.lb.library.ActivityTracker;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.activity.TemplateListActivity;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.manager.params.FreestyleParams;
import com.tormero.photoeditor.manager.params.MultiFitParams;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.manager.params.PosterParams;
import com.tormero.photoeditor.manager.params.StitchParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorManagerTest {

    /**
     * Compares only the class of the extra, not its fields, so a params object rebuilt through
     * parceling still passes. The screen's simple name labels the failure when nothing was
     * started.
     */
    private static void assertStarted(ShadowActivity host, Class<?> screen, int requestCode, String key, Parcelable params) {
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        assertNotNull(screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        Intent intent = started.intent;
        assertNotNull(intent.getParcelableExtra(key));
        assertEquals(params.getClass(), intent.getParcelableExtra(key).getClass());
    }

    @Test
    public void initThenEachOpenStartsItsScreenWithItsParams() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityTracker.getInstance().init(app);
        // With null in the repository slot the manager falls back to its own PhotoRepositoryImpl,
        // which the next line checks.
        PhotoEditorManager.init(app, null, null);
        assertTrue(PhotoEditorManager.getRepository() instanceof PhotoRepositoryImpl);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(host);
        EditorParams editor = new EditorParams();
        PhotoEditorManager.openEditor(host, 17, editor);
        assertStarted(shadow, PhotoEditorActivity.class, 17, EditorParams.TAG, editor);
        CollageParams collage = new CollageParams();
        PhotoEditorManager.openCollage(host, 18, collage);
        assertStarted(shadow, CollageActivity.class, 18, CollageParams.TAG, collage);
        FreestyleParams freestyle = new FreestyleParams();
        PhotoEditorManager.openFreestyle(host, 19, freestyle);
        assertStarted(shadow, FreestyleActivity.class, 19, FreestyleParams.TAG, freestyle);
        StitchParams stitch = new StitchParams();
        PhotoEditorManager.openStitch(host, 20, stitch);
        assertStarted(shadow, StitchActivity.class, 20, StitchParams.TAG, stitch);
        MultiFitParams multiFit = new MultiFitParams();
        PhotoEditorManager.openMultiFit(host, 21, multiFit);
        assertStarted(shadow, MultiFitActivity.class, 21, MultiFitParams.TAG, multiFit);
        // A minimum of 1 and a maximum of 0 are passed as given. This test checks only which
        // screen opens and with which params type, not how the counts are read.
        PhotoSelectParams select = new PhotoSelectParams().setMinCount(1).setMaxCount(0);
        PhotoEditorManager.openPhotoSelect(host, 49, select);
        assertStarted(shadow, PhotoSelectActivity.class, 49, PhotoSelectParams.TAG, select);
        PosterParams poster = new PosterParams();
        // A poster request opens the template list screen, with request code 1.
        PhotoEditorManager.openPoster(host, 1, poster);
        assertStarted(shadow, TemplateListActivity.class, 1, PosterParams.TAG, poster);
    }
}
