/*
 * Base for provider profile records stored as Parse objects, giving typed getters and chaining
 * setters over eight keys. The type parameter is the concrete subclass, so each setter casts this
 * to it and returns it, letting calls chain on the subclass type. Nullable setters remove the key
 * for null instead of storing null, while numeric setters always store their value.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import app.session.TimestampedParseObject;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.parse.CachedParseFile;
import com.parse.ParseFile;

public abstract class BaseProviderInformation<T extends BaseProviderInformation> extends TimestampedParseObject<T> {

    private static final String KEY_USER_FULL_NAME = "userFullName";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PROFILE_IMAGE = "profileImage";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_ACTINGAREA = "actingArea";
    private static final String KEY_REVIEWGRADEAVERAGE = "reviewGradeAverage";
    private static final String KEY_REVIEWCOUNTSUM = "reviewCountSum";
    private static final String KEY_SERVICECOUNT = "serviceCount";

    @Nullable
    public final String getUserFullName() {
        return getString(KEY_USER_FULL_NAME);
    }

    @NonNull
    public final T setUserFullName(@Nullable String userFullName) {
        if (userFullName != null) {
            put(KEY_USER_FULL_NAME, userFullName);
        } else {
            remove(KEY_USER_FULL_NAME);
        }
        return (T) this;
    }

    @Nullable
    public final String getPhone() {
        return getString(KEY_PHONE);
    }

    @NonNull
    public final T setPhone(@Nullable String phone) {
        if (phone != null) {
            put(KEY_PHONE, phone);
        } else {
            remove(KEY_PHONE);
        }
        return (T) this;
    }

    /**
     * Wraps a plain ParseFile in a CachedParseFile and writes the wrapper back under the same key,
     * so later calls return it without wrapping again; a missing image gives null.
     */
    @Nullable
    public final CachedParseFile getProfileImage() {
        ParseFile profileImage = getParseFile(KEY_PROFILE_IMAGE);
        if (profileImage != null) {
            if (!(profileImage instanceof CachedParseFile)) {
                profileImage = new CachedParseFile(profileImage);
                setProfileImage(profileImage);
            }
        }
        return (CachedParseFile) profileImage;
    }

    @NonNull
    public final T setProfileImage(@Nullable ParseFile profileImage) {
        if (profileImage != null) {
            put(KEY_PROFILE_IMAGE, profileImage);
        } else {
            remove(KEY_PROFILE_IMAGE);
        }
        return (T) this;
    }

    @Nullable
    public final String getService() {
        return getString(KEY_SERVICE);
    }

    @NonNull
    public final T setService(@Nullable String service) {
        if (service != null) {
            put(KEY_SERVICE, service);
        } else {
            remove(KEY_SERVICE);
        }
        return (T) this;
    }

    @Nullable
    public final String getActingArea() {
        return getString(KEY_ACTINGAREA);
    }

    @NonNull
    public final T setActingArea(@Nullable String actingArea) {
        if (actingArea != null) {
            put(KEY_ACTINGAREA, actingArea);
        } else {
            remove(KEY_ACTINGAREA);
        }
        return (T) this;
    }

    private double getReviewGradeAverage() {
        return getDouble(KEY_REVIEWGRADEAVERAGE);
    }

    /**
     * Rounds up to the next half point: 3.2 gives ceil(6.4)/2 = 3.5, 4.0 stays 4.0, and a missing
     * value reads as 0 from getDouble.
     */
    public final double getRoundedReviewGradeAverage() {
        return Math.ceil(getReviewGradeAverage() * 2.0D) / 2.0D;
    }

    /**
     * Stores the raw average; outside this class only the rounded form can be read.
     */
    @NonNull
    public final T setReviewGradeAverage(double reviewGradeAverage) {
        put(KEY_REVIEWGRADEAVERAGE, reviewGradeAverage);
        return (T) this;
    }

    /**
     * Parse's getInt returns 0 when the key is absent, as it does for getServiceCount.
     */
    public final int getReviewCountSum() {
        return getInt(KEY_REVIEWCOUNTSUM);
    }

    /**
     * Numeric setters have no remove branch; 0 is stored like any other count.
     */
    public final T setReviewCountSum(int reviewCountSum) {
        put(KEY_REVIEWCOUNTSUM, reviewCountSum);
        return (T) this;
    }

    public final int getServiceCount() {
        return getInt(KEY_SERVICECOUNT);
    }

    public final T setServiceCount(int serviceCount) {
        put(KEY_SERVICECOUNT, serviceCount);
        return (T) this;
    }
}
