/*
 * Parse record for a house-cleaning cleaner's profile, adding an age string to the shared provider
 * fields and passing between components as a Parcelable whose CREATOR reads back exactly the order
 * writeToParcel writes.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.parse.CachedParseFile;
import com.parse.ParseClassName;

@ParseClassName("HouseCleanCleanerInformation")
public class HouseCleanCleanerInformation extends BaseProviderInformation<HouseCleanCleanerInformation> {

    /**
     * Age is kept as a string, and setting null removes the key.
     */
    @Nullable
    public final String getAge() {
        return this.getString("age");
    }

    @NonNull
    public final HouseCleanCleanerInformation setAge(@Nullable String age) {
        if (age != null) {
            this.put("age", age);
        } else {
            this.remove("age");
        }
        return this;
    }

    public static final Parcelable.Creator<HouseCleanCleanerInformation> CREATOR = new Parcelable.Creator<HouseCleanCleanerInformation>() {
        public HouseCleanCleanerInformation createFromParcel(Parcel parcel) {
            final HouseCleanCleanerInformation info = new HouseCleanCleanerInformation();
            info.setProfileImage((CachedParseFile) parcel.readParcelable(CachedParseFile.class.getClassLoader()));
            info.setUserFullName(parcel.readString());
            info.setPhone(parcel.readString());
            info.setActingArea(parcel.readString());
            info.setReviewCountSum(parcel.readInt());
            info.setServiceCount(parcel.readInt());
            info.setService(parcel.readString());
            // Receives the already rounded average written by writeToParcel, e.g. 3.5 for a stored
            // 3.2.
            info.setReviewGradeAverage(parcel.readDouble());
            info.setAge(parcel.readString());
            return info;
        }

        public HouseCleanCleanerInformation[] newArray(int size) {
            return new HouseCleanCleanerInformation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Nine values in a fixed order: image, name, phone, area, review count, service count,
        // service, rounded average, age; CREATOR must read them in the same order.
        parcel.writeParcelable(getProfileImage(), i);
        parcel.writeString(getUserFullName());
        parcel.writeString(getPhone());
        parcel.writeString(getActingArea());
        parcel.writeInt(getReviewCountSum());
        parcel.writeInt(getServiceCount());
        parcel.writeString(getService());
        parcel.writeDouble(getRoundedReviewGradeAverage());
        parcel.writeString(getAge());
    }
}
