package app.reservation;

import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleanerInformation;

/**
 * Receives provider information for a status-0 row that has no reservationId.
 */
class ProviderCallback implements FunctionCallback<HouseCleanCleanerInformation> {

    final ReservationClickListener clickListener;

    ProviderCallback(ReservationClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public void done(HouseCleanCleanerInformation providerInfo, ParseException e) {

        // On failure a toast is shown, the row is enabled again and no screen opens. On success the
        // adapter's own cancelRequested flag is passed, not a value from the response.
        if (e != null) {
            Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getString(R.string.ERROR_CODE_GET_PROVIDER_INFORMATION_FAILED), Toast.LENGTH_SHORT).show();
            clickListener.holder.container.setEnabled(true);
        } else {
            clickListener.adapter.providerInfo = providerInfo;
            clickListener.adapter.openReservationScreen(clickListener.item.getStatus(), clickListener.adapter.cancelRequested);
        }
    }
}
