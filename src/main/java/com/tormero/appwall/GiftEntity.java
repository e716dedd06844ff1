/*
 * Parcelable record for one gift entry, filled through setters and passed between components
 * inside a Parcel. The Parcel constructor and writeToParcel must handle the same fields in the
 * same order, and that order differs from the declaration order. Equality and hashing use only the
 * package name, so hash-based collections treat two entries for the same package as one.
 */
package com.tormero.appwall;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftEntity
    implements Parcelable
{
    private int index;
    private String packageName;
    private String title;
    private String subtitle;
    private String iconUrl;
    private String bannerUrl;
    private boolean installed;
    private String link;
    private boolean hot;
    private String trackUrl;
    private String clickUrl;
    private int points;
    private int clicks;
    private int views;
    private int weight;
    /**
     * AppWallManager.onGiftClicked increments this on each click before the entry is saved.
     */
    private int position;
    private int priority;
    /**
     * Named isNew because new is a reserved word; setNew and isNew access it.
     */
    private boolean isNew;
    private int sortOrder;
    private String extraData;
    private boolean visited;

    /**
     * Parcelable requires this static CREATOR to rebuild single entries and arrays of entries from
     * a Parcel.
     */
    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>()
    {
        @Override
        public GiftEntity createFromParcel(Parcel in)
        {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size)
        {
            return new GiftEntity[size];
        }
    };

    public String getTitle()
    {
        return title;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setVisited(boolean visited)
    {
        this.visited = visited;
    }

    public int getIndex()
    {
        return index;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setInstalled(boolean installed)
    {
        this.installed = installed;
    }

    public String getBannerUrl()
    {
        return bannerUrl;
    }

    public void setPoints(int points)
    {
        this.points = points;
    }

    public void setBannerUrl(String bannerUrl)
    {
        this.bannerUrl = bannerUrl;
    }

    public void setHot(boolean hot)
    {
        this.hot = hot;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setClicks(int clicks)
    {
        this.clicks = clicks;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setNew(boolean asNew)
    {
        isNew = asNew;
    }

    public GiftEntity()
    {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; one mismatch shifts every
     * later value into the wrong field.
     */
    protected GiftEntity(Parcel in)
    {
        index = in.readInt();
        packageName = in.readString();
        title = in.readString();
        subtitle = in.readString();
        iconUrl = in.readString();
        bannerUrl = in.readString();
        // Booleans travel as one byte each: writeToParcel writes 1 or 0, and any nonzero byte
        // reads as true.
        installed = in.readByte() != 0;
        link = in.readString();
        hot = in.readByte() != 0;
        trackUrl = in.readString();
        clickUrl = in.readString();
        points = in.readInt();
        clicks = in.readInt();
        views = in.readInt();
        weight = in.readInt();
        priority = in.readInt();
        sortOrder = in.readInt();
        // position is read after sortOrder, not in its declared place, to match the write side.
        position = in.readInt();
        isNew = in.readByte() != 0;
        visited = in.readByte() != 0;
        extraData = in.readString();
    }

    @Override
    public int describeContents()
    {
        // 0 because the entry holds no file descriptors.
        return 0;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setViews(int views)
    {
        this.views = views;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    /**
     * Two entries are equal when their package names match, or when both are null; title, index
     * and every other field are ignored.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        GiftEntity that = (GiftEntity) o;

        return packageName != null ? packageName.equals(that.packageName) : that.packageName == null;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: hashes the package name only, and gives 0 when it is null.
        return packageName != null ? packageName.hashCode() : 0;
    }

    public int getPosition()
    {
        return position;
    }

    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setTrackUrl(String trackUrl)
    {
        this.trackUrl = trackUrl;
    }

    public boolean isVisited()
    {
        return visited;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setClickUrl(String clickUrl)
    {
        this.clickUrl = clickUrl;
    }

    public void setExtraData(String extraData)
    {
        this.extraData = extraData;
    }

    public boolean isInstalled()
    {
        return installed;
    }

    public String getLink()
    {
        return link;
    }

    public boolean isHot()
    {
        return hot;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public String getTrackUrl()
    {
        return trackUrl;
    }

    public int getPoints()
    {
        return points;
    }

    public int getClicks()
    {
        return clicks;
    }

    public int getViews()
    {
        return views;
    }

    public String getClickUrl()
    {
        return clickUrl;
    }

    public int getWeight()
    {
        return weight;
    }

    public int getPriority()
    {
        return priority;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    /**
     * Includes only index and title; the other fields are left out of the text.
     */
    @Override
    public String toString()
    {
        return "GiftEntity{" +
            "index=" + index +
            ", title='" + title + '\'' +
            '}';
    }

    public String getExtraData()
    {
        return extraData;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; a new field must be added
     * at the same place on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(index);
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(iconUrl);
        dest.writeString(bannerUrl);
        // Booleans are written as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeString(link);
        dest.writeByte((byte) (hot ? 1 : 0));
        dest.writeString(trackUrl);
        dest.writeString(clickUrl);
        dest.writeInt(points);
        dest.writeInt(clicks);
        dest.writeInt(views);
        dest.writeInt(weight);
        dest.writeInt(priority);
        dest.writeInt(sortOrder);
        // position is written after sortOrder, matching the read side.
        dest.writeInt(position);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (visited ? 1 : 0));
        dest.writeString(extraData);
    }
}
