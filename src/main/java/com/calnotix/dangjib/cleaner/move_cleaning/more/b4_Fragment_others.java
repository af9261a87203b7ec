/*
 * A fragment shows the provider's profile summary and a menu of buttons that open other screens.
 * onCreateView binds the views, starts loadProviderInformation, then attaches button listeners.
 * The load calls the Parse function "getProviderInformation" behind a progress dialog. On success
 * it fills the name, counts, best review, profile image and star rating, stores the result in
 * providerInfo and sets isProviderLoaded. The My Info and evaluation buttons read that flag and
 * pass providerInfo on, so they work only after a successful load.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.parse.FunctionCallback;
import com.parse.GetDataStreamCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.model.provider.MoveCleanProviderInformation;

import app.booking.AppDialogBuilder;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class b4_Fragment_others extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.b4_fragment_others, container, false);

		// bindViews must run first because the load callback and the listeners both use the bound
		// fields.
		bindViews();
		loadProviderInformation();
		setButtonListeners();

		return rootView;
	}

	View rootView;
	ImageView profileImage;
	TextView providerNameText, reviewCountText, serviceCountText, bestReviewText;
	AppCompatImageView starOne, starTwo, starThree, starFour, starFive, starHalfOne, starHalfTwo, starHalfThree, starHalfFour, starHalfFive;
	Button myInfoButton, previousCleaningButton, evaluationButton, helpButton, dangjibButton;

	private void bindViews() {
		// The flag is reset on every view creation, so the guarded buttons wait for this view's
		// own load to finish.
		isProviderLoaded = false;

		profileImage = (ImageView) rootView.findViewById(R.id.providerImage);
		providerNameText = (TextView) rootView.findViewById(R.id.providerName);
		reviewCountText = (TextView) rootView.findViewById(R.id.reviewCount);
		serviceCountText = (TextView) rootView.findViewById(R.id.serviceCount);
		bestReviewText = (TextView) rootView.findViewById(R.id.bestReview);

		starOne = (AppCompatImageView) rootView.findViewById(R.id.starOne);
		starHalfOne = (AppCompatImageView) rootView.findViewById(R.id.starHalfOne);
		starTwo = (AppCompatImageView) rootView.findViewById(R.id.starTwo);
		starHalfTwo = (AppCompatImageView) rootView.findViewById(R.id.starHalfTwo);
		starThree = (AppCompatImageView) rootView.findViewById(R.id.starThree);
		starFour = (AppCompatImageView) rootView.findViewById(R.id.starFour);
		starHalfThree = (AppCompatImageView) rootView.findViewById(R.id.starHalfThree);
		starHalfFour = (AppCompatImageView) rootView.findViewById(R.id.starHalfFour);
		starFive = (AppCompatImageView) rootView.findViewById(R.id.starFive);
		starHalfFive = (AppCompatImageView) rootView.findViewById(R.id.starHalfFive);

		myInfoButton = (Button) rootView.findViewById(R.id.myInfo);
		previousCleaningButton = (Button) rootView.findViewById(R.id.previousCleaningButton);
		evaluationButton = (Button) rootView.findViewById(R.id.evaluationButton);
		helpButton = (Button) rootView.findViewById(R.id.helpButton);
		dangjibButton = (Button) rootView.findViewById(R.id.dangjibButton);
	}

	private void setButtonListeners() {
		myInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// My Info needs the loaded provider object, passed as "intentItem". Before the
				// load succeeds, a loading toast is shown instead, only while attached.
				if (isProviderLoaded) {
					Intent intent = new Intent(getActivity(), c_b4_MyInfo.class);
					intent.putExtra("intentItem", providerInfo);
					startActivity(intent);
				} else if (isAdded()) Toast.makeText(getActivity(), getString(R.string.message_loading), Toast.LENGTH_SHORT).show();
			}
		});
		// The previous cleaning, help and last buttons open their screens without any provider
		// data.
		previousCleaningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), c_b4_previousCleaning.class);
				startActivity(intent);
			}
		});
		evaluationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The evaluation button follows the same loaded-provider guard as My Info.
				if (isProviderLoaded) {
					Intent intent = new Intent(getActivity(), c_b4_Evaluation.class);
					intent.putExtra("intentItem", providerInfo);
					startActivity(intent);
				} else if (isAdded()) Toast.makeText(getActivity(), getString(R.string.message_loading), Toast.LENGTH_SHORT).show();
			}
		});
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), c_b4_help.class);
				startActivity(intent);
			}
		});
		dangjibButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), c_b4_dangjib.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * providerInfo is assigned only on a successful load; isProviderLoaded tells readers whether
	 * it is set.
	 */
	private MoveCleanProviderInformation providerInfo;
	boolean isProviderLoaded;

	private void loadProviderInformation() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// A fixed service id is the only parameter sent to the cloud function.
		params.put("serviceId", "MC");

		// The progress dialog stays up during the request and is dismissed first in the callback,
		// on both success and failure.
		final MaterialDialog dialog = new AppDialogBuilder(getContext()).content(R.string.message_loading_0).show();
		ParseCloud.callFunctionInBackground("getProviderInformation", params, new FunctionCallback<MoveCleanProviderInformation>() {
			@Override
			public void done(MoveCleanProviderInformation object, ParseException e) {
				dialog.dismiss();
				if (e == null) {
					providerInfo = object;
					isProviderLoaded = true;

					providerNameText.setText(providerInfo.getUserFullName());
					reviewCountText.setText(String.valueOf(providerInfo.getReviewCountSum()));
					serviceCountText.setText(String.valueOf(providerInfo.getServiceCount()));

					// With no best review, the whole description view is hidden rather than left
					// as empty text.
					if (providerInfo.getBestReview() != null) {
						bestReviewText.setText(providerInfo.getBestReview());
					} else {
						rootView.findViewById(R.id.bestReviewDescription).setVisibility(View.GONE);
					}

					// The profile image is fetched in a second background call. Without a file,
					// the image view keeps its layout default.
					ParseFile profileImageFile = providerInfo.getProfileImage();
					if (profileImageFile != null) {
						profileImageFile.getDataStreamInBackground(new GetDataStreamCallback() {
							@Override
							public void done(InputStream data, ParseException e) {
								if (e == null) {
									// The stream is decoded into a Drawable and then closed;
									// errors while closing are ignored. On a fetch error, nothing
									// changes.
									Drawable profileDrawable = Drawable.createFromStream(data, null);
									profileImage.setImageDrawable(profileDrawable);
									try {
										data.close();
									} catch (IOException ignored) {
									}
								}
							}
						});
					}

					// Thresholds are strict, with one full or half star per 0.5 step. For example,
					// 4.7 shows five full stars, 4.5 shows four full plus a half fifth, and 3.7
					// shows four full. An average of 0 or below shows none. Views here are only
					// ever made VISIBLE, never hidden, so every star not listed keeps its layout
					// visibility.
					double reviewAverage = providerInfo.getRoundedReviewGradeAverage();
					if (reviewAverage > 4.5) {
						starOne.setVisibility(View.VISIBLE);
						starTwo.setVisibility(View.VISIBLE);
						starThree.setVisibility(View.VISIBLE);
						starFour.setVisibility(View.VISIBLE);
						starFive.setVisibility(View.VISIBLE);
					} else if (reviewAverage > 4.0) {
						starOne.setVisibility(View.VISIBLE);
						starTwo.setVisibility(View.VISIBLE);
						starThree.setVisibility(View.VISIBLE);
						starFour.setVisibility(View.VISIBLE);
						starHalfFive.setVisibility(View.VISIBLE);
					} else if (reviewAverage > 3.5) {
						starOne.setVisibility(View.VISIBLE);
						starTwo.setVisibility(View.VISIBLE);
						starThree.setVisibility(View.VISIBLE);
						starFour.setVisibility(View.VISIBLE);
					} else if (reviewAverage > 3.0) {
						starOne.setVisibility(View.VISIBLE);
						starTwo.setVisibility(View.VISIBLE);
						starThree.setVisibility(View.VISIBLE);
						starHalfFour.setVisibility(View.VISIBLE);
					} else if (reviewAverage > 2.5) {
						starOne.setVisibility(View.VISIBLE);
						starTwo.setVisibility(View.VISIBLE);
						starThree.setVisibility(View.VISIBLE);
					} else if (reviewAverage > 2.0) {
						starOne.setVisibility(View.VISIBLE);
						starTwo.setVisibility(View.VISIBLE);
						starHalfThree.setVisibility(View.VISIBLE);
					} else if (reviewAverage > 1.5) {
						starOne.setVisibility(View.VISIBLE);
						starTwo.setVisibility(View.VISIBLE);
					} else if (reviewAverage > 1.0) {
						starOne.setVisibility(View.VISIBLE);
						starHalfTwo.setVisibility(View.VISIBLE);

					} else if (reviewAverage > 0.5) {
						starOne.setVisibility(View.VISIBLE);
					} else if (reviewAverage > 0) {
						starHalfOne.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure the flag stays false, so My Info and evaluation keep showing the
					// loading toast.
					if (isAdded()) Toast.makeText(getActivity(), getString(R.string.message_loading_1), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		_StarterApplication application = (_StarterApplication) getActivity().getApplication();

	}

}
