/*
 * Lists ReservationItem rows whose type chooses the icon and, on tap, the screen to open, fetching
 * the needed data from Parse Cloud first. onBindViewHolder fills the texts and icon and installs a
 * click handler. That handler disables the row and chooses a cloud call by whether the item has a
 * reservation id. On success it stores the result in the provider or reservation field and then
 * calls openDetail. openDetail reads those fields, so a call must store its result before the
 * screen starts, and the last tapped position stays readable through getClickedPosition.
 */
package app.reservation2;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.champagne.model.provider.MoveCleanProviderInformation;
import com.calnotix.dangjib.cleaner.home_cleaning.more.c_b4_alarm_cancel_popup;
import com.calnotix.dangjib.cleaner.move_cleaning.more.c_b4_Evaluation;
import com.calnotix.dangjib.cleaner.move_cleaning.reservation.c_b1_RecentSchedule_DetailInformation;

import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import model.ReservationDetail2;

public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder> {
    Activity activity;
    private List<ReservationItem> items;
    /**
     * Set on every tap before any request starts; holds 0 until the first tap.
     */
    int clickedPosition;
    /**
     * Filled by the provider.getReservation callback and passed by openDetail for types 9 and 11.
     */
    ReservationDetail2 reservation;
    /**
     * Filled by the getProviderInformation callback and passed by openDetail for type 0.
     */
    MoveCleanProviderInformation provider;

    public ReservationAdapter(Activity activity, List<ReservationItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ReservationViewHolder holder, final int position) {
        ReservationItem reservationItem = items.get(position);
        holder.titleView.setText(reservationItem.getTitle());
        holder.subtitleView.setText(reservationItem.getSubtitle());
        holder.timeView.setText(reservationItem.getDetail());

        // A recycled row is enabled again and its icons hidden; then only the matching icon is set
        // VISIBLE. Types other than 0, 9, 10 and 11 show no icon.
        holder.row.setEnabled(true);
        holder.iconEvaluation.setVisibility(View.GONE);
        holder.iconCleaning.setVisibility(View.GONE);
        holder.iconAlarm.setVisibility(View.GONE);
        switch (reservationItem.getType()) {
            case 0:
                holder.iconEvaluation.setVisibility(View.VISIBLE);
                break;
            case 9:
            case 11:
                holder.iconCleaning.setVisibility(View.VISIBLE);
                break;
            case 10:
                holder.iconAlarm.setVisibility(View.VISIBLE);
                break;
        }

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedPosition = position;
                // Disabled so that further taps cannot start another request while one is pending.
                // A failed call enables the row again, while after a success it stays disabled
                // until the row is bound again.
                holder.row.setEnabled(false);
                // Items built without an id take this branch: type 0 fetches provider data, and
                // every other type finishes the host activity instead of opening a screen.
                if (reservationItem.getReservationId() == null) {
                    if (reservationItem.getType() == 0) {
                        HashMap<String, String> parameters = new HashMap<String, String>();
                        // The only parameter sent is a fixed service id string.
                        parameters.put("serviceId", "MC");
                        ParseCloud.callFunctionInBackground("getProviderInformation", parameters, new FunctionCallback<MoveCleanProviderInformation>() {
                            @Override
                            public void done(MoveCleanProviderInformation response, ParseException e) {

                                // On error only a toast is shown, the row is enabled again, and
                                // provider keeps its previous value.
                                if (e == null) {
                                    provider = response;
                                    openDetail(reservationItem.getType());
                                } else {
                                    holder.row.setEnabled(true);
                                    Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        activity.finish();
                    }

                } else {
                    String reservationId = reservationItem.getReservationId();
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("reservationId", reservationId);

                    // Fetches the reservation and maps the response into a ReservationDetail2.
                    // When e is non-null the callback only enables the row again.
                    ParseCloud.callFunctionInBackground("provider.getReservation", parameters, new FunctionCallback<HashMap<String, Object>>() {
                        @Override
                        public void done(HashMap<String, Object> response, ParseException e) {
                            if (e == null) {
                                // Fields are read by casting the response values, and a value of
                                // another type throws ClassCastException. Only the address and
                                // location steps below catch failures.
                                String name = (String) response.get("userFullName");
                                String phone = (String) response.get("phone");
                                String reservationId = (String) response.get("reservationId");

                                HashMap<String, Object> address = (HashMap<String, Object>) response.get("address");

                                String fullAddress = "";
                                // A missing address or a wrong field type leaves fullAddress empty and
                                // shows a toast instead of aborting the mapping.
                                try {
                                    fullAddress = (String) address.get("byDong") + " " + (String) address.get("rest");
                                } catch (Exception ee) {
                                    Toast.makeText(activity, "jSON 오류 발생2", Toast.LENGTH_SHORT).show();
                                    ee.printStackTrace();
                                }
                                String note = (String) response.get("requirement");

                                // Stays "-1" when providerIncome is absent. Otherwise the income
                                // is grouped by the Korean number format and given a suffix, so
                                // 125000 becomes "125,000 원".
                                String total = "-1";

                                Format numFormat = NumberFormat.getInstance(Locale.KOREA);
                                if (response.containsKey("providerIncome")) {
                                    total = String.format("%s 원", numFormat.format(response.get("providerIncome")));
                                }
                                // optionName must hold at least two entries; the first is taken as
                                // srType and the second as disinfectType.
                                ArrayList<String> serviceInfo = (ArrayList<String>) response.get("optionName");
                                String srType = serviceInfo.get(0);
                                String disinfectType = serviceInfo.get(1);

                                // bookedDate is read by fixed positions: year in characters 0 to
                                // 3, month in 4 and 5, and day in 6 and 7, so it needs at least
                                // eight characters. A month of "03" parses to 3, and below 10 only
                                // its second digit is kept, giving "3". The day keeps its leading
                                // zero, so "05" stays "05".
                                final String dateRawString = (String) response.get("bookedDate");
                                String year = dateRawString.substring(0, 4);
                                String month = dateRawString.substring(4, 6);
                                int monthNumber = Integer.parseInt(month);
                                if (monthNumber < 10) {
                                    month = dateRawString.substring(5, 6);
                                }
                                String date = dateRawString.substring(6, 8);

                                // The calendar starts at the current time, and its year, month and
                                // date are then replaced. Calendar months start at zero, hence the
                                // minus one, and DAY_OF_WEEK is computed for the booked day.
                                Calendar dayNumCal = Calendar.getInstance();
                                dayNumCal.set(Calendar.YEAR, Integer.parseInt(year));
                                dayNumCal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                                dayNumCal.set(Calendar.DATE, Integer.parseInt(date));

                                // Each of the seven weekday constants maps to a one-character
                                // label that is shown in brackets after the date.
                                String dayOfTheWeek = "";
                                switch (dayNumCal.get(Calendar.DAY_OF_WEEK)) {
                                    case Calendar.SUNDAY:
                                        dayOfTheWeek = "일";
                                        break;
                                    case Calendar.MONDAY:
                                        dayOfTheWeek = "월";
                                        break;
                                    case Calendar.TUESDAY:
                                        dayOfTheWeek = "화";
                                        break;
                                    case Calendar.WEDNESDAY:
                                        dayOfTheWeek = "수";
                                        break;
                                    case Calendar.THURSDAY:
                                        dayOfTheWeek = "목";
                                        break;
                                    case Calendar.FRIDAY:
                                        dayOfTheWeek = "금";
                                        break;
                                    case Calendar.SATURDAY:
                                        dayOfTheWeek = "토";
                                        break;
                                }

                                // For month "3", day "05" and a Wednesday, this yields "3월 05일
                                // (수)".
                                String stringDate = month + "월 " + date + "일" + " (" + dayOfTheWeek + ")";

                                // Both stay 0.0 when location is missing, because calling a getter
                                // on the null geopoint throws inside the try and is caught there.
                                double lat = 0.0;
                                double lon = 0.0;

                                ParseGeoPoint geopoint = (ParseGeoPoint) response.get("location");
                                try {
                                    lat = geopoint.getLatitude();
                                    lon = geopoint.getLongitude();
                                } catch (Exception ee) {
                                    Toast.makeText(activity, "jSON 오류 발생3", Toast.LENGTH_SHORT).show();
                                    ee.printStackTrace();
                                }

                                // An absent isCanceled key counts as not cancelled; a present
                                // value is unboxed as a boolean.
                                boolean isCanceled;
                                if (response.containsKey("isCanceled")) {
                                    isCanceled = (boolean) response.get("isCanceled");
                                } else {
                                    isCanceled = false;
                                }


                                // The details map is required because it is queried directly. The
                                // job counts as completed when the map holds a serviceEndAt key,
                                // whatever that key's value is.
                                HashMap<String, Object> more = (HashMap<String, Object>) response.get("details");

                                boolean isProviderJobCompleted = more.containsKey("serviceEndAt") ?  true : false;

                                // The parsed values and the raw details map go into
                                // ReservationDetail2, with opponent attached by withOpponent. The
                                // result replaces the reservation field before openDetail reads
                                // it.
                                reservation = new ReservationDetail2(reservationId,  dateRawString, name, phone,
                                        stringDate, srType, disinfectType, fullAddress, note, total,
                                        lat, lon, isCanceled, isProviderJobCompleted, more)
                                        .withOpponent((String) response.get("opponent"));

                                openDetail(reservationItem.getType());
                            } else {
                                holder.row.setEnabled(true);
                            }

                        }
                    });

                }

            }
        });

    }

    /**
     * Starts the screen for a row type using the data the click callbacks stored: type 0 passes
     * provider, types 9 and 11 pass reservation, and type 10 opens its screen with no extra. Any
     * other type starts nothing. Each screen is started for a result with request code 0, so the
     * host activity cannot tell them apart by that code.
     */
    final void openDetail(int type) {

        switch (type) {
            case 0:
                Intent intent_evaluation = new Intent(activity.getApplicationContext(), c_b4_Evaluation.class);
                intent_evaluation.putExtra("intentItem", provider);
                activity.startActivityForResult(intent_evaluation, 0);
                break;
            case 9:
            case 11:
                //예약 상세보기
                Intent intent_reservation = new Intent(activity.getApplicationContext(), c_b1_RecentSchedule_DetailInformation.class);
                intent_reservation.putExtra("intentItem", reservation);
                activity.startActivityForResult(intent_reservation, 0);
                break;
            case 10:
                Intent intent_notice = new Intent(activity.getApplicationContext(), c_b4_alarm_cancel_popup.class);
                activity.startActivityForResult(intent_notice, 0);
                break;
        }
    }

    /**
     * Returns the position of the last tapped row, which need not be one whose request succeeded.
     */
    public int getClickedPosition() {
        return this.clickedPosition;
    }


    @Override
    public ReservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pending_reservation_recyclerview_row, parent, false);
        return new ReservationViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row container, three text views and three icons; binding shows at most one icon
     * per type.
     */
    public static class ReservationViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView timeView;
        ImageView iconAlarm;
        ImageView iconCleaning;
        ImageView iconEvaluation;
        RelativeLayout row;

        public ReservationViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.row);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle_view);
            timeView = (TextView) itemView.findViewById(R.id.time_view);
            iconAlarm = itemView.findViewById(R.id.icon_alarm);
            iconCleaning = itemView.findViewById(R.id.icon_cleaning);
            iconEvaluation = itemView.findViewById(R.id.icon_evaluation);

        }


    }



}
