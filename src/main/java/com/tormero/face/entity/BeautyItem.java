/*
 * Holds one beauty or filter setting as a normalized value with its range, off value and preset
 * value, and pushes it to a parameter object through apply. apply maps the stored value into the
 * range with InterpolationUtils.lerp. It then picks the setter on params by matching mFUKey
 * against a fixed list of keys, and a key outside that list is applied only for types 2 and 3.
 * Instances are compared and hashed by mFUKey alone, and they travel between components as a
 * Parcelable whose read order and write order must stay in step.
 */
package com.tormero.face.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.faceunity.a.o.c;
import com.lb.library.progress.InterpolationUtils;

public class BeautyItem implements Parcelable {

    /**
     * Rebuilds items through the Parcel constructor, so it depends on the field order used by
     * writeToParcel.
     */
    public static final Creator<BeautyItem> CREATOR = new Creator<BeautyItem>() {
        @Override
        public BeautyItem createFromParcel(Parcel source) {
            return new BeautyItem(source);
        }

        @Override
        public BeautyItem[] newArray(int size) {
            return new BeautyItem[size];
        }
    };
    /**
     * The shown code tests only the values 2 and 3: both make the item adjustable, and 3 together
     * with the key "origin" marks the origin item.
     */
    private int mType;
    private int mIconId;// Icon drawable id
    private int mNameId;// strings.xml
    /**
     * Selects the parameter that apply sets, and is the only field used by equals and hashCode.
     */
    private String mFUKey;
    /**
     * Raw value before it is mapped into the range; apply passes it to InterpolationUtils.lerp
     * together with mMinValue and mMaxValue.
     */
    private float mValue;
    private float mOffValue;
    private float mPresetValue;
    /**
     * The defaults of 0 and 1 hold only for the no-arg constructor, because the Parcel constructor
     * overwrites both with the parceled values.
     */
    private float mMinValue = 0f;
    private float mMaxValue = 1f;

    public BeautyItem() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side without the other shifts every later read.
     */
    protected BeautyItem(Parcel in) {
        this.mType = in.readInt();
        this.mIconId = in.readInt();
        this.mNameId = in.readInt();
        this.mFUKey = in.readString();
        this.mValue = in.readFloat();
        this.mOffValue = in.readFloat();
        this.mPresetValue = in.readFloat();
        this.mMinValue = in.readFloat();
        this.mMaxValue = in.readFloat();
    }

    public int getIconId() {
        return mIconId;
    }

