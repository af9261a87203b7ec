/*
 * Fills review rows in a RecyclerView from a list of Review objects. Each bind sets the title and
 * date, shows a number of star icons from the rating and hides the comment when it is null. Every
 * branch sets the visibility of all five stars and of the comment, so a recycled row does not keep
 * the previous review's stars or comment visibility.
 */
package app.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    /**
     * Holds only the review bound most recently; overwritten on every bind.
     */
    Review currentReview;
    /**
     * The caller's list, kept by reference; getItemCount reads its size directly.
     */
    List<Review> reviews;

    Context context;

    public ReviewAdapter(Context context,List<Review> reviews) {
        this.context=context;
        this.reviews=reviews;
    }

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        currentReview=reviews.get(position);
        holder.titleView.setText(currentReview.getTitle());
        holder.dateView.setText(currentReview.getDate());
        int starRating=reviews.get(position).getRating();

        // Example: 5 shows all five stars; 7 is not 5 but passes the >=4 test and shows four; 3
        // shows three; 0 or below shows none.
        if (starRating==5){
            holder.ratingStar1.setVisibility(View.VISIBLE);
            holder.ratingStar2.setVisibility(View.VISIBLE);
            holder.ratingStar3.setVisibility(View.VISIBLE);
            holder.ratingStar4.setVisibility(View.VISIBLE);
            holder.ratingStar5.setVisibility(View.VISIBLE);
        }
        else if (starRating>=4){
            holder.ratingStar1.setVisibility(View.VISIBLE);
            holder.ratingStar2.setVisibility(View.VISIBLE);
            holder.ratingStar3.setVisibility(View.VISIBLE);
            holder.ratingStar4.setVisibility(View.VISIBLE);
            holder.ratingStar5.setVisibility(View.GONE);
        }
        else if (starRating>=3){
            holder.ratingStar1.setVisibility(View.VISIBLE);
            holder.ratingStar2.setVisibility(View.VISIBLE);
            holder.ratingStar3.setVisibility(View.VISIBLE);
            holder.ratingStar4.setVisibility(View.GONE);
            holder.ratingStar5.setVisibility(View.GONE);
        }
        else if (starRating>=2){
            holder.ratingStar1.setVisibility(View.VISIBLE);
            holder.ratingStar2.setVisibility(View.VISIBLE);
            holder.ratingStar3.setVisibility(View.GONE);
            holder.ratingStar4.setVisibility(View.GONE);
            holder.ratingStar5.setVisibility(View.GONE);
        }
        else if (starRating>=1){
            holder.ratingStar1.setVisibility(View.VISIBLE);
            holder.ratingStar2.setVisibility(View.GONE);
            holder.ratingStar3.setVisibility(View.GONE);
            holder.ratingStar4.setVisibility(View.GONE);
            holder.ratingStar5.setVisibility(View.GONE);
        }
        else {
            holder.ratingStar1.setVisibility(View.GONE);
            holder.ratingStar2.setVisibility(View.GONE);
            holder.ratingStar3.setVisibility(View.GONE);
            holder.ratingStar4.setVisibility(View.GONE);
            holder.ratingStar5.setVisibility(View.GONE);
        }
        // Only null hides the comment; an empty string leaves the view visible with no text.
        if ((currentReview.getComment() == null)) {
            holder.commentView.setVisibility(View.GONE);
        } else {
            // A recycled holder may have had its comment hidden.
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentView.setText(currentReview.getComment());
        }
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView commentView,titleView,dateView;
        AppCompatImageView ratingStar1,ratingStar2,ratingStar3,ratingStar4,ratingStar5;
        public ReviewViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            titleView = (TextView) itemView.findViewById(R.id.title);
            dateView=(TextView)itemView.findViewById(R.id.date);
            commentView=(TextView)itemView.findViewById(R.id.comment);
            ratingStar1=(AppCompatImageView)itemView.findViewById(R.id.rating_star1);
            ratingStar2=(AppCompatImageView)itemView.findViewById(R.id.rating_star2);
            ratingStar3=(AppCompatImageView)itemView.findViewById(R.id.rating_star3);
            ratingStar4=(AppCompatImageView)itemView.findViewById(R.id.rating_star4);
            ratingStar5=(AppCompatImageView)itemView.findViewById(R.id.rating_star5);
        }
    }
}
