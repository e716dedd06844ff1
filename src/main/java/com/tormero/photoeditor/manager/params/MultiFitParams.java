/*
 * Parcelable request holding a photo list, an output path and save, share and home callbacks. The
 * setters chain, and writeToParcel and the Parcel constructor move the fields through a parcel in
 * one fixed order.
 */
package com.tormero.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.IGoHomeDelegate;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.IPhotoSaveListener;

import java.util.List;

/**
 * Fields change only through the chained setters or the Parcel constructor.
 */
public class MultiFitParams implements Parcelable {
    public static final String TAG = MultiFitParams.class.getSimpleName();
    private List<Photo> photos;
    private String outputPath;
    private IPhotoSaveListener saveListener;
    private IGoShareDelegate shareDelegate;
    private IGoHomeDelegate homeDelegate;
    
    public MultiFitParams() {
        
    }
    
    public MultiFitParams setHomeDelegate(IGoHomeDelegate homeDelegate) {
        this.homeDelegate = homeDelegate;
        return this;
    }
    
    public MultiFitParams setShareDelegate(IGoShareDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
        return this;
    }
    
    public MultiFitParams setSaveListener(IPhotoSaveListener saveListener) {
        this.saveListener = saveListener;
        return this;
    }
    
    public MultiFitParams setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }
    
    public MultiFitParams setPhotos(List<Photo> photos) {
        // Keeps the same list object the caller passed, so edits made to it after this call are
        // visible here.
        this.photos = photos;
        return this;
    }
    
    public List<Photo> getPhotos() {
        return photos;
    }
    
    public String getOutputPath() {
        return outputPath;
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
     * Reads photos, output path and the three callbacks in the order writeToParcel writes them;
     * any change must be made on both sides.
     */
    protected MultiFitParams(Parcel in) {
        // Returns null when writeTypedList was given a null list.
        this.photos = in.createTypedArrayList(Photo.CREATOR);
        this.outputPath = in.readString();
        this.saveListener = in.readParcelable(IPhotoSaveListener.class.getClassLoader());
        this.shareDelegate = in.readParcelable(IGoShareDelegate.class.getClassLoader());
        this.homeDelegate = in.readParcelable(IGoHomeDelegate.class.getClassLoader());
    }

    public IGoHomeDelegate getHomeDelegate() {
        return homeDelegate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.photos);
        dest.writeString(this.outputPath);
        // Each callback must be Parcelable to be written here; a null one reads back as null.
        dest.writeParcelable(this.saveListener, flags);
        dest.writeParcelable(this.shareDelegate, flags);
        dest.writeParcelable(this.homeDelegate, flags);
    }

    /**
     * Required by Android to rebuild instances and arrays of this class from a parcel.
     */
    public static final Parcelable.Creator<MultiFitParams> CREATOR = new Parcelable.Creator<MultiFitParams>() {
        @Override
        public MultiFitParams createFromParcel(Parcel source) {
            return new MultiFitParams(source);
        }

        @Override
        public MultiFitParams[] newArray(int size) {
            return new MultiFitParams[size];
        }
    };
}
