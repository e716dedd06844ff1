/*
 * Static entry point for the photo editor module. Each open method passes the host, request code
 * and params unchanged to the static openActivity of one activity, so the request code comes back
 * in the host's onActivityResult. init stores the callback and repository in static fields and
 * updates the storage root path. When no repository is given, it also installs PhotoRepositoryImpl
 * and registers the media observer. Both getters return these shared fields, so callers see null
 * until init has run.
 */
package com.tormero.photoeditor.manager;

import android.app.Activity;
import android.content.Context;

import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.activity.TemplateListActivity;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.manager.params.FreestyleParams;
import com.tormero.photoeditor.manager.params.MultiFitParams;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.manager.params.PosterParams;
import com.tormero.photoeditor.manager.params.StitchParams;
import com.tormero.photoeditor.utils.StoragePaths;

public class PhotoEditorManager {

    /**
     * Returns the callback from the most recent init call; it is null before init, or if init was
     * given null.
     */
    public static ReadyCallback getCallback() {
        return callback;
    }

    public static void openCollage(Activity host, int requestCode, CollageParams params) {
        CollageActivity.openActivity(host, requestCode, params);
    }

    public static void openEditor(Activity host, int requestCode, EditorParams params) {
        PhotoEditorActivity.openActivity(host, requestCode, params);
    }

    public static void openFreestyle(Activity host, int requestCode, FreestyleParams params) {
        FreestyleActivity.openActivity(host, requestCode, params);
    }

    public static void openMultiFit(Activity host, int requestCode, MultiFitParams params) {
        MultiFitActivity.openActivity(host, requestCode, params);
    }

    public static void openPhotoSelect(Activity host, int requestCode, PhotoSelectParams params) {
        PhotoSelectActivity.openActivity(host, requestCode, params);
    }

    /**
     * Posters open on the template list screen, not directly in an editor.
     */
    public static void openPoster(Activity host, int requestCode, PosterParams params) {
        TemplateListActivity.openActivity(host, requestCode, params);
    }

    public static void openStitch(Activity host, int requestCode, StitchParams params) {
        StitchActivity.openActivity(host, requestCode, params);
    }

    /**
     * Initialize internal state of {@link PhotoEditorManager}.
     * Falls back to {@link PhotoRepositoryImpl} when no repository is given.
     *
     * @param context    context.
     * @param callback   callback returned by {@link #getCallback()}.
     * @param repository photo repository, may be null.
     */
    public static void init(Context context, ReadyCallback callback, PhotoRepository repository) {
        PhotoEditorManager.callback = callback;
        PhotoEditorManager.repository = repository;
        // The root path is refreshed on every init, whether or not a repository was supplied.
        StoragePaths.updateRootPath(context);
        // Tests the field just assigned, so a null argument selects the fallback; the media
        // observer is registered only for the built-in repository.
        if (PhotoEditorManager.repository == null) {
            PhotoEditorManager.repository = new PhotoRepositoryImpl();
            PhotoMediaLoader.getInstance().registerObserver(context);
        }
    }

    /**
     * Public, mutable and true by default; nothing in this class reads it.
     */
    public static boolean enabled = true;

    /**
     * Get the photo repository set in {@link #init(Context, ReadyCallback, PhotoRepository)}.
     */
    public static PhotoRepository getRepository() {
        // Null before init; after init it is never null, because init falls back to
        // PhotoRepositoryImpl.
        return repository;
    }

    /**
     * Static, so one callback and one repository are shared by every caller in the process.
     */
    private static ReadyCallback callback;
    private static PhotoRepository repository;
}
