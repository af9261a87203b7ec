/*
 * Parse record for a day-based provider's profile, adding career, dealer flag and long
 * introduction to the shared fields, and carried between Android components as a Parcelable.
 * writeToParcel and CREATOR must use the same field order, since a parcel holds values by position
 * only; a new field has to go at the same spot in both.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.parse.CachedParseFile;
import com.parse.ParseClassName;

@ParseClassName("DayBaseProviderInformation")
public class DayBaseProviderInformation extends BaseProviderInformation<DayBaseProviderInformation> {

    @Nullable
    public final String getCareer() {
        return getString("career");
    }

    @NonNull
    public final DayBaseProviderInformation setCareer(@Nullable String career) {
        if (career != null) {
            put("career", career);
        } else {
            remove("career");
        }
        return this;
    }

    /**
     * Parse's getBoolean gives false when the key is missing.
     */
    public final boolean getIsDealer() {
        return getBoolean("isDealer");
    }

    @NonNull
    public final DayBaseProviderInformation setIsDealer(boolean yesOrNo) {
        put("isDealer", yesOrNo);
        return this;
    }

    @Nullable
    public final String getIntroduceLong() {
        return getString("introduceLong");
    }

    @NonNull
    public final DayBaseProviderInformation setIntroduceLong(@Nullable String introduceLong) {
        if (introduceLong != null) {
            put("introduceLong", introduceLong);
        } else {
            remove("introduceLong");
        }
        return this;
    }

    public static final Parcelable.Creator<DayBaseProviderInformation> CREATOR = new Parcelable.Creator<DayBaseProviderInformation>() {
        public DayBaseProviderInformation createFromParcel(Parcel parcel) {
            final DayBaseProviderInformation info = new DayBaseProviderInformation();
            // A null image in the parcel reaches setProfileImage as null, which removes the key.
            info.setProfileImage((CachedParseFile) parcel.readParcelable(CachedParseFile.class.getClassLoader()));
            info.setUserFullName(parcel.readString());
            info.setPhone(parcel.readString());
            info.setActingArea(parcel.readString());
            info.setReviewCountSum(parcel.readInt());
            info.setServiceCount(parcel.readInt());
            info.setService(parcel.readString());
            info.setReviewGradeAverage(parcel.readDouble());
            info.setCareer(parcel.readString());
            info.setIntroduceLong(parcel.readString());
            // The dealer flag travels as 1 or 0, since the parcel carries an int for it.
            info.setIsDealer(1 == parcel.readInt());
            return info;
        }

        public DayBaseProviderInformation[] newArray(int size) {
            return new DayBaseProviderInformation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // getProfileImage may wrap the stored file and write the wrapper back before it is
        // parceled.
        parcel.writeParcelable(getProfileImage(), i);
        parcel.writeString(getUserFullName());
        parcel.writeString(getPhone());
        parcel.writeString(getActingArea());
        parcel.writeInt(getReviewCountSum());
        parcel.writeInt(getServiceCount());
        parcel.writeString(getService());
        // The rounded average is written, so a stored 3.2 comes back as 3.5 after a round trip;
        // the object id is not parceled, so the rebuilt object holds only these fields.
        parcel.writeDouble(getRoundedReviewGradeAverage());
        parcel.writeString(getCareer());
        parcel.writeString(getIntroduceLong());
        parcel.writeInt(getIsDealer() ? 1 : 0);
    }
}
