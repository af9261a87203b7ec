/*
 * Parse record holding a provider's core profile, read through typed getters, plus one
 * process-wide current provider kept in a static field. setCurrentProvider and clear change that
 * field, and getCurrentProvider fills it with a reference built by createWithoutData when it is
 * empty, so it never returns null.
 */
package com.calnotix.dangjib.cleaner.champagne.model.provider;

import androidx.annotation.Nullable;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;

@ParseClassName("ProviderInfo")
public class ProviderInfo extends ParseObject {

    private static ProviderInfo currentProvider;

    protected final static String KEY_CLASS_NAME = "className";

    /**
     * Same effect as setCurrentProvider(null); the next getCurrentProvider call builds a new
     * reference.
     */
    public static void clear() {
        if (currentProvider != null) {
            currentProvider = null;
        }
    }

    public static void setCurrentProvider(@Nullable ProviderInfo providerInfo) {
        currentProvider = providerInfo;
    }

    public static ProviderInfo getCurrentProvider() {
        if (currentProvider == null) {
            currentProvider = ProviderInfo.createWithoutData(ProviderInfo.class, "");
        }
        return currentProvider;
    }

    private double getReviewGradeAverage() {
        return getDouble(KEY_REVIEWGRADEAVERAGE);
    }

    @Override
    public String getClassName() {
        // When the record stores a "className" value that string is returned, otherwise the Parse
        // class name the object was created with.
        return has(KEY_CLASS_NAME) ? getString(KEY_CLASS_NAME) : super.getClassName();
    }

    // 제공자 기본(ProviderInfo) 필드
    private static final String KEY_USER = "user";
    private static final String KEY_AGENT = "agent";
    private static final String KEY_INTRODUCE = "introduce";
    private static final String KEY_ACTINGAREA = "actingArea";
    private static final String KEY_REVIEWGRADEAVERAGE = "reviewGradeAverage";
    private static final String KEY_REVIEWCOUNTSUM = "reviewCountSum";
    private static final String KEY_BESTREVIEW = "bestReview";
    private static final String KEY_SERVICECOUNT = "serviceCount";
    private static final String KEY_ISDEALER = "isDealer";
    private static final String KEY_CAREER = "career";

    public final ProviderUser getUser() {
        // The cast expects the stored user to be a ProviderUser, the subclass declared for
        // "_User".
        return (ProviderUser) this.getParseUser(KEY_USER);
    }

    public final String getAgent() {
        return this.getString(KEY_AGENT);
    }

    public final JSONObject getIntroduce() {
        return this.getJSONObject(KEY_INTRODUCE);
    }

    /**
     * Acting area is a JSON array here, unlike the string kept under the same key name by
     * BaseProviderInformation.
     */
    public final JSONArray getActingArea() {
        return this.getJSONArray(KEY_ACTINGAREA);
    }

    public final double getRoundedReviewGradeAverage() {
        // Same half-point ceiling as BaseProviderInformation: 2.3 gives ceil(4.6)/2 = 2.5.
        return Math.ceil(getReviewGradeAverage() * 2) / 2;
    }

    public final int getReviewCountSum() {
        return this.getInt(KEY_REVIEWCOUNTSUM);
    }

    public final String getBestReview() {
        return this.getString(KEY_BESTREVIEW);
    }

    public final int getServiceCount() {
        return this.getInt(KEY_SERVICECOUNT);
    }

    public final boolean getIsDealer() {
        return this.getBoolean(KEY_ISDEALER);
    }

    public final String getCareer() {
        return this.getString(KEY_CAREER);
    }
}
