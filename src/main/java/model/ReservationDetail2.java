/*
 * A value object passed between screens through Java serialization. All texts, coordinates and the
 * cancel flag are final and set by the long constructor, which the shorter one calls with canceled
 * false. Only details and chatRoomId can change: details through setDetails, and chatRoomId
 * through withOpponent, which returns this so it can follow the constructor in one expression.
 */
package model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One move-cleaning reservation as the MC screens hand it to each other under "intentItem". The
 * texts are already formatted for display (booked date as yyyyMMdd and as a label, pyeong, type,
 * income); details holds the report times the server keeps (serviceBeginAt, serviceEndAt), so
 * serviceEnded, which the list screens pass as well, is read from there.
 */
public class ReservationDetail2 implements Serializable {
    /**
     * Stored as given: no field is checked or converted, so null strings pass straight through to
     * the getters.
     */
    private final String reservationId, bookedDate, userFullName, phone, bookedDateText, pyeong, serviceType,
            address, requirement, income;
    private final double latitude, longitude;
    private final boolean canceled;
    /**
     * A raw HashMap with untyped values; serializing this object also needs every key and value in
     * it to be Serializable.
     */
    private HashMap details;
    /** The chat room with the customer; empty when the server names none. */
    public String chatRoomId;

    public ReservationDetail2(String reservationId, String bookedDate, String userFullName, String phone,
                              String bookedDateText, String pyeong, String serviceType, String address,
                              String requirement, String income, double latitude, double longitude,
                              HashMap details) {
        // Delegates with canceled and serviceEnded both false.
        this(reservationId, bookedDate, userFullName, phone, bookedDateText, pyeong, serviceType, address,
                requirement, income, latitude, longitude, false, false, details);
    }

    public ReservationDetail2(String reservationId, String bookedDate, String userFullName, String phone,
                              String bookedDateText, String pyeong, String serviceType, String address,
                              String requirement, String income, double latitude, double longitude,
                              boolean canceled, boolean serviceEnded, HashMap details) {
        this.reservationId = reservationId;
        this.bookedDate = bookedDate;
        this.userFullName = userFullName;
        this.phone = phone;
        this.bookedDateText = bookedDateText;
        this.pyeong = pyeong;
        this.serviceType = serviceType;
        this.address = address;
        this.requirement = requirement;
        this.income = income;
        this.latitude = latitude;
        this.longitude = longitude;
        this.canceled = canceled;
        this.details = details;
    }

    public ReservationDetail2 withOpponent(String opponent) {
        // Mutates and returns this same instance, so new ReservationDetail2(...).withOpponent(id)
        // both builds the object and names the room.
        chatRoomId = opponent;
        return this;
    }

    public String getReservationId() {
        return reservationId;
    }

    /** yyyyMMdd */
    public String getBookedDate() {
        return bookedDate;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getPhone() {
        return phone;
    }

    /** The booked date as shown, e.g. "3월 05일 (화)". */
    public String getBookedDateText() {
        return bookedDateText;
    }

    public String getPyeong() {
        return pyeong;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getAddress() {
        return address;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getIncome() {
        return income;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public HashMap getDetails() {
        // Returns the stored map itself, so changes the caller makes to it show up in this object.
        return details;
    }

    /**
     * Replaces the map reference; the previous map is left as it was.
     */
    public void setDetails(HashMap details) {
        this.details = details;
    }
}
