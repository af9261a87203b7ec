/*
 * Bottom-tab fragment that shows the signed-in provider's summary and links to the other screens.
 * onCreateView inflates the layout, then bindViews looks up views and resets isProviderLoaded.
 * loadProviderInfo then calls the cloud function "getProviderInformation" for service "MO" behind
 * a loading dialog, and setClickListeners wires the five buttons. A successful reply fills name,
 * career, counts, introduction, photo and star rating, and sets isProviderLoaded. The My Info and
 * evaluation buttons pass providerInfo on as "intentItem", so they do nothing but show a toast
 * until that flag is true. Reservations, help and app info open without provider data.
 */
package com.calnotix.dangjib.cleaner.champagne.others;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.parse.FunctionCallback;
import com.parse.GetDataStreamCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.model.provider.DayBaseProviderInformation;
import com.calnotix.dangjib.cleaner.champagne.others.evaluation.EvaluationList;
import com.calnotix.dangjib.cleaner.champagne.others.previous.PreviousReservationList;

import app.booking.AppDialogBuilder;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class OthersMainFragment extends Fragment{
    /**
     * Holds the inflated layout; every lookup in bindViews searches inside it.
     */
    private View rootView;

    /**
     * Stays null until a successful cloud reply; it is the object handed to MyInfo and
     * EvaluationList.
     */
    private DayBaseProviderInformation providerInfo;

    private ImageView profileImage;
    private TextView nameView;
    private TextView careerView;
    private TextView serviceCountView;
    private TextView reviewCountView;
    private TextView introView;
    private RatingBar ratingBar;

    private RelativeLayout reviewContainer;


    private Button myInfoButton;
    private Button reservationButton;
    private Button evaluationButton;
    private Button helpButton;
    private Button infoButton;

    /**
     * False from each bindViews call until a reply succeeds; a failed load leaves it false, so the
     * gated buttons keep showing the sign-in toast.
     */
    boolean isProviderLoaded;


    private void loadProviderInfo() {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("serviceId","MO");


        // The dialog appears at once and is dismissed as the first step of the callback, so it
        // closes on success, on error and when the fragment has gone.
        final MaterialDialog dialog = new AppDialogBuilder(getContext()).content(R.string.k_loading_dialog).show();
        ParseCloud.callFunctionInBackground("getProviderInformation", params, new FunctionCallback<DayBaseProviderInformation>() {
            @Override
            public void done(DayBaseProviderInformation provider, ParseException e) {

                dialog.dismiss();
                // A fragment left before the reply has no activity to read strings and colours from.
                if (!isAdded()) {
                    return;
                }
                if (e == null) {
                    providerInfo = provider;
                    isProviderLoaded = true;

                    // These writes rely on bindViews having run first, which onCreateView
                    // guarantees by calling it before loadProviderInfo.
                    nameView.setText(providerInfo.getUserFullName());
                    careerView.setText(providerInfo.getCareer());
                    // String.valueOf turns each count into text; a bare int given to setText would
                    // be read as a string resource id instead.
                    serviceCountView.setText(String.valueOf(providerInfo.getServiceCount()));
                    reviewCountView.setText(String.valueOf(providerInfo.getReviewCountSum()));
                    if (providerInfo.getIntroduceLong() != null) {
                        introView.setText(providerInfo.getIntroduceLong());
                    } else {

                        // A missing introduction hides the whole review container rather than only
                        // the intro text.
                        reviewContainer.setVisibility(View.GONE);
                    }

                    ParseFile profileImageFile = providerInfo.getProfileImage();
                    if (profileImageFile != null) {

                        // The photo stream is fetched in the background; on error, or if reading
                        // fails, the current image stays.
                        profileImageFile.getDataStreamInBackground(new GetDataStreamCallback() {
                            @Override
                            public void done(InputStream data, ParseException e) {

                                if (e == null) {
                                    // try-with-resources closes the downloaded stream after the
                                    // drawable is built from it.
                                    try (InputStream stream = data) {
                                        profileImage.setImageDrawable(Drawable.createFromStream(stream, null));
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        });
                    }

                    // Makes a long introduction scroll inside its own view.
                    introView.setMovementMethod(new ScrollingMovementMethod() );
                    // The cast needs the rating bar's progress drawable to be a LayerDrawable with
                    // at least three layers, or the layer lookups fail.
                    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                    stars.getDrawable(0).setColorFilter(ContextCompat.getColor(getActivity(), R.color.k_device_ratingnull), PorterDuff.Mode.SRC_ATOP); // for empty stars
                    stars.getDrawable(1).setColorFilter(ContextCompat.getColor(getActivity(), R.color.k_device_approot), PorterDuff.Mode.SRC_ATOP); // for partial stars
                    stars.getDrawable(2).setColorFilter(ContextCompat.getColor(getActivity(), R.color.k_device_ratingFull), PorterDuff.Mode.SRC_ATOP); // for full stars

                    DrawableCompat.setTint(ratingBar.getProgressDrawable(), ContextCompat.getColor(getActivity(), R.color.k_device_ratingFull));
                    // The star count comes from the provider's rounded average grade, narrowed to
                    // float for the rating bar.
                    ratingBar.setRating((float) providerInfo.getRoundedReviewGradeAverage());
                } else {
                    // After a failed load the tab keeps its layout defaults and the gated buttons
                    // stay disabled in effect.
                    Toast.makeText(getActivity(), getString(R.string.app_load_provider_info_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindViews() {
        // Reset here because onCreateView can run again for a new view, which must wait for its
        // own reply.
        isProviderLoaded = false;

        reviewContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_bottom_tab_others_main_center_container_review);
        profileImage = (ImageView) rootView.findViewById(R.id.fragment_bottom_tab_others_main_profile_profile_image);
        nameView = (TextView) rootView.findViewById(R.id.activity_my_info_value_name);
        careerView = (TextView) rootView.findViewById(R.id.activity_my_info_value_career);
        serviceCountView = (TextView) rootView.findViewById(R.id.fragment_bottom_tab_others_main_serviceCount);
        reviewCountView = (TextView) rootView.findViewById(R.id.fragment_bottom_tab_others_main_review_text_count);
        introView = (TextView) rootView.findViewById(R.id.activity_my_info_introduce);
        ratingBar = (RatingBar) rootView.findViewById(R.id.fragment_bottom_tab_others_main_star_rating);

         myInfoButton = (Button) rootView.findViewById(R.id.fragment_bottom_tab_others_main_container_btn_myinfo);
         reservationButton = (Button) rootView.findViewById(R.id.fragment_bottom_tab_others_main_container_btn_reservation);
         evaluationButton = (Button) rootView.findViewById(R.id.fragment_bottom_tab_others_main_container_btn_evaluation);
         helpButton = (Button) rootView.findViewById(R.id.fragment_bottom_tab_others_main_container_btn_help);
         infoButton = (Button) rootView.findViewById(R.id.fragment_bottom_tab_others_main_container_btn_customerCenter);
    }

    private void setClickListeners() {
        myInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MyInfo reads the provider from the intent, so it is opened only after the data
                // has arrived.
                if(isProviderLoaded){
                    Intent intent = new Intent(getActivity(), MyInfo.class);
                    intent.putExtra("intentItem", providerInfo);
                    startActivity(intent);
                }else{
                    // getString needs an attached fragment, hence the isAdded check before the
                    // toast.
                    if(isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.app_after_sign_in_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        reservationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PreviousReservationList.class);
                startActivity(intent);
            }
        });

        evaluationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // EvaluationList is gated the same way, since it also receives providerInfo as
                // "intentItem".
                if(isProviderLoaded){
                    Intent intent = new Intent(getActivity(), EvaluationList.class);
                    intent.putExtra("intentItem", providerInfo);
                    startActivity(intent);
                }else{
                    if(isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.app_after_sign_in_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Help.class);
                startActivity(intent);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DangjibInfo.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the returned view is attached to the container afterwards.
        rootView = inflater.inflate(R.layout.fragment_bottom_tab_others_main, container, false);

        // The order matters: views must exist before the load callback writes to them, and
        // listeners read isProviderLoaded, which bindViews resets.
        bindViews();
        loadProviderInfo();
        setClickListeners();

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

        final _StarterApplication app = (_StarterApplication) getActivity().getApplication();
    }
}
