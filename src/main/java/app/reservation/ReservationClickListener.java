/*
 * Handles a tap on one reservation row. It records the row as selected and disables it until a
 * failing callback enables it again, then picks an action from the row's item. Rows with an id
 * fetch the reservation through ReservationCallback, and id-less status-0 rows fetch provider
 * information through ProviderCallback.
 */
package app.reservation;

import android.view.View;

import com.parse.ParseCloud;

import java.util.HashMap;

class ReservationClickListener implements View.OnClickListener {

    final ReservationAdapter adapter;

    /**
     * Adapter position captured at bind time and stored as selectedPosition.
     */
    final int position;

    final ReservationAdapter.ReservationViewHolder holder;

    final ReservationItem item;

    ReservationClickListener(ReservationAdapter adapter, int position, ReservationAdapter.ReservationViewHolder holder, ReservationItem item) {

        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {

        adapter.selectedPosition = position;
        holder.container.setEnabled(false);

        // An id-less row with any status other than 0 finishes the activity and leaves the row
        // disabled.
        if (item.getReservationId() == null) {
            if (item.getStatus() == 0) {
                HashMap<String, Object> additionalData = new HashMap<>();
                additionalData.put("serviceId", "HC");

                ParseCloud.callFunctionInBackground("getProviderInformation", additionalData, new ProviderCallback(this));
            } else {
                adapter.activity.finish();
            }
        } else {
            // Stored on the adapter before the call; ReservationCallback stores this row's id again
            // when its reply comes, since openReservationScreen reads reservationId from there.
            adapter.reservationId = item.getReservationId();

            HashMap<String, Object> additionalData = new HashMap<>();
            additionalData.put("reservationId", adapter.reservationId);
            additionalData.put("version", "20180313");

            ParseCloud.callFunctionInBackground("provider.getReservation", additionalData, new ReservationCallback(this));
        }
    }


}
