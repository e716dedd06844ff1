/*
 * Bundles a list of photos, a title, a save listener, and share and home delegates, filled through
 * chaining setters and copied through a Parcel. writeToParcel writes the five fields in a fixed
 * order, and the Parcel constructor must read them in that same order. Getters return the stored
 * references unchanged.
 */
package com.tormero.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.IGoHomeDelegate;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.IPhotoSaveListener;

import java.util.List;

public class StitchParams implements Parcelable {
    public static final String TAG = StitchParams.class.getSimpleName();

    public static final Creator<StitchParams> CREATOR = new Creator<StitchParams>() {
        @Override
        public StitchParams createFromParcel(Parcel in) {
            return new StitchParams(in);
        }

        @Override
        public StitchParams[] newArray(int size) {
            return new StitchParams[size];
        }
    };

    /**
     * Photos travel as a typed list: each Photo is flattened by its own writeToParcel and rebuilt
     * through Photo.CREATOR, with no class name stored per element.
     */
    private List<Photo> photos;
    private String title;
    private IPhotoSaveListener saveListener;
    private IGoShareDelegate shareDelegate;
    private IGoHomeDelegate homeDelegate;

    public StitchParams() {

    }

    protected StitchParams(Parcel in) {
        // createTypedArrayList needs the CREATOR of the type that writeTypedList wrote. A null
        // list reads back as null, and an empty list as an empty ArrayList.
        photos = in.createTypedArrayList(Photo.CREATOR);
        title = in.readString();
        saveListener = in.readParcelable(IPhotoSaveListener.class.getClassLoader());
        shareDelegate = in.readParcelable(IGoShareDelegate.class.getClassLoader());
        homeDelegate = in.readParcelable(IGoHomeDelegate.class.getClassLoader());
    }

    public StitchParams setHomeDelegate(IGoHomeDelegate homeDelegate) {
        this.homeDelegate = homeDelegate;
        return this;
    }

    public StitchParams setShareDelegate(IGoShareDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
        return this;
    }

    public StitchParams setSaveListener(IPhotoSaveListener saveListener) {
        this.saveListener = saveListener;
        return this;
    }

    public StitchParams setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Keeps the caller's list reference, so edits the caller makes to that list before
     * writeToParcel runs are included in the parcel.
     */
    public StitchParams setPhotos(List<Photo> photos) {
        this.photos = photos;
        return this;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getTitle() {
        return title;
    }

    public IPhotoSaveListener getSaveListener() {
        return saveListener;
    }

    public IGoShareDelegate getShareDelegate() {
        return shareDelegate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is photos, title, save listener, share delegate, home delegate; the Parcel
     * constructor depends on exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photos);
        dest.writeString(title);
        dest.writeParcelable(saveListener, flags);
        dest.writeParcelable(shareDelegate, flags);
        dest.writeParcelable(homeDelegate, flags);
    }

    public IGoHomeDelegate getHomeDelegate() {
        return homeDelegate;
    }
}
