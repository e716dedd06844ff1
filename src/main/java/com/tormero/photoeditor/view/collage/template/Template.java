package com.tormero.photoeditor.view.collage.template;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A collage template from collage.json: the number of photos, one LayoutInfo per photo, optional
 * decorative shapes and the asset paths of its thumbnails. Templates are told apart by their
 * thumbnail path. It travels in intents as its JSON.
 */
public class Template implements Parcelable {
    private int amount;
    private String thumbPath;
    private String shapePath;
    private List<LayoutInfo> layoutInfo;
    private List<ShapeInfo> shapeInfo;

    public int getAmount() {
        return amount;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Thumbnail of the decorative shapes, or null when the template has none.
     */
    public String getShapePath() {
        return shapePath;
    }

    public List<LayoutInfo> getLayoutInfo() {
        return layoutInfo;
    }

    /**
     * Null when the template has no decorative shapes.
     */
    public List<ShapeInfo> getShapeInfo() {
        return shapeInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Template template = (Template) o;
        return thumbPath != null && thumbPath.equals(template.thumbPath);
    }

    @Override
    public int hashCode() {
        return thumbPath == null ? 0 : thumbPath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Template.class);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
