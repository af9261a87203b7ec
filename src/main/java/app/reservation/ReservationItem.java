/*
 * Row data for ReservationAdapter: a status code that picks the icon and tap action, three display
 * strings and an optional reservation id.
 */
package app.reservation;

public class ReservationItem {

    private int status;
    private String title;
    private String subtitle;
    private String detail;
    /**
     * Null when built with the four-argument constructor; ReservationClickListener then treats the
     * row as having no reservation.
     */
    private String reservationId;


    public ReservationItem(int status, String title, String subtitle, String detail) {
        this.status = status;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }


    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getReservationId() {
        return reservationId;
    }

    public ReservationItem(int status, String title, String subtitle, String detail, String reservationId) {
        this.status = status;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.reservationId = reservationId;
    }
}
