/*
 * Holds the three shop resource lists. Each list contains groups, and each group contains its own
 * list of pictures. GroupBean and DataListBean are Parcelable, so a group and its pictures can
 * travel together. The group writes its picture list with writeTypedList and reads it back with
 * readTypedList into a fresh list. Groups are identified by name alone.
 */
package com.tormero.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shop resources read from resource_art.json / decorate_art.json: background, sticker and
 * decorate groups.
 */
public class ResourceBean {
    /**
     * The getters return these lists themselves, so changes made by a caller show in this bean.
     */
    private List<GroupBean> backgrounds;
    private List<GroupBean> stickers;
    private List<GroupBean> decorates;

    public List<GroupBean> getBackgrounds() {
        return backgrounds;
    }

    public List<GroupBean> getStickers() {
        return stickers;
    }

    public List<GroupBean> getDecorates() {
        return decorates;
    }

    /**
     * A group of pictures: name, icon (group_bg_url), preview picture, preview look (light,
     * previewRatio) and its pictures (dataList).
     */
    public static class GroupBean implements Parcelable {
        private String group_name;
        private String group_bg_url;
        private String preview_bg_url;
        private int light;
        private float previewRatio;
        private List<DataListBean> dataList;

        /**
         * Leaves every field null or zero, including dataList, so getDataList returns null on such
         * a group until something fills it. Only the group name has a setter.
         */
        public GroupBean() {
        }

        /**
         * Reads in the order writeToParcel writes: three strings, light, previewRatio, then the
         * picture list.
         */
        protected GroupBean(Parcel in) {
            group_name = in.readString();
            group_bg_url = in.readString();
            preview_bg_url = in.readString();
            light = in.readInt();
            previewRatio = in.readFloat();
            // readTypedList fills a list that already exists, so one is created first. As a
            // result, dataList is never null after unparceling.
            dataList = new ArrayList<>();
            in.readTypedList(dataList, DataListBean.CREATOR);
        }

        public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
            @Override
            public GroupBean createFromParcel(Parcel in) {
                return new GroupBean(in);
            }

            @Override
            public GroupBean[] newArray(int size) {
                return new GroupBean[size];
            }
        };

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        public String getPreview_bg_url() {
            return preview_bg_url;
        }

        public int getLight() {
            return light;
        }

        public float getPreviewRatio() {
            return previewRatio;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Only the name counts: two groups with the same name are equal even if their icons,
            // previews or pictures differ.
            return Objects.equals(group_name, ((GroupBean) o).group_name);
        }

        @Override
        public int hashCode() {
            // Hashes the same single field as equals.
            return Objects.hashCode(group_name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(group_name);
            dest.writeString(group_bg_url);
            dest.writeString(preview_bg_url);
            dest.writeInt(light);
            dest.writeFloat(previewRatio);
            // Written last, matching the constructor, which reads the list after previewRatio.
            dest.writeTypedList(dataList);
        }

        /** One picture of a group (its path below the CDN host). */
        public static class DataListBean implements Parcelable {
            /**
             * url has no setter; the shown code assigns it only in the Parcel constructor.
             */
            private String url;

            protected DataListBean(Parcel in) {
                url = in.readString();
            }

            public static final Creator<DataListBean> CREATOR = new Creator<DataListBean>() {
                @Override
                public DataListBean createFromParcel(Parcel in) {
                    return new DataListBean(in);
                }

                @Override
                public DataListBean[] newArray(int size) {
                    return new DataListBean[size];
                }
            };

            public String getUrl() {
                return url;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
            }
        }
    }
}
