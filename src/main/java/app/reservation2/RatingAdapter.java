/*
 * Renders RatingItem entries as rows with a title, a subtitle, up to five star images and an
 * optional note. onCreateViewHolder inflates the row, and RatingViewHolder caches its views once.
 * onBindViewHolder turns the item's level into a count of visible stars and hides the note when it
 * is null. Rows are recycled, so each bind sets the visibility of all five stars and of the note,
 * and nothing from a previously shown item remains.
 */
package app.reservation2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;

import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.RatingViewHolder> {
    Context context;
    RatingItem selected;
    List<RatingItem> items;

    public RatingAdapter(Context context, List<RatingItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RatingViewHolder holder, final int position) {
        // The current item is also kept in the selected field, which each bind overwrites.
        selected = items.get(position);
        holder.title.setText(selected.getTitle());
        holder.subtitle.setText(selected.getSubtitle());

        // The level maps to a count of leading visible stars: 5 shows all, 3 shows star1 to star3,
        // and 0 or any negative level shows none. A level above 5, such as 6, is not equal to 5,
        // so it falls into the next branch and shows four stars.
        int star = items.get(position).getLevel();

        if(star == 5){
            holder.star1.setVisibility(View.VISIBLE);
            holder.star2.setVisibility(View.VISIBLE);
            holder.star3.setVisibility(View.VISIBLE);
            holder.star4.setVisibility(View.VISIBLE);
            holder.star5.setVisibility(View.VISIBLE);
        } else if (star >= 4){
            holder.star1.setVisibility(View.VISIBLE);
            holder.star2.setVisibility(View.VISIBLE);
            holder.star3.setVisibility(View.VISIBLE);
            holder.star4.setVisibility(View.VISIBLE);
            holder.star5.setVisibility(View.GONE);
        } else if (star >= 3) {
            holder.star1.setVisibility(View.VISIBLE);
            holder.star2.setVisibility(View.VISIBLE);
            holder.star3.setVisibility(View.VISIBLE);
            holder.star4.setVisibility(View.GONE);
            holder.star5.setVisibility(View.GONE);
        } else if (star >= 2) {
            holder.star1.setVisibility(View.VISIBLE);
            holder.star2.setVisibility(View.VISIBLE);
            holder.star3.setVisibility(View.GONE);
            holder.star4.setVisibility(View.GONE);
            holder.star5.setVisibility(View.GONE);
        } else if (star >= 1) {
            holder.star1.setVisibility(View.VISIBLE);
            holder.star2.setVisibility(View.GONE);
            holder.star3.setVisibility(View.GONE);
            holder.star4.setVisibility(View.GONE);
            holder.star5.setVisibility(View.GONE);
        } else {
            holder.star1.setVisibility(View.GONE);
            holder.star2.setVisibility(View.GONE);
            holder.star3.setVisibility(View.GONE);
            holder.star4.setVisibility(View.GONE);
            holder.star5.setVisibility(View.GONE);
        }

        // Only null hides the note; an empty string is not null, so its view stays visible with no
        // text.
        if(selected.getNote() == null) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(selected.getNote());
        }

    }


    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cleaning_c_b4_second_step_view_asssessment_recyclerview_row, parent, false);

        return new RatingViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's three text views and five star images, looked up once per inflated row so
     * that binding does no further view searches.
     */
    public static class RatingViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        TextView note;
        AppCompatImageView star1;
        AppCompatImageView star2;
        AppCompatImageView star3;
        AppCompatImageView star4;
        AppCompatImageView star5;

        public RatingViewHolder(View itemView){
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title_view3);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle_view3);
            note = itemView.findViewById(R.id.note_tv);
            star1 = (AppCompatImageView) itemView.findViewById(R.id.star1_view);
            star2 = (AppCompatImageView) itemView.findViewById(R.id.star2_view);
            star3 = (AppCompatImageView) itemView.findViewById(R.id.star3_view);
            star4 = (AppCompatImageView) itemView.findViewById(R.id.star4_view);
            star5 = (AppCompatImageView) itemView.findViewById(R.id.star5_view);

        }


    }



}
