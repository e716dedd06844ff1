/*
 * Holds the poster template catalogue: a list of type categories and a list of templates. Each
 * template carries its photo cells as a list of Location entries. Template and Location are
 * Parcelable. A template writes its cells with writeTypedList between its own fields and reads
 * them back with readTypedList, so both sides must keep the cells in the same slot. The only
 * mutable template fields are the download, save and unzip paths, and a template's identity is its
 * package file alone.
 */
package com.tormero.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Poster template list read from template_new_art.json: the types (categories) and all templates.
 */
public class TemplateBean {
    /**
     * The getters return these lists themselves, so changes made by a caller show in this bean.
     */
    private List<Type> types;
    private List<Template> templates;

    public List<Type> getTypes() {
        return types;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    public static class Type {
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * A template: type, package file (template), preview, size in template units, hot flag, the
     * photo cells (location) and the download, save and unzip paths.
     */
    public static class Template implements Parcelable {
        /**
         * No field here has a public constructor or setter except the three paths. The shown code
         * fills the rest only in the Parcel constructor.
         */
        private String type;
        private String template;
        private String preview;
        private int width;
        private int height;
        private boolean hot;
        /**
         * The photo cells of the template. After unparceling this is always a new list, never
         * null.
         */
        private List<Location> location;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        /**
         * Reads in the exact order writeToParcel writes. Because the cell list sits between hot
         * and the paths, moving it on one side only would misread every later field.
         */
        protected Template(Parcel in) {
            type = in.readString();
            template = in.readString();
            preview = in.readString();
            width = in.readInt();
            height = in.readInt();
            // hot travels as a byte. writeToParcel stores 1 or 0, and any non-zero byte reads back
            // as true.
            hot = in.readByte() != 0;
            // readTypedList fills an existing list, so a fresh one is created before reading.
            location = new ArrayList<>();
            in.readTypedList(location, Location.CREATOR);
            downloadPath = in.readString();
            savePath = in.readString();
            unzipPath = in.readString();
        }

        public static final Creator<Template> CREATOR = new Creator<Template>() {
            @Override
            public Template createFromParcel(Parcel in) {
                return new Template(in);
            }

            @Override
            public Template[] newArray(int size) {
                return new Template[size];
            }
        };

        public String getType() {
            return type;
        }

        public String getTemplate() {
            return template;
        }

        public String getPreview() {
            return preview;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public boolean isHot() {
            return hot;
        }

        public List<Location> getLocation() {
            return location;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public String getUnzipPath() {
            return unzipPath;
        }

        public void setUnzipPath(String unzipPath) {
            this.unzipPath = unzipPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Only the package file counts. Templates with the same file but different previews,
            // sizes, cells or paths are equal, so setting paths keeps a template equal to its
            // catalogue copy.
            return Objects.equals(template, ((Template) o).template);
        }

        @Override
        public int hashCode() {
            // Hashes the same single field as equals.
            return Objects.hashCode(template);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is type, template, preview, width, height, hot byte, cell list, then the three
            // paths; Template(Parcel) mirrors it.
            dest.writeString(type);
            dest.writeString(template);
            dest.writeString(preview);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeByte((byte) (hot ? 1 : 0));
            dest.writeTypedList(location);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }

        /** A photo cell of the template, in template units, with its optional mask. */
        public static class Location implements Parcelable {
            /**
             * Cell edges, read with the same scale as the template's width and height. For
             * example, a cell on the left half of a template 1000 units wide would have left 0 and
             * right 500.
             */
            private int left;
            private int top;
            private int right;
            private int bottom;
            private String mask;

            /**
             * Reads the four edges, then the mask, matching the order writeToParcel uses.
             */
            protected Location(Parcel in) {
                left = in.readInt();
                top = in.readInt();
                right = in.readInt();
                bottom = in.readInt();
                mask = in.readString();
            }

            public static final Creator<Location> CREATOR = new Creator<Location>() {
                @Override
                public Location createFromParcel(Parcel in) {
                    return new Location(in);
                }

                @Override
                public Location[] newArray(int size) {
                    return new Location[size];
                }
            };

            public int getLeft() {
                return left;
            }

            public int getTop() {
                return top;
            }

            public int getRight() {
                return right;
            }

            public int getBottom() {
                return bottom;
            }

            /** Mask picture of the cell (file name in the template folder), if any. */
            public String getMask() {
                return mask;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes left, top, right, bottom, then the mask; Location(Parcel) reads them in
                // this order.
                dest.writeInt(left);
                dest.writeInt(top);
                dest.writeInt(right);
                dest.writeInt(bottom);
                dest.writeString(mask);
            }
        }
    }
}
