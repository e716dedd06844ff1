/*
 * Parcelable callback the photo picker invokes after a selection, routing the chosen photos to a
 * screen picked by type. Types 0 to 4 open the editor, collage, freestyle, stitch and multi-fit
 * screens with request codes 17 to 21, and type 10 opens the app's own edit activity. A
 * multi-selection or any other type does nothing. The object holds no state, so its parcel
 * constructor and writeToParcel read and write nothing and must stay paired if fields are added.
 */
package com.tormero.camera.utils;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.camera.activity.FUEditActivity;
import com.tormero.file.media2.MediaManager;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.util.FileUtils;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.GoHomeDelegate;
import com.tormero.photoeditor.manager.IPhotoSelectListener;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.manager.params.FreestyleParams;
import com.tormero.photoeditor.manager.params.MultiFitParams;
import com.tormero.photoeditor.manager.params.StitchParams;

import java.util.List;

public class PhotoSelectImp implements IPhotoSelectListener
{
    public static final Parcelable.Creator<PhotoSelectImp> CREATOR = new Parcelable.Creator<PhotoSelectImp>()
    {
        public PhotoSelectImp createFromParcel(Parcel source)
        {
            return new PhotoSelectImp(source);
        }

        public PhotoSelectImp[] newArray(int size)
        {
            return new PhotoSelectImp[size];
        }
    };

    public PhotoSelectImp()
    {
    }

    protected PhotoSelectImp(Parcel in)
    {
    }

    @Override
    public void onSelected(PhotoSelectActivity activity, boolean single, int type, List<Photo> photos)
    {
        if (single)
        {
            // A path under external storage that serves as the collage source tag and as the
            // freestyle output path.
            String tag = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";
            if (type == 0)
            {
                // Types 0 and 10 use only the first photo and need a non-empty list; the other
                // types pass the whole list along.
                PhotoEditorManager.openEditor(activity, 17,
                        new EditorParams().setPath(photos.get(0).getData()).setHomeDelegate(new GoHomeDelegate()));
            } else if (type == 1)
            {
                PhotoEditorManager.openCollage(activity, 18, new CollageParams()
                        .setSourceTag(tag).setPhotos(photos).setHomeDelegate(new GoHomeDelegate()));
            } else if (type == 2)
            {
                PhotoEditorManager.openFreestyle(activity, 19,
                        new FreestyleParams().setOutputPath(tag).setPhotos(photos).setHomeDelegate(new GoHomeDelegate()));
            } else if (type == 3)
            {
                PhotoEditorManager.openStitch(activity, 20,
                        new StitchParams().setPhotos(photos).setHomeDelegate(new GoHomeDelegate()));
            } else if (type == 4)
            {
                PhotoEditorManager.openMultiFit(activity, 21,
                        new MultiFitParams().setPhotos(photos).setHomeDelegate(new GoHomeDelegate()));
            } else if (type == 10) {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels; for
                // a file that cannot be decoded, both stay at -1.
                bitmapOptions.inJustDecodeBounds = true;
                String path = photos.get(0).getData();
                BitmapFactory.decodeFile(path, bitmapOptions);
                int width = bitmapOptions.outWidth;
                int height = bitmapOptions.outHeight;
                ImageEntity entity = FileUtils.createImageEntity(path, 1, width, height, 0L);
                entity.setId(MediaManager.getMediaId(activity, path));
                FUEditActivity.start(activity, entity);
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }


}
