/*
 * Shows reservation and alarm rows in a RecyclerView and opens the matching screen when a row is
 * tapped. onBindViewHolder fills each row from a ReservationItem, shows one of three status icons
 * and attaches a ReservationClickListener. That listener and its cloud-function callbacks write
 * fields shared by all rows on this adapter: selectedPosition, reservationId and providerInfo.
 * They then call openReservationScreen, which picks an activity by status and starts it for
 * result.
 */
package app.reservation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleanerInformation;
import com.calnotix.dangjib.cleaner.common.WebViewActivity;
import com.calnotix.dangjib.cleaner.home_cleaning.more.c_b4_Evaluation;
import com.calnotix.dangjib.cleaner.home_cleaning.more.c_b4_alarm_cancel_popup;

import java.util.List;

import camera.AppState;

public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder> {
    /**
     * The caller's list, kept by reference; changes to it need the usual notify calls to show.
     */
    private List<ReservationItem> reservations;
    String reservationId;
    Activity activity;
    private Boolean providerLoading=false;
    /**
     * Every screen is started with this request code, 0.
     */
    private int requestCode=0;
    /**
     * Set by ReservationClickListener at tap time, before any reply arrives.
     */
    int selectedPosition;
    boolean cancelRequested=false;
    /**
     * Set by ProviderCallback just before openReservationScreen and cleared there once used.
     */
    HouseCleanCleanerInformation providerInfo;

    private View itemView;

    public ReservationAdapter(Activity activity, List<ReservationItem> reservations) {
        this.activity=activity;
        this.reservations=reservations;
    }

    /**
     * Status 0 opens the provider's evaluation when ProviderCallback has just fetched the provider
     * (a review alarm without a reservation), else the review page from AppState.reviewUrl.
     * Statuses 5–7 always open the cancel
     * popup. Statuses 2–4 open the popup when a cancel was requested, otherwise the reservation
     * page. Any other status does nothing.
     */
    final void openReservationScreen(int status, boolean cancelRequested){
        AppState appState=AppState.getInstance();
        switch (status) {
            case 0:
                if (providerInfo != null) {
                    Intent evaluationIntent = new Intent(activity.getApplicationContext(), c_b4_Evaluation.class);
                    evaluationIntent.putExtra("intentItem", providerInfo);
                    // Cleared before starting, so a later status-0 call without a fresh fetch
                    // falls through to the review page.
                    providerInfo = null;
                    activity.startActivityForResult(evaluationIntent, requestCode);
                    break;
                }
                String urlAddress = appState.reviewUrl;
                // isEmpty covers both a null and an empty reviewUrl.
                if (TextUtils.isEmpty(urlAddress)) {
                    Toast.makeText(activity.getApplicationContext(), "오류가 발생하여 평가를 열람할 수 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    /**
                     * 웹 뷰어 호출
                     */
                    Intent webviewIntent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
                    // WebViewActivity receives the address under this extra key.
                    webviewIntent.putExtra("com.calnotix.dangjib.cleaner.URL", urlAddress);
                    activity.startActivityForResult(webviewIntent,requestCode);
                }
                break;

            case 5:
            case 6:
            case 7:
                Intent alarmProgressIntent = new Intent(activity.getApplicationContext(), c_b4_alarm_cancel_popup.class);
              activity.startActivityForResult(alarmProgressIntent,requestCode);
                break;
            case 2:
            case 3:
            case 4:
                if(cancelRequested){
                    Intent intent = new Intent(activity.getApplicationContext(), c_b4_alarm_cancel_popup.class);
                    activity.startActivityForResult(intent,requestCode);
                }else {
                    // reservationId is the adapter field that ReservationCallback sets to the
                    // answered row's id, so it must be assigned before this method runs.
                    String requestAlarmWebUrl = appState.reservationUrl + "?reservationId="+ reservationId;
                    // The address is reservationUrl plus the query; for example, id r1 gives
                    // reservationUrl?reservationId=r1.
                    Intent webviewIntent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
                    webviewIntent.putExtra("com.calnotix.dangjib.cleaner.URL", requestAlarmWebUrl);
                    activity.startActivityForResult(webviewIntent,requestCode);
                }
                break;
            default:
        }
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(ReservationViewHolder holder, int position) {
        ReservationItem item = reservations.get(position);
        holder.nameView.setText(item.getTitle());
        holder.dateView.setText(item.getSubtitle());
        holder.timeView.setText(item.getDetail());

        int status = item.getStatus();
        // A recycled holder may come with another row's icon shown and its row still disabled.
        holder.iconFirst.setVisibility(View.GONE);
        holder.iconSecond.setVisibility(View.GONE);
        holder.iconThird.setVisibility(View.GONE);
        holder.container.setEnabled(true);
        // Same status groups as openReservationScreen: 5–7 show the first icon, 2–4 the second, 0
        // the third, and any other status shows none.
        switch (status) {
            case 5:
            case 6:
            case 7:
                holder.iconFirst.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
            case 4:
                holder.iconSecond.setVisibility(View.VISIBLE);
                break;
            case 0:
                holder.iconThird.setVisibility(View.VISIBLE);
                break;
            default:
        }

        // A new listener per bind captures this bind's position, holder and item.
        holder.container.setOnClickListener(new ReservationClickListener(this, position, holder, item));
    }

    @Override
    public ReservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view itself.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reservation, parent, false);
        return new ReservationViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return reservations.size();
    }

    public static class ReservationViewHolder extends RecyclerView.ViewHolder {
        TextView nameView,dateView,timeView;
        ImageView iconFirst,iconSecond,iconThird;
        RelativeLayout container;
        public ReservationViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on each bind.
            container=(RelativeLayout)itemView.findViewById(R.id.container);
            nameView = (TextView) itemView.findViewById(R.id.cleaner_name);
            dateView=(TextView)itemView.findViewById(R.id.date_view);
            timeView=(TextView)itemView.findViewById(R.id.time);
            iconFirst=(ImageView)itemView.findViewById(R.id.status_icon_1);
            iconSecond=(ImageView)itemView.findViewById(R.id.status_icon_2);
            iconThird=(ImageView)itemView.findViewById(R.id.status_icon_3);
        }
    }
}
