/*
 * Parcelable settings for photo selection: maximum and minimum counts, a preselected photo list
 * and a select callback, written and read back in the same fixed order.
 */
package com.tormero.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.IPhotoSelectListener;

import java.util.List;

public class PhotoSelectParams implements Parcelable {
    public static final String TAG = PhotoSelectParams.class.getSimpleName();
    /**
     * Both counts default to 0 and are stored without checks, so nothing here keeps minCount at or
     * below maxCount.
     */
    private int maxCount;
    private int minCount;
    /**
     * Assigned only in the Parcel constructor, so on a freshly built instance it stays null.
     */
    private List<Photo> selectedPhotos;
    private IPhotoSelectListener selectListener;
    
    /**
     * Reads max, min, photos and callback in writeToParcel's order; both sides must change
     * together.
     */
    protected PhotoSelectParams(Parcel in) {
        this.maxCount = in.readInt();
        this.minCount = in.readInt();
        this.selectedPhotos = in.createTypedArrayList(Photo.CREATOR);
        this.selectListener = in.readParcelable(IPhotoSelectListener.class.getClassLoader());
    }
    
    public PhotoSelectParams() {
        
    }
    
    public int getMaxCount() {
        return maxCount;
    }
    
    public PhotoSelectParams setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }
    
    public PhotoSelectParams setSelectListener(IPhotoSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }
    
    public int getMinCount() {
        return minCount;
    }
    
    public PhotoSelectParams setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }
    
    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }
    
    public IPhotoSelectListener getSelectListener() {
        return selectListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxCount);
        dest.writeInt(this.minCount);
        dest.writeTypedList(this.selectedPhotos);
        // The callback must be Parcelable for this call; null round-trips as null.
        dest.writeParcelable(this.selectListener, flags);
    }

    /**
     * Android uses this field to rebuild PhotoSelectParams from a parcel.
     */
    public static final Parcelable.Creator<PhotoSelectParams> CREATOR = new Parcelable.Creator<PhotoSelectParams>() {
        @Override
        public PhotoSelectParams createFromParcel(Parcel source) {
            return new PhotoSelectParams(source);
        }

        @Override
        public PhotoSelectParams[] newArray(int size) {
            return new PhotoSelectParams[size];
        }
    };
}
