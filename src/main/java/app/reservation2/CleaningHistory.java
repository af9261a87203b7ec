/*
 * Adapts a ReservationDetail2 to the getters the history list and detail screen call: each getter
 * returns one parent field under another name, and the constructor forwards its arguments with a
 * fixed true and an empty map for the parent's last two parameters. getSubtitle and getBookingDate
 * give the same text.
 */
package app.reservation2;

import java.util.HashMap;

import model.ReservationDetail2;

/**
 * A past move-cleaning reservation, listed by HistoryAdapter and shown by
 * c_b4_previousCleaning_DetailInformation. A canceled one is done: it is greyed and opens nothing.
 */
public class CleaningHistory extends ReservationDetail2 {

    public CleaningHistory(String reservationId, String bookedDate, String customerName, String phone,
                           String bookingDate, String pyeong, String cleaningType, String address,
                           String requirement, String price, double latitude, double longitude,
                           boolean isCanceled) {
        super(reservationId, bookedDate, customerName, phone, bookingDate, pyeong, cleaningType, address,
                requirement, price, latitude, longitude, isCanceled, true, new HashMap());
    }

    public String getCustomerName() {
        return getUserFullName();
    }

    /** The booked date as shown, e.g. "3월 05일 (화)". */
    public String getBookingDate() {
        return getBookedDateText();
    }

    public String getSubtitle() {
        return getBookedDateText();
    }

    public String getDetail() {
        return getAddress();
    }

    public String getPrice() {
        return getIncome();
    }

    public String getCleaningType() {
        return getServiceType();
    }

    public int getSize() {
        // Throws NumberFormatException when pyeong is not a whole number, such as "25.5".
        return Integer.parseInt(getPyeong());
    }

    public boolean isDone() {
        return isCanceled();
    }
}
