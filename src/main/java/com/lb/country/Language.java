/*
 * Parcelable value with a code and a name that can be passed between Android components. Parcel
 * reading and writing must keep the same field order, code then name. Equality and hashing look
 * only at the name.
 */
package com.lb.country;

import android.os.Parcel;
import android.os.Parcelable;

public class Language implements Parcelable {

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
    private String code;
    private String name;

    public Language() {
    }

    protected Language(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Language language = (Language) o;

        // Two Languages with the same name but different codes compare equal, and a null name
        // equals only another null name.
        return name != null ? name.equals(language.name) : language.name == null;

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
