/*
 * Shows one service provider's profile together with the reviews written about that provider.
 * onCreate runs three steps in a fixed order. init reads the provider from the intent and wires up
 * the views and the review list. bindProvider fills the profile header, colors the rating stars
 * and hooks up the two sort radios. loadReviews then asks the "getReview" cloud function for rows
 * and refills the shared reviews list that the adapter draws from.
 */
package com.calnotix.dangjib.cleaner.champagne.others.evaluation;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FunctionCallback;
import com.parse.GetFileCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.model.provider.DayBaseProviderInformation;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;

import app.booking.BaseToolbarActivity;

import app.reservation.Review;
import app.reservation.ReviewAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluationList extends BaseToolbarActivity {

    /**
     * Read from the "intentItem" parcelable extra. It stays null when the intent carries no such
     * extra, and bindProvider calls its getters without a null check.
     */
    private DayBaseProviderInformation providerProfile;

    private RecyclerView reviewList;
    /**
     * This same list instance backs reviewAdapter, so each load clears and refills it in place
     * instead of replacing it.
     */
    private List<Review> reviews;
    private ReviewAdapter reviewAdapter;

    private ImageView profileImage;
    private TextView nameText;
    private TextView careerText;
    private TextView serviceCountText;
    private TextView reviewCountText;
    private TextView introText;
    private RatingBar ratingBar;
    private RadioButton newestRadio;
    private RadioButton defaultRadio;
    private RelativeLayout introLayout;
    private RelativeLayout emptyLayout;

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            providerProfile = intent.getParcelableExtra("intentItem");
        }

        profileImage = findViewById(R.id.profile_image);
        nameText = findViewById(R.id.dealer_name);
        careerText = findViewById(R.id.dealer_career);
        serviceCountText = findViewById(R.id.dealer_service_count);
        reviewCountText = findViewById(R.id.dealer_review_total_count);
        introText = findViewById(R.id.dealer_introduce);
        ratingBar = findViewById(R.id.rating);
        newestRadio = findViewById(R.id.filter_newest);
        defaultRadio = findViewById(R.id.filter_default);

        introLayout = findViewById(R.id.introduction);
        emptyLayout = findViewById(R.id.empty_layout);

        reviewList = findViewById(R.id.list);
        reviewList.setLayoutManager(new LinearLayoutManager(this));
        reviews = new ArrayList<>();
        reviewAdapter = new ReviewAdapter(this, reviews);
        reviewList.setAdapter(reviewAdapter);
        reviewList.setNestedScrollingEnabled(false);
    }

    /**
     * The provider id comes from ProviderInfo's current provider, not from the providerProfile
     * passed in the intent. "reviewOrder" is sent only when the newest radio is checked; otherwise
     * the key is left out entirely.
     */
    private void loadReviews() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("providerId", ProviderInfo.getCurrentProvider().getObjectId());
        params.put("serviceCode", "MO");
        if (newestRadio.isChecked()) {
            params.put("reviewOrder", 1);
        }
        params.put("actor", "provider");

        ParseCloud.callFunctionInBackground("getReview", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> arrayList, ParseException e) {
                if (e == null) {
                    // An ArrayList prints as "[]" exactly when it has no elements, so this is an
                    // emptiness check. In that branch the earlier rows stay in reviews, but the
                    // list is hidden behind the empty layout.
                    if (arrayList.toString().equals("[]")) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        reviewList.setVisibility(View.GONE);
                    } else {
                        // Clearing first means a reload triggered by the radios replaces the rows
                        // instead of adding a second copy.
                        reviews.clear();
                        for (int i = 0; i < arrayList.size(); i++) {
                            HashMap<String, Object> rowData = arrayList.get(i);
                            String userName = (String) rowData.get("consumerUserFullName");
                            String reviewContent = (String) rowData.get("review");
                            String reviewDate = (String) rowData.get("when");
                            // The grade is unboxed straight to int. A row whose grade is missing
                            // or is not an Integer throws here, and the rows after it are not
                            // added.
                            int reviewScore = (int) rowData.get("grade");

                            reviews.add(new Review(userName, reviewDate, reviewScore, reviewContent));
                        }

                        // Both visibilities are reset because an earlier empty result may have
                        // hidden the list.
                        emptyLayout.setVisibility(View.GONE);
                        reviewList.setVisibility(View.VISIBLE);
                        reviewAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On a failed call the current rows and visibilities are left as they were.
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_load_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requires init to have run and to have found the intent extra. When there is no long
     * introduction, the whole introduction block is hidden, not just left blank.
     */
    private void bindProvider() {
        nameText.setText(providerProfile.getUserFullName());
        careerText.setText(providerProfile.getCareer());
        serviceCountText.setText(String.valueOf(providerProfile.getServiceCount()));
        reviewCountText.setText(String.valueOf(providerProfile.getReviewCountSum()));
        if (providerProfile.getIntroduceLong() != null) {
            introText.setText(providerProfile.getIntroduceLong());
        } else {
            introLayout.setVisibility(View.GONE);
        }

        if (providerProfile.getProfileImage() != null) {
            // The photo file is fetched in the background. An image is decoded and shown only when
            // a file arrives, and a read error leaves the existing image in place.
            providerProfile.getProfileImage().getFileInBackground(new GetFileCallback() {
                @Override
                public void done(File file, ParseException e) {
                    if (file != null) {
                        try (FileInputStream stream = new FileInputStream(file)) {
                            profileImage.setImageDrawable(Drawable.createFromStream(stream, null));
                        } catch (IOException ex) {
                        }
                    }
                }
            });
        }

        // The cast requires the rating bar's progress drawable to be a layer list. Layers 0, 1 and
        // 2 each get their own color filter: background tab color, gray and accent.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        Drawable stars_empty = stars.getDrawable(0);
        stars_empty.setColorFilter(ContextCompat.getColor(this , R.color.background_tab), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(ContextCompat.getColor(this , R.color.material_gray), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this , R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        Drawable progressDrawable = ratingBar.getProgressDrawable();
        DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(this, R.color.colorAccent));
        // RatingBar takes its rating as a float, so the rounded average is cast.
        ratingBar.setRating((float) providerProfile.getRoundedReviewGradeAverage());

        // Both radios share one listener that only reloads, so the sort order always comes from
        // whichever radio is checked when the click happens.
        newestRadio.setOnClickListener(filterClickListener);
        defaultRadio.setOnClickListener(filterClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluation_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        bindProvider();
        loadReviews();
    }

    @Override
    public void onResume() {
        super.onResume();

        _StarterApplication application = (_StarterApplication) getApplication();
    }

    /**
     * Created as a field initializer, so it already exists when bindProvider attaches it during
     * onCreate.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadReviews();
        }
    };
}
