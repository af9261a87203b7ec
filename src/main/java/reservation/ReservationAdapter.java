/*
 * Fills each row from one ReservationItem, and isHistory decides both which fields fill the four
 * text views and which of the two detail activities a tap starts. The item travels to that
 * activity as a Serializable extra, so the detail screen receives its own copy rather than the
 * list's object.
 */
package reservation;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.home_cleaning.more.c_b4_previousCleaning_DetailInformation;
import com.calnotix.dangjib.cleaner.home_cleaning.reservation.c_b1_DetailInformation;

import java.util.List;

/**
 * Rows of HC reservations: the chosen day's visits on the calendar, or the past ones. A tap opens
 * the matching detail screen with the row's item as "intentItem".
 */
public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ViewHolder> {

    /**
     * An Activity, so starting the detail screen from it needs no new-task flag.
     */
    private final Activity activity;
    /**
     * Held as given, not copied; binding and getItemCount read it directly, so a change to it
     * needs the matching notify call before the next layout.
     */
    private final List<ReservationItem> items;

    public ReservationAdapter(Activity activity, List<ReservationItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hc_reservation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReservationItem item = items.get(position);
        // History rows show date and time, service name and status; schedule rows show the time
        // range in the item's own colour, the customer name and the button text.
        if (item.isHistory()) {
            holder.time.setText(item.getDate() + " " + item.getTime());
            holder.title.setText(item.getServiceName());
            holder.status.setText(item.getStatus());
        } else {
            holder.time.setText(item.getStartTime() + " ~ " + item.getEndTime());
            holder.time.setTextColor(item.getTextColor());
            holder.title.setText(item.getConsumerName());
            holder.status.setText(item.getButtonText());
        }
        holder.address.setText(item.getAddress());
        // The listener is replaced on every bind, so a recycled holder opens the item it now
        // shows, not the one it was first bound to.
        holder.itemView.setOnClickListener(view -> {
            Class<?> detail = item.isHistory() ? c_b4_previousCleaning_DetailInformation.class : c_b1_DetailInformation.class;
            activity.startActivity(new Intent(activity, detail).putExtra("intentItem", item));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time, title, address, status;

        ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.hc_row_time);
            title = itemView.findViewById(R.id.hc_row_title);
            address = itemView.findViewById(R.id.hc_row_address);
            status = itemView.findViewById(R.id.hc_row_status);
        }
    }
}