    public void setOffValue(float OffValue) {
        this.mOffValue = OffValue;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Key checks run from top to bottom and stop at the first match, so each listed key drives
     * exactly one setter. A key not in the list falls to the last branch. For types 2 and 3 that
     * key is first passed to params.a(String), but only when it differs from params.i(), and the
     * mapped value then goes to params.a(float). Any other type with an unmatched key changes
     * nothing.
     */
    public void apply(com.faceunity.a.k.f.a_2 params) {
        // Every branch below receives this mapped value, not the raw mValue.
        float realValue = InterpolationUtils.lerp(getMinValue(), getMaxValue(), getValue());
        if ("blur_level".equals(mFUKey)) {
            params.b(realValue);//磨皮
        } else if ("color_level".equals(mFUKey)) {
            params.c(realValue);//美白
        } else if ("red_level".equals(mFUKey)) {
            params.d(realValue);//红润
        } else if ("eye_bright".equals(mFUKey)) {
            params.e(realValue);//亮眼
        } else if ("tooth_whiten".equals(mFUKey)) {
            params.f(realValue);//美牙
        } else if ("remove_pouch_strength".equals(mFUKey)) {
            params.g(realValue);//去黑眼圈
        } else if ("remove_nasolabial_folds_strength".equals(mFUKey)) {
            params.h(realValue);//去法令纹
        } else if ("cheek_thinning".equals(mFUKey)) {
            params.i(realValue);//瘦脸
        } else if ("cheek_v".equals(mFUKey)) {
            params.j(realValue);//V脸
        } else if ("cheek_narrow_v2".equals(mFUKey)) {
            params.k(realValue);//窄脸
        } else if ("cheek_small_v2".equals(mFUKey)) {
            params.l(realValue);//小脸
        } else if ("eye_enlarging_v2".equals(mFUKey)) {
            params.m(realValue);//大眼
        } else if ("intensity_chin".equals(mFUKey)) {
            params.n(realValue);//下巴
        } else if ("intensity_forehead_v2".equals(mFUKey)) {
            params.o(realValue);//额头
        } else if ("intensity_nose_v2".equals(mFUKey)) {
            params.p(realValue);//鼻子
        } else if ("intensity_mouth".equals(mFUKey)) {
            params.q(realValue);//嘴
        } else if ("intensity_canthus".equals(mFUKey)) {
            params.r(realValue);//开眼角
        } else if ("intensity_eye_space".equals(mFUKey)) {
            params.s(realValue);//眼距
        } else if ("intensity_eye_rotate".equals(mFUKey)) {
            params.t(realValue);//眼睛角度
        } else if ("intensity_long_nose".equals(mFUKey)) {
            params.u(realValue);//长鼻
        } else if ("intensity_philtrum".equals(mFUKey)) {
            params.v(realValue);//缩人中
        } else if ("intensity_smile".equals(mFUKey)) {
            params.w(realValue);//嘴形
        } else if (isAdjustable()) {// 滤镜
            // The string call is made only when the key differs from params.i(), so the same key
            // is not sent again on each value change.
            if (!mFUKey.equals(params.i())) {
                params.a(mFUKey);
            }
            params.a(realValue);
        }
    }

    public void setFuKey(String fuKey) {
        this.mFUKey = fuKey;
    }

    public int getNameId() {
        return mNameId;
    }

    public void setPresetValue(float presetValue) {
        this.mPresetValue = presetValue;
    }

    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    public float getOffValue() {
        return mOffValue;
    }

    public void setMaxValue(float MaxValue) {
        this.mMaxValue = MaxValue;
    }

    public void setNameId(int nameId) {
        this.mNameId = nameId;
    }

    public float getPresetValue() {
        return mPresetValue;
    }

    public void setValue(float value) {
        this.mValue = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getMinValue() {
        return mMinValue;
    }

    /**
     * Compares only mFUKey. Two items with the same key but different values or types are equal,
     * and two items with null keys are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeautyItem that = (BeautyItem) o;

        return mFUKey != null ? mFUKey.equals(that.mFUKey) : that.mFUKey == null;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public int getType() {
        return mType;
    }

    public float getValue() {
        return mValue;
    }

    /**
     * Hashes only mFUKey, with 0 for a null key, so items that equals treats as the same always
     * share a hash.
     */
    @Override
    public int hashCode() {
        return mFUKey != null ? mFUKey.hashCode() : 0;
    }

    public String getFuKey() {
        return mFUKey;
    }

    /**
     * Type 3 items also count as adjustable, so an origin item reaches the last branch of apply.
     */
    public boolean isAdjustable() {
        return mType == 2 || mType == 3;
    }

    /**
     * Passes the current value and the off value to c.a and returns its result unchanged.
     */
    public boolean isValueNotOff() {
        return c.a(mValue, mOffValue);
    }

    /**
     * Works like isValueNotOff but compares against the preset value instead of the off value.
     */
    public boolean isValueNotPreset() {
        return c.a(mValue, mPresetValue);
    }

    /**
     * Requires both the type and the key, so a type 2 item keyed "origin" does not count.
     */
    public boolean isOrigin() {
        return mType == 3 && "origin".equals(mFUKey);
    }

    @Override
    public String toString() {
        return "BeautyItem{" +
                "mType=" + mType +
                ", mIconId=" + mIconId +
                ", mNameId=" + mNameId +
                ", mFUKey='" + mFUKey + '\'' +
                ", mValue=" + mValue +
                ", mOffValue=" + mOffValue +
                ", mPresetValue=" + mPresetValue +
                ", mMinValue=" + mMinValue +
                ", mMaxValue=" + mMaxValue +
                '}';
    }

    /**
     * This field order is the contract that the Parcel constructor reads back, so keep the two in
     * step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mType);
        dest.writeInt(this.mIconId);
        dest.writeInt(this.mNameId);
        dest.writeString(this.mFUKey);
        dest.writeFloat(this.mValue);
        dest.writeFloat(this.mOffValue);
        dest.writeFloat(this.mPresetValue);
        dest.writeFloat(this.mMinValue);
        dest.writeFloat(this.mMaxValue);
    }
}
