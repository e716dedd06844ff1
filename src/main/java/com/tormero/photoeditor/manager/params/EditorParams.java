/*
 * Parcelable request for the single-photo editor. Chained setters fill a source path, mode, tags,
 * output path, name and three callbacks, and writeToParcel and the Parcel constructor carry them
 * across in one fixed order.
 */
package com.tormero.photoeditor.manager.params;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.photoeditor.manager.IGoHomeDelegate;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.IPhotoSaveListener;

public class EditorParams implements Parcelable {
    public static final String TAG = EditorParams.class.getSimpleName();
    /**
     * Assigned only when the object is read from a parcel; no setter here gives it a value.
     */
    private Uri uri;
    private String path;
    /**
     * Passed through as a raw int; this class gives it no meaning.
     */
    private int mode;
    private String sourceTag;
    private String outputPath;
    private String name;
    private IPhotoSaveListener saveListener;
    private IGoShareDelegate shareDelegate;
    private IGoHomeDelegate homeDelegate;
    
    /**
     * Leaves all references null and mode 0.
     */
    public EditorParams() {
        
    }
    
    public Uri getUri() {
        return uri;
    }
    
    public EditorParams setMode(int mode) {
        this.mode = mode;
        return this;
    }
    
    public EditorParams setHomeDelegate(IGoHomeDelegate homeDelegate) {
        this.homeDelegate = homeDelegate;
        return this;
    }
    
    public EditorParams setShareDelegate(IGoShareDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
        return this;
    }
    
    public EditorParams setSaveListener(IPhotoSaveListener saveListener) {
        this.saveListener = saveListener;
        return this;
    }
    
    public EditorParams setPath(String path) {
        this.path = path;
        // Clearing uri here means a newly set path replaces any Uri that came from a parcel, so
        // the two never disagree.
        this.uri = null;
        return this;
    }
    
    public EditorParams setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        return this;
    }
    
    public String getPath() {
        return path;
    }
    
    public int getMode() {
        return mode;
    }
    
    public EditorParams setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }
    
    public EditorParams setName(String name) {
        this.name = name;
        return this;
    }
    
    public String getSourceTag() {
        return sourceTag;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads mirror writeToParcel's order exactly; the Uri comes first and is null when none was
     * written.
     */
    protected EditorParams(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.path = in.readString();
        this.mode = in.readInt();
        this.sourceTag = in.readString();
        this.outputPath = in.readString();
        this.name = in.readString();
        this.saveListener = in.readParcelable(IPhotoSaveListener.class.getClassLoader());
        this.shareDelegate = in.readParcelable(IGoShareDelegate.class.getClassLoader());
        this.homeDelegate = in.readParcelable(IGoHomeDelegate.class.getClassLoader());
    }
    
    public String getOutputPath() {
        return outputPath;
    }
    
    public String getName() {
        return name;
    }
    
    public IPhotoSaveListener getSaveListener() {
        return saveListener;
    }

    public IGoShareDelegate getShareDelegate() {
        return shareDelegate;
    }

    public IGoHomeDelegate getHomeDelegate() {
        return homeDelegate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is uri, path, mode, source tag, output path, name, then the save, share and home
        // callbacks; the constructor above depends on this order.
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.path);
        dest.writeInt(this.mode);
        dest.writeString(this.sourceTag);
        dest.writeString(this.outputPath);
        dest.writeString(this.name);
        // These calls require the callback types to be Parcelable; a null callback round-trips as
        // null.
        dest.writeParcelable(this.saveListener, flags);
        dest.writeParcelable(this.shareDelegate, flags);
        dest.writeParcelable(this.homeDelegate, flags);
    }

    /**
     * Android finds this field by name when unparceling EditorParams.
     */
    public static final Parcelable.Creator<EditorParams> CREATOR = new Parcelable.Creator<EditorParams>() {
        @Override
        public EditorParams createFromParcel(Parcel source) {
            return new EditorParams(source);
        }

        @Override
        public EditorParams[] newArray(int size) {
            return new EditorParams[size];
        }
    };
}
