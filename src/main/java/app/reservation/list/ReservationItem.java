/*
 * Holds the text one reservation row shows (title, date and status), plus an int type that selects
 * the row's icon and the screen opened on tap, and an optional reservation id.
 */
package app.reservation.list;

public class ReservationItem {
	
	/** For view resource **/
	private String title;
	private String date;
	private String status;
	private String reservationId;

    /**
     * The adapter only acts on the values 0, 12, 13 and 18; any other type shows no icon and opens
     * nothing.
     */
    public int getType() {
        return type;
    }

    // 예약 상세 , 리뷰작성, 액션버튼에 따른 타입을 결정합니다.
    private int type;

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getStatus() {
		return status;
	}

	public String getReservationId() {
		return reservationId;
	}

    //생성자
	public ReservationItem(String title, String date, String status, int type) {
		this.title = title;
		this.date = date;
		this.status = status;
		this.type = type;
	}

	/**
	 * With the four-argument constructor, reservationId stays null, and a tap then fetches
	 * provider information instead of a reservation.
	 */
	public ReservationItem(String title, String date, String status, int type, String reservationId) {
		this.title = title;
		this.date = date;
		this.status = status;
		this.type = type;
		this.reservationId = reservationId;
	}
	
}
