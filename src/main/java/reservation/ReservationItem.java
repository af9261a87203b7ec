/*
 * Carries one reservation in one of two shapes: the first constructor fills the schedule fields
 * (times, customer, colour, report state) and the second the history fields (provider, service,
 * date, status, memo), with reservationId, time, address and coordinates shared. Fields of the
 * other shape stay at null, zero or false, so a getter used on the wrong form returns those
 * defaults. After construction only reportProgress, reportButtonText and the public chatRoomId
 * change.
 */
package reservation;

import java.io.Serializable;

/**
 * One HC reservation, handed to the detail screens as the "intentItem" extra. The schedule form
 * (calendar rows, c_b1_DetailInformation) and the history form (past reservations,
 * c_b4_previousCleaning_DetailInformation) come from their own constructors; isHistory tells
 * them apart.
 */
public class ReservationItem implements Serializable {

    /**
     * Final and set only by the chosen constructor, so an item never switches form once built.
     */
    private final boolean history;
    private String reservationId;
    private String startTime, endTime, consumerName, address, buttonText;
    /**
     * textColor is an int colour value that the adapter passes straight to TextView.setTextColor.
     */
    private int textColor, progress;
    /**
     * Boxed, so they may be null; both constructors store them as given.
     */
    private Double latitude, longitude;
    /**
     * time is shared by both forms: getServiceDateText in the schedule form and getTime in the
     * history form return it.
     */
    private String name, phone, time, clean, laundry, price, reportButtonText;
    private Boolean isLaundry;
    private int reportProgress;
    private boolean isPrevious;
    private String providerName, serviceName, date, status, serviceDetail, memo, providerId;
    private Boolean active;
    private boolean reviewed;
    /**
     * The chat room of the reservation's customer; the message button falls back to a call
     * dialog while it is empty.
     */
    public String chatRoomId;

    /**
     * Schedule form. Every argument is stored without null checks; history-only fields such as
     * date, status and memo stay null.
     */
    public ReservationItem(String startTime, String endTime, String consumerName, String address, int textColor,
                           String buttonText, int progress, String reservationId, Double latitude, Double longitude,
                           String name, String phone, String time, String clean, String laundry, Boolean isLaundry,
                           String price, String reportButtonText, int reportProgress, boolean isPrevious) {
        this.history = false;
        this.startTime = startTime;
        this.endTime = endTime;
        this.consumerName = consumerName;
        this.address = address;
        this.textColor = textColor;
        this.buttonText = buttonText;
        this.progress = progress;
        this.reservationId = reservationId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.phone = phone;
        this.time = time;
        this.clean = clean;
        this.laundry = laundry;
        this.isLaundry = isLaundry;
        this.price = price;
        this.reportButtonText = reportButtonText;
        this.reportProgress = reportProgress;
        this.isPrevious = isPrevious;
    }

    /**
     * History form. Schedule-only fields keep their defaults, so getTextColor and
     * getReservationStatus return 0 and isChatHidden returns false.
     */
    public ReservationItem(String reservationId, String providerName, String serviceName, String time, String date,
                           String status, String serviceDetail, String address, String memo, Boolean active,
                           String providerId, Double latitude, Double longitude, boolean reviewed) {
        this.history = true;
        this.reservationId = reservationId;
        this.providerName = providerName;
        this.serviceName = serviceName;
        this.time = time;
        this.date = date;
        this.status = status;
        this.serviceDetail = serviceDetail;
        this.address = address;
        this.memo = memo;
        this.active = active;
        this.providerId = providerId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.reviewed = reviewed;
    }

    public boolean isHistory() {
        return history;
    }

    public String getReservationId() {
        return reservationId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public String getAddress() {
        return address;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getCustomerName() {
        return name;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public String getServiceDateText() {
        return time;
    }

    /**
     * Returns the argument passed as clean, and getStatusText below returns the one passed as
     * laundry; both are null in the history form.
     */
    public String getServiceTimeText() {
        return clean;
    }

    public String getStatusText() {
        return laundry;
    }

    /**
     * Whether laundry is part of the visit; null for a weekly service.
     */
    public Boolean getConfirmed() {
        return isLaundry;
    }

    public String getPriceText() {
        return price;
    }

    /**
     * The schedule form has no memo.
     */
    public String getMemoText() {
        return null;
    }

    /**
     * 1 arrival to report, 2 departure to report, 3 done, -1 canceled.
     */
    public int getReservationStatus() {
        return reportProgress;
    }

    /**
     * Changes this object in place; an item already delivered to another screen through an intent
     * extra is a separate object and keeps its old value.
     */
    public void setReportProgress(int reportProgress) {
        this.reportProgress = reportProgress;
    }

    public String getActionButtonText() {
        return reportButtonText;
    }

    public void setActionButtonText(String reportButtonText) {
        this.reportButtonText = reportButtonText;
    }

    /**
     * A past visit offers neither call nor chat.
     */
    public boolean isChatHidden() {
        return isPrevious;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getActive() {
        return active;
    }

    public String getMemo() {
        return memo;
    }
}
