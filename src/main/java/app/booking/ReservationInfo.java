/*
 * Typed read-only view of a Parse "ReservationInfo" object. Each getter reads one key from the
 * server data. The getters cover two shapes of record: the current booking fields and a history
 * form.
 */
package app.booking;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * The annotation value must equal the server class name, and Parse requires the subclass to be
 * registered before queries return this type.
 */
@ParseClassName("ReservationInfo")
public class ReservationInfo extends ParseObject {
    public final String getReservationId() {
        return getString("reservationId");
    }

    public final String getService() {
        return getString("service");
    }

    public final String getStartTime() {
        return getString("startTime");
    }

    /**
     * Parse's getInt yields 0 when the key is absent, so a missing color and a missing progress
     * both read as 0.
     */
    public final int getTextColor() {
        return getInt("textColor");
    }

    public final String getTime() {
        return getString("time");
    }

    public final String getAddress() {
        return getString("address");
    }

    public final String getButtonText() {
        return getString("buttonText");
    }

    public final String getConsumerName() {
        return getString("consumerName");
    }

    public final String getDetailedInfoConsumerName() {
        return getString("detailedInfoConsumerName");
    }

    public final String getDetailedInfoTime() {
        return getString("detailedInfoTime");
    }

    public final String getEndTime() {
        return getString("endTime");
    }

    /**
     * When service is null, the flag is read directly. When service is exactly "매주", the result is
     * null and the flag is ignored. Any other service returns the stored flag, which reads as
     * false if the key is absent.
     */
    public final Boolean isLaundry() {
        if (this.getService() == null) {
            return this.getBoolean("isLaundry");
        }
        if (this.getService().equals("매주")) {
            return null;
        }
        return this.getBoolean("isLaundry");
    }

    public final boolean isPrevious() {
        return this.getBoolean("isPrevious");
    }

    public final String getLaundryText() {
        return getString("laundryText");
    }

    public final ParseGeoPoint getLocation() {
        return getParseGeoPoint("location");
    }

    public final String getPhone() {
        return getString("phone");
    }

    public final int getProgress() {
        return getInt("progress");
    }

    public final String getProviderIncome() {
        return getString("providerIncome");
    }

    public final String getReportButtonText() {
        return getString("reportButtonText");
    }

    public final int getReportProgress() {
        return getInt("reportProgress");
    }

    // The history form (HouseClean.getReservationHistory).

    public final String getDate() {
        return getString("date");
    }

    public final String getProviderName() {
        return getString("providerName");
    }

    public final String getServiceName() {
        return getString("serviceName");
    }

    public final String getStatus() {
        return getString("status");
    }

    public final String getServiceDetail() {
        return getString("serviceDetail");
    }

    public final String getMemo() {
        return getString("memo");
    }

    public final String getProviderId() {
        return getString("providerId");
    }

    public final int getPendingReviewCount() {
        return getInt("pendingReviewCount");
    }

    public final ParseGeoPoint getDestination() {
        return getParseGeoPoint("destination");
    }

    /**
     * Null when the key is absent.
     */
    public final Boolean getActive() {
        // Checking has first keeps an absent key distinct from a stored false, which getBoolean
        // alone would merge.
        return has("active") ? getBoolean("active") : null;
    }
}
