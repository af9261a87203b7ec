package app.reservation;

import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;

import app.booking.ReservationInfo;

class ReservationCallback implements FunctionCallback<ReservationInfo> {

    final ReservationClickListener clickListener;

    ReservationCallback(ReservationClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public void done(ReservationInfo reservationInfo, ParseException e) {

        // On error a toast is shown and the row is enabled again. On success a progress of -1
        // counts as a cancel request and routes to the popup.
        if (e == null) {

            boolean cancelRequested = reservationInfo.getProgress() == -1;
            // Another row tapped before this reply has overwritten the adapter's reservationId.
            clickListener.adapter.reservationId = clickListener.item.getReservationId();
            clickListener.adapter.openReservationScreen(clickListener.item.getStatus(), cancelRequested);

        } else {
            Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getString(R.string.failed_loading_reservation), Toast.LENGTH_SHORT).show();
            clickListener.holder.container.setEnabled(true);
        }
    }
}
