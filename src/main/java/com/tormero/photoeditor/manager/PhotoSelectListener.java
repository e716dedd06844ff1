/*
 * Decides which screen follows a photo selection, based on the method code passed to onSelected.
 * Callers set its configuration first: mode, filePath, font, frame and template. The whole
 * listener, including savePath, is parcelled so the configuration survives the trip into
 * PhotoSelectActivity. When onSelected runs, it either opens an editor, collage, freestyle, stitch
 * or multi-fit screen on the selecting activity, or returns the picked photo as that activity's
 * result.
 */
package com.tormero.photoeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;

import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.manager.params.FreestyleParams;
import com.tormero.photoeditor.manager.params.MultiFitParams;
import com.tormero.photoeditor.manager.params.StitchParams;
import com.tormero.photoeditor.view.collage.template.Template;

import java.util.List;

public class PhotoSelectListener implements IPhotoSelectListener {

    public PhotoSelectListener() {
    }

    /**
     * Returns this so calls can chain. Mode 2 with a non-empty filePath sends method -1 to the
     * editor instead of the collage.
     */
    public PhotoSelectListener setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Used as the editor's source tag in mode 2, and otherwise as the collage output path.
     */
    public PhotoSelectListener setFilePath(String path) {
        filePath = path;
        return this;
    }

    @Override
    public void onSelected(PhotoSelectActivity host, boolean ok, int method, List<Photo> selectedPhotos) {
        // On a cancelled selection nothing opens and the activity is left as it is.
        if (!ok) {
            return;
        }

        // Request codes: 17 editor, 18 collage, 19 freestyle, 20 stitch, 21 multi-fit
        if (method == -1) {
            // A non-empty savePath wins over mode. For example, with savePath set and mode 2, this
            // branch runs and mode is not passed on.
            if (!TextUtils.isEmpty(savePath)) {
                // Only the first photo is edited; an empty list makes get(0) throw
                // IndexOutOfBoundsException.
                PhotoEditorManager.openEditor(host, 17, new EditorParams()
                        .setPath(selectedPhotos.get(0).getData())
                        .setOutputPath(savePath)
                        .setSaveListener(new PhotoSaveListener())
                        .setShareDelegate(new GoShareDelegate())
                        .setHomeDelegate(new GoHomeDelegate()));
            } else if (!TextUtils.isEmpty(filePath) && mode == 2) {
                // Carries the mode and uses filePath as the source tag, with no output path set.
                PhotoEditorManager.openEditor(host, 17, new EditorParams()
                        .setPath(selectedPhotos.get(0).getData())
                        .setMode(mode)
                        .setSourceTag(filePath)
                        .setSaveListener(new PhotoSaveListener())
                        .setShareDelegate(new GoShareDelegate())
                        .setHomeDelegate(new GoHomeDelegate()));
            } else {
                // Fallback for method -1: a collage with the configured font, frame, template and
                // mode, with filePath as output even if it is empty.
                PhotoEditorManager.openCollage(host, 18, new CollageParams()
                        .setPhotos(selectedPhotos)
                        .setFont(font)
                        .setFrame(frame)
                        .setTemplate(template)
                        .setMode(mode)
                        .setOutputPath(filePath)
                        .setSaveListener(new PhotoSaveListener())
                        .setShareDelegate(new GoShareDelegate())
                        .setHomeDelegate(new GoHomeDelegate()));
            }
        } else if (method == 0) {
            // Method 0 opens the editor on the first photo with no output path or mode.
            PhotoEditorManager.openEditor(host, 17, new EditorParams()
                    .setPath(selectedPhotos.get(0).getData())
                    .setSaveListener(new PhotoSaveListener())
                    .setShareDelegate(new GoShareDelegate())
                    .setHomeDelegate(new GoHomeDelegate()));
        } else if (method == 1) {
            // Method 1 opens a collage without the font, frame or template settings.
            PhotoEditorManager.openCollage(host, 18, new CollageParams()
                    .setPhotos(selectedPhotos)
                    .setSaveListener(new PhotoSaveListener())
                    .setShareDelegate(new GoShareDelegate())
                    .setHomeDelegate(new GoHomeDelegate()));
        } else if (method == 2) {
            PhotoEditorManager.openFreestyle(host, 19, new FreestyleParams()
                    .setPhotos(selectedPhotos)
                    .setSaveListener(new PhotoSaveListener())
                    .setShareDelegate(new GoShareDelegate())
                    .setHomeDelegate(new GoHomeDelegate()));
        } else if (method == 3) {
            PhotoEditorManager.openStitch(host, 20, new StitchParams()
                    .setPhotos(selectedPhotos)
                    .setSaveListener(new PhotoSaveListener())
                    .setShareDelegate(new GoShareDelegate())
                    .setHomeDelegate(new GoHomeDelegate()));
        } else if (method == 4) {
            PhotoEditorManager.openMultiFit(host, 21, new MultiFitParams()
                    .setPhotos(selectedPhotos)
                    .setSaveListener(new PhotoSaveListener())
                    .setShareDelegate(new GoShareDelegate())
                    .setHomeDelegate(new GoHomeDelegate()));
        } else if (method == 6) {
            // Hand the picked photo back to the caller
            Intent data = new Intent();
            // Method 6 hands the first photo back to the caller. Codes that match no branch, such
            // as 5, do nothing and leave the activity open.
            data.putExtra("key_selected_photo", selectedPhotos.get(0));
            // The result must be set before finish so the caller receives RESULT_OK with the
            // photo.
            host.setResult(Activity.RESULT_OK, data);
            host.finish();
        }
    }

    /**
     * Unlike setMode and setFilePath, this setter and the two below return nothing, so they cannot
     * be chained.
     */
    public void setFont(FontEntity font) {
        this.font = font;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    private FontEntity font;
    private FrameBean.Frame frame;
    private Template template;
    private int mode;
    private String filePath;
    /**
     * Has no setter in this class; it is filled only when the listener is read back from a parcel.
     */
    private String savePath;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly, or the
        // fields will be read into the wrong places.
        dest.writeParcelable(this.font, flags);
        dest.writeParcelable(this.frame, flags);
        dest.writeParcelable(this.template, flags);
        dest.writeInt(this.mode);
        dest.writeString(this.filePath);
        dest.writeString(this.savePath);
    }

    protected PhotoSelectListener(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so that it can be rebuilt.
        this.font = in.readParcelable(FontEntity.class.getClassLoader());
        this.frame = in.readParcelable(FrameBean.Frame.class.getClassLoader());
        this.template = in.readParcelable(Template.class.getClassLoader());
        this.mode = in.readInt();
        this.filePath = in.readString();
        this.savePath = in.readString();
    }

    public static final Creator<PhotoSelectListener> CREATOR = new Creator<PhotoSelectListener>() {
        @Override
        public PhotoSelectListener createFromParcel(Parcel source) {
            return new PhotoSelectListener(source);
        }

        @Override
        public PhotoSelectListener[] newArray(int size) {
            return new PhotoSelectListener[size];
        }
    };
}
