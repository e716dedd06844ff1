/*
 * Holds a poster template, a title and three callback objects, and flattens them into a Parcel so
 * they can be carried through Android's Parcelable machinery. CREATOR rebuilds an instance by
 * reading the fields back in exactly the order writeToParcel wrote them, so the two methods must
 * change together.
 */
package com.tormero.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.manager.IGoHomeDelegate;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.IPhotoSaveListener;

public class PosterParams implements Parcelable{
    public static final String TAG = PosterParams.class.getSimpleName();

    /**
     * Android calls createFromParcel to rebuild one instance from the stream, and newArray to
     * allocate a typed array whose slots start out null.
     */
    public static final Creator<PosterParams> CREATOR = new Creator<PosterParams>() {
        @Override
        public PosterParams createFromParcel(Parcel in) {
            return new PosterParams(in);
        }

        @Override
        public PosterParams[] newArray(int size) {
            return new PosterParams[size];
        }
    };

    private TemplateBean.Template template;
    private String title;
    private IPhotoSaveListener saveListener;
    private IGoShareDelegate shareDelegate;
    private IGoHomeDelegate homeDelegate;

    public PosterParams(){

    }

    /**
     * Reads template, title, save listener, share delegate and home delegate, in that order, to
     * mirror writeToParcel. Inserting or reordering a field on only one side shifts every later
     * read. The callbacks go through readParcelable, so their concrete classes must implement
     * Parcelable to survive the round trip.
     */
    protected PosterParams(Parcel in) {
        template = in.readParcelable(TemplateBean.Template.class.getClassLoader());
        title = in.readString();
        saveListener = in.readParcelable(IPhotoSaveListener.class.getClassLoader());
        shareDelegate = in.readParcelable(IGoShareDelegate.class.getClassLoader());
        homeDelegate = in.readParcelable(IGoHomeDelegate.class.getClassLoader());
    }

    public TemplateBean.Template getTemplate() {
        return template;
    }

    /**
     * Returns this so the setter can be chained from the no-arg constructor.
     */
    public PosterParams setTemplate(TemplateBean.Template template) {
        this.template = template;
        return this;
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
     * A null field is written as a null marker and reads back as null. The Parcelable fields are
     * flattened by their own writeToParcel, using the flags passed in here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(template, flags);
        dest.writeString(title);
        dest.writeParcelable(saveListener, flags);
        dest.writeParcelable(shareDelegate, flags);
        dest.writeParcelable(homeDelegate, flags);
    }

    public IGoHomeDelegate getHomeDelegate() {
        return homeDelegate;
    }
}
