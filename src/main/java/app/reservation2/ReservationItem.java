/*
 * Holds one reservation list row: an int type that selects the icon and action in
 * ReservationAdapter, three display texts and an optional reservation id.
 */
package app.reservation2;

public class ReservationItem {
    private int type;
    private String title;
    private String subtitle;
    private String detail;
    private String reservationId;

    /**
     * Leaves reservationId null, which sends a tap in ReservationAdapter to the branch for items
     * without an id.
     */
    public ReservationItem(int type, String title, String subtitle, String detail) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }

    public ReservationItem(int type, String title, String subtitle, String detail, String id) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.reservationId = id;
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

    public int getType() {
        return type;
    }

    public String getReservationId() {
        return reservationId;
    }
}
