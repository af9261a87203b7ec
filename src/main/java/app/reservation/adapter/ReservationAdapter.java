/*
 * Shows a list of bookings as cards in a RecyclerView, one card per entry of the list passed to
 * the constructor. onCreateViewHolder inflates the card layout, and the view holder caches the
 * card's child views. onBindViewHolder then fills those views from the booking at that position:
 * it formats the start date in Korean, adds one tag view per tag, and chooses the badge, colours
 * and clickability from the two progress values. Tapping a clickable card opens the detail screen
 * with that booking attached. The list is stored, not copied, so its size and order must match
 * what the RecyclerView was last told.
 */
package app.reservation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail.ReservationDetail;

import app.booking.BookingInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder> {
    private Context context;
    private List<BookingInfo> items;
    /**
     * Overwritten on every bind and read only during that bind; the click listener looks the item
     * up again through the list instead.
     */
    private BookingInfo currentItem;

    public ReservationAdapter(Context context, List<BookingInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Looks up each child of the card once, so each bind only sets text, colours and visibility.
     */
    public static class ReservationViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView dateText;
        private LinearLayout tagLayout;
        private TextView nameText;
        private TextView infoText;
        private TextView defaultBadge;
        private TextView activeBadge;
        private TextView doneBadge;

        public ReservationViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);
            dateText = itemView.findViewById(R.id.text_date);
            tagLayout = itemView.findViewById(R.id.tag_layout);
            nameText = itemView.findViewById(R.id.text_name);
            infoText = itemView.findViewById(R.id.text_info);
            defaultBadge = itemView.findViewById(R.id.text_badge_default);
            activeBadge = itemView.findViewById(R.id.text_badge_active);
            doneBadge = itemView.findViewById(R.id.text_badge_done);
        }
    }

    /**
     * Every bind resets all the state it touches (tags, badges, colours, clickability) because
     * holders are reused for other rows and would otherwise keep the previous row's look.
     */
    @Override
    public void onBindViewHolder(final ReservationViewHolder holder, final int position) {
        //데이터 binding
        currentItem = items.get(position);

        // The start time must begin with eight digits in year, month, day order; a shorter or
        // non-numeric string throws while binding.
        String dateString = currentItem.getStartTime();
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so a month field of "07" is set as 6. Hour and minute
        // keep the current time's values, which the pattern below does not show.
        calendar.set(Integer.parseInt(dateString.substring(0, 4)), Integer.parseInt(dateString.substring(4, 6)) - 1, Integer.parseInt(dateString.substring(6, 8)));
        // Gives month and day two digits each, followed by the Korean short weekday name in
        // parentheses.
        SimpleDateFormat date_formatter = new SimpleDateFormat("MM월 dd일 (E)", Locale.KOREAN);
        dateString = date_formatter.format(calendar.getTime());
        // The end time, when present, is appended as given after a space, with no parsing.
        if (null != currentItem.getEndTime()) { dateString += " " + currentItem.getEndTime(); }
        holder.dateText.setText(dateString);

        // Clears the tags left by the previous bind of this reused holder; without it, tags would
        // pile up across rows.
        holder.tagLayout.removeAllViewsInLayout();

        for (String tag : currentItem.getTags()) {
            TextView tagChild = new TextView(context);
            tagChild.setText(tag);
            tagChild.setTextSize(14);
            tagChild.setPadding(10, 0, 0, 0);
            // Tags use the active colours when either progress value is 1, matching the card
            // branches below.
            if(1 == currentItem.getProgress() || 1 == currentItem.getReportProgress()) {
                tagChild.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtActive));
                tagChild.setBackgroundColor(ContextCompat.getColor(context, R.color.recyclerItemBgActive));
            } else {
                tagChild.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtDefault));
                tagChild.setBackgroundColor(ContextCompat.getColor(context, R.color.recyclerItemBgDefault));
            }
            holder.tagLayout.addView(tagChild);
        }

        holder.nameText.setText(currentItem.getAddress() + " 고객님");
        holder.infoText.setText(currentItem.getButtonText());

        // Captures the bind-time position; the item is fetched again from the list when the card
        // is tapped.
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ReservationDetail.class);
                // The booking must implement Parcelable, or this cast fails when the card is
                // tapped.
                intent.putExtra("intentItem", (Parcelable) items.get(position));
                // Needed when the stored context is not an Activity, since starting an activity
                // from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // badge, clickability and colours depend on the item's state
        if(1 == currentItem.getProgress()) {
            holder.defaultBadge.setVisibility(View.GONE);
            holder.doneBadge.setVisibility(View.VISIBLE);
            holder.activeBadge.setVisibility(View.GONE);
            // Must come after setOnClickListener, which makes the view clickable again; here it
            // keeps done cards from opening the detail screen.
            holder.container.setClickable(false);
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.recyclerItemBgActive));
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtActive));
            holder.tagLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.recyclerItemTxtActive));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtActive));
            holder.infoText.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtActive));
        } else if(1 == currentItem.getReportProgress()) {
            holder.defaultBadge.setVisibility(View.GONE);
            holder.doneBadge.setVisibility(View.GONE);
            holder.activeBadge.setVisibility(View.VISIBLE);
            holder.container.setClickable(true);
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.recyclerItemBgActive));
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtActive));
            holder.tagLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.recyclerItemTxtActive));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtActive));
            holder.infoText.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtActive));
        } else {
            // Reached when neither progress value is 1: the card shows the default badge and
            // colours and stays clickable.
            holder.defaultBadge.setVisibility(View.VISIBLE);
            holder.doneBadge.setVisibility(View.GONE);
            holder.activeBadge.setVisibility(View.GONE);
            holder.container.setClickable(true);
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.recyclerItemBgDefault));
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtDefault));
            holder.tagLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.recyclerItemTxtDefault));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemTxtDefault));
            holder.infoText.setTextColor(ContextCompat.getColor(context, R.color.recyclerItemDefault));
        }
    }

    @Override
    public ReservationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself, while
        // the parent still supplies layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_reservation, parent, false);
        final ReservationViewHolder holder = new ReservationViewHolder(view);

        return holder;
    }

    @Override
    public int getItemCount() {
        // Size is read live from the shared list, so any change to that list needs a matching
        // notify call.
        return items.size();
    }
}
