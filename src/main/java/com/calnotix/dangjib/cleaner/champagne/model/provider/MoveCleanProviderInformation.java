/*
 * Parse record for a move-cleaning provider's profile, adding a best-review string to the shared
 * fields and passing between components as a Parcelable; CREATOR reads the values in exactly the
 * order writeToParcel writes them.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.parse.CachedParseFile;
import com.parse.ParseClassName;

@ParseClassName("MoveCleanProviderInformation")
public class MoveCleanProviderInformation extends BaseProviderInformation<MoveCleanProviderInformation> {

    /**
     * Reads the "bestReview" key of this record, the same key name ProviderInfo reads from its own
     * record.
     */
    @Nullable
    public final String getBestReview() {
        return getString("bestReview");
    }

    @NonNull
    public final MoveCleanProviderInformation setBestReview(@Nullable String bestReview) {
        if (bestReview != null) {
            put("bestReview", bestReview);
        } else {
            remove("bestReview");
        }
        return this;
    }

    public static final Parcelable.Creator<MoveCleanProviderInformation> CREATOR = new Parcelable.Creator<MoveCleanProviderInformation>() {
        public MoveCleanProviderInformation createFromParcel(Parcel parcel) {
            final MoveCleanProviderInformation info = new MoveCleanProviderInformation();
            // The image comes first and may be null, which setProfileImage turns into a removed
            // key.
            info.setProfileImage((CachedParseFile) parcel.readParcelable(CachedParseFile.class.getClassLoader()));
            info.setUserFullName(parcel.readString());
            info.setPhone(parcel.readString());
            info.setActingArea(parcel.readString());
            info.setReviewCountSum(parcel.readInt());
            info.setServiceCount(parcel.readInt());
            info.setService(parcel.readString());
            // The value read here is the rounded average from writeToParcel, so a stored 3.2 is
            // restored as 3.5.
            info.setReviewGradeAverage(parcel.readDouble());
            info.setBestReview(parcel.readString());
            return info;
        }

        public MoveCleanProviderInformation[] newArray(int size) {
            return new MoveCleanProviderInformation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writing the image through getProfileImage may first replace a plain stored file with its
        // cached wrapper.
        parcel.writeParcelable(getProfileImage(), i);
        parcel.writeString(getUserFullName());
        parcel.writeString(getPhone());
        parcel.writeString(getActingArea());
        parcel.writeInt(getReviewCountSum());
        parcel.writeInt(getServiceCount());
        parcel.writeString(getService());
        parcel.writeDouble(getRoundedReviewGradeAverage());
        parcel.writeString(getBestReview());
    }
}
