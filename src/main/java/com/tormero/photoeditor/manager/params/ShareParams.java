/*
 * Carries a list of image paths and a home delegate, set through chaining setters. Both are
 * marshalled through a Parcel in a fixed order: the path list first, then the delegate.
 */
package com.tormero.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.photoeditor.manager.IGoHomeDelegate;

import java.util.List;

public class ShareParams implements Parcelable {
    public static final String TAG = ShareParams.class.getSimpleName();
    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel in) {
            return new ShareParams(in);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };
    private List<String> imagePaths;
    private IGoHomeDelegate homeDelegate;

    public ShareParams() {
    }

    /**
     * createStringArrayList pairs with writeStringList: a null list round-trips as null, and any
     * other list comes back as a new ArrayList. The delegate must be read second because it was
     * written second.
     */
    protected ShareParams(Parcel in) {
        imagePaths = in.createStringArrayList();
        homeDelegate = in.readParcelable(IGoHomeDelegate.class.getClassLoader());
    }

    /**
     * Both setters return this, so a caller can build the object in a single chained expression.
     */
    public ShareParams setHomeDelegate(IGoHomeDelegate homeDelegate) {
        this.homeDelegate = homeDelegate;
        return this;
    }

    public ShareParams setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
        return this;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public IGoHomeDelegate getHomeDelegate() {
        return homeDelegate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(imagePaths);
        dest.writeParcelable(homeDelegate, flags);
    }
}
