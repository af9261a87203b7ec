/*
 * Shows ReservationDetail2 rows and starts c_b1_RecentSchedule_DetailInformation with the tapped
 * item as "intentItem". Every bind sets the texts, the click listener, the clickable state, the
 * done icon and the text colour together. As a result, a recycled holder carries nothing over from
 * its previous row.
 */
package schedule;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.move_cleaning.reservation.c_b1_RecentSchedule_DetailInformation;

import java.util.List;

import model.ReservationDetail2;

/**
 * Rows of c_b1_RecentSchedule, one per upcoming reservation. A tap opens the reservation's detail
 * screen; a canceled reservation is greyed and opens nothing.
 */
public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ScheduleViewHolder> {

    private final Context context;
    private final List<ReservationDetail2> items;

    public ReservationAdapter(Context context, List<ReservationDetail2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScheduleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_previous_cleaning_recycler_recyclerview_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        ReservationDetail2 item = items.get(position);
        holder.titleView.setText(item.getServiceType());
        // The value is wrapped in brackets with its unit, so a value of 32 shows as [32평].
        holder.countView.setText("[" + item.getPyeong() + "평]");
        holder.subtitleView.setText(item.getBookedDateText());
        holder.detailView.setText(item.getAddress());
        holder.row.setOnClickListener(view -> {
            // The context may be the application's, which needs a new task to start an activity.
            Intent intent = new Intent(context, c_b1_RecentSchedule_DetailInformation.class);
            intent.putExtra("intentItem", item);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        // Set after the listener, which makes the row clickable again.
        holder.row.setClickable(!item.isCanceled());
        // Canceled rows show the done icon and use the disabled colour; other rows hide the icon
        // with GONE, so it takes no space, and use the normal colour.
        holder.doneIcon.setVisibility(item.isCanceled() ? View.VISIBLE : View.GONE);
        // One colour is picked per row and applied to all four text views, so they always match.
        int color = context.getResources().getColor(item.isCanceled() ? R.color.history_disabled : R.color.preferredBlackColor);
        holder.titleView.setTextColor(color);
        holder.countView.setTextColor(color);
        holder.subtitleView.setTextColor(color);
        holder.detailView.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView, countView, subtitleView, detailView, doneIcon;
        final RelativeLayout row;

        ScheduleViewHolder(View itemView) {
            super(itemView);
            // row is the RelativeLayout that takes the tap, not itemView itself.
            row = itemView.findViewById(R.id.row);
            titleView = itemView.findViewById(R.id.title_view5);
            countView = itemView.findViewById(R.id.gp2);
            subtitleView = itemView.findViewById(R.id.subtitle_view3);
            detailView = itemView.findViewById(R.id.d);
            doneIcon = itemView.findViewById(R.id.icon_done);
        }
    }
}
