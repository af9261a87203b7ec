/*
 * Shows a list of CleaningHistory entries in a RecyclerView and opens a detail screen when a row
 * is tapped. onCreateViewHolder inflates one row layout, and the holder looks up its text views,
 * icon and container once. onBindViewHolder then fills those views for a position and chooses the
 * enabled or greyed-out look from isDone(). The list passed to the constructor is held by
 * reference, so getItemCount reflects later changes to that list.
 */
package app.reservation2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.move_cleaning.more.c_b4_previousCleaning_DetailInformation;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

      List<CleaningHistory> items;
      Context context;
      /**
       * Overwritten on each bind with the item at that position, so after scrolling it holds the
       * most recently bound item, not a tapped one.
       */
      CleaningHistory selected;

    public HistoryAdapter(Context context, List<CleaningHistory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, final int position) {
        selected = items.get(position);
        holder.titleView.setText(selected.getCleaningType() + "청소");
        // The size is wrapped in brackets with a fixed suffix, so a size of 24 shows as "[24평]".
        holder.countView.setText("[" + Integer.toString(selected.getSize()) + "평]");
        holder.subtitleView.setText(selected.getSubtitle());
        holder.detailView.setText(selected.getDetail());
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context, c_b4_previousCleaning_DetailInformation.class);
                    // The item is read from the list by the bound position when the tap happens
                    // and passed whole; putExtra accepts it only as a Serializable or Parcelable
                    // object.
                    intent.putExtra("intentItem", items.get(position));
                    // Needed because context may be a non-Activity Context, and starting an
                    // activity from one without a new-task flag fails.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
            }
        });

        if(selected.isDone()) {
            holder.doneIcon.setVisibility(View.VISIBLE);
            // Must come after setOnClickListener, which makes the view clickable again, so done
            // rows ignore taps. Both branches set every colour so that a recycled row keeps none
            // from its previous item.
            holder.row.setClickable(false);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.history_disabled));
            holder.countView.setTextColor(context.getResources().getColor(R.color.history_disabled));
            holder.subtitleView.setTextColor(context.getResources().getColor(R.color.history_disabled));
            holder.detailView.setTextColor(context.getResources().getColor(R.color.history_disabled));

        } else {
            holder.doneIcon.setVisibility(View.GONE);
            holder.row.setClickable(true);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.preferredBlackColor));
            holder.countView.setTextColor(context.getResources().getColor(R.color.preferredBlackColor));
            holder.subtitleView.setTextColor(context.getResources().getColor(R.color.preferredBlackColor));
            holder.detailView.setTextColor(context.getResources().getColor(R.color.defaultTextColor));
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_previous_cleaning_recycler_recyclerview_row, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView countView;
        TextView subtitleView;
        TextView detailView;
        TextView doneIcon;
        RelativeLayout row;


        public HistoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_view5);
            countView =  (TextView) itemView.findViewById(R.id.gp2);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle_view3);
            detailView = (TextView) itemView.findViewById(R.id.d);
            doneIcon = itemView.findViewById(R.id.icon_done);
            row = itemView.findViewById(R.id.row);
        }


    }



}
