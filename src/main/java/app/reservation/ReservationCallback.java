package app.reservation;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.booking.ReservationInfo;

class ReservationCallback implements FunctionCallback<ReservationInfo> {

    final ReservationClickListener clickListener;

    ReservationCallback(ReservationClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public void done(ReservationInfo reservationInfo, ParseException e) {

        // On error nothing is shown. On success a progress of -1 counts as a cancel request and
        // routes to the popup.
        if (e == null) {

            boolean cancelRequested = reservationInfo.getProgress() == -1;
            clickListener.adapter.openReservationScreen(clickListener.item.getStatus(), cancelRequested);

        }
    }
}
