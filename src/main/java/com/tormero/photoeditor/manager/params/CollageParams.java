/*
 * Carries collage settings between components as a Parcelable. Chained setters fill the fields,
 * writeToParcel flattens them in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Photos, font, frame, template, mode, paths and the
 * save, share and home callbacks all travel in one parcel.
 */
package com.tormero.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.IGoHomeDelegate;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.IPhotoSaveListener;
import com.tormero.photoeditor.view.collage.template.Template;

import java.util.List;

/**
 * Mutable holder; each setter returns this, so a caller can build the whole request in one
 * expression.
 */
public class CollageParams implements Parcelable {
    public static final String TAG = CollageParams.class.getSimpleName();
    private List<Photo> photos;
    private FontEntity font;
    private FrameBean.Frame frame;
    private Template template;
    /**
     * A plain int passed through unchanged; its meaning is set by the code that reads it.
     */
    private int mode;
    private String outputPath;
    private String sourceTag;
    private IPhotoSaveListener saveListener;
    private IGoShareDelegate shareDelegate;
    private IGoHomeDelegate homeDelegate;
    
    /**
     * Leaves every field at its default: null references and mode 0.
     */
    public CollageParams() {
        
    }
    
    public CollageParams setMode(int mode) {
        this.mode = mode;
        return this;
    }
    
    public CollageParams setFont(FontEntity font) {
        this.font = font;
        return this;
    }
    
    public CollageParams setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        return this;
    }
    
    public CollageParams setHomeDelegate(IGoHomeDelegate homeDelegate) {
        this.homeDelegate = homeDelegate;
        return this;
    }
    
    public CollageParams setShareDelegate(IGoShareDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
        return this;
    }
    
    public CollageParams setSaveListener(IPhotoSaveListener saveListener) {
        this.saveListener = saveListener;
        return this;
    }
    
    public CollageParams setTemplate(Template template) {
        this.template = template;
        return this;
    }
    
    public CollageParams setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }
    
    public CollageParams setPhotos(List<Photo> photos) {
        // Keeps the caller's list reference, so later changes to that list show here until the
        // object is parceled.
        this.photos = photos;
        return this;
    }
    
    public List<Photo> getPhotos() {
        return photos;
    }
    
    public FontEntity getFont() {
        return font;
    }
    
    public CollageParams setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        return this;
    }
    
    public FrameBean.Frame getFrame() {
        return frame;
    }
    
    public Template getTemplate() {
        return template;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must follow writeToParcel field for field; reordering either side shifts every later
     * value.
     */
    protected CollageParams(Parcel in) {
        // A null list written by writeTypedList comes back as null rather than empty.
        this.photos = in.createTypedArrayList(Photo.CREATOR);
        // Each class loader lets readParcelable find the concrete class's CREATOR.
        this.font = in.readParcelable(FontEntity.class.getClassLoader());
        this.frame = in.readParcelable(FrameBean.Frame.class.getClassLoader());
        this.template = in.readParcelable(Template.class.getClassLoader());
        this.mode = in.readInt();
        this.outputPath = in.readString();
        this.sourceTag = in.readString();
        this.saveListener = in.readParcelable(IPhotoSaveListener.class.getClassLoader());
        this.shareDelegate = in.readParcelable(IGoShareDelegate.class.getClassLoader());
        this.homeDelegate = in.readParcelable(IGoHomeDelegate.class.getClassLoader());
    }
    
    public int getMode() {
        return mode;
    }
    
    public String getOutputPath() {
        return outputPath;
    }
    
    public String getSourceTag() {
        return sourceTag;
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
        // The order here defines the layout: photos, font, frame, template, mode, output path,
        // source tag, then the three callbacks.
        dest.writeTypedList(this.photos);
        dest.writeParcelable(this.font, flags);
        dest.writeParcelable(this.frame, flags);
        dest.writeParcelable(this.template, flags);
        dest.writeInt(this.mode);
        dest.writeString(this.outputPath);
        dest.writeString(this.sourceTag);
        // writeParcelable needs these listener and delegate values to be Parcelable; a null value
        // is written as a null marker and read back as null.
        dest.writeParcelable(this.saveListener, flags);
        dest.writeParcelable(this.shareDelegate, flags);
        dest.writeParcelable(this.homeDelegate, flags);
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<CollageParams> CREATOR = new Parcelable.Creator<CollageParams>() {
        @Override
        public CollageParams createFromParcel(Parcel source) {
            return new CollageParams(source);
        }

        @Override
        public CollageParams[] newArray(int size) {
            return new CollageParams[size];
        }
    };
}
