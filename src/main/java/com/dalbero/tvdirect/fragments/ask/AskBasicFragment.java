/*
 * First step of the preference questionnaire: tapping the man or woman image reveals that gender's
 * layout and age list, tapping an age row selects it, and that gender's OK button stores the
 * gender and age range in the shared preference. It then replaces this fragment with
 * AskBasic2Fragment in home_container. Without a selected age for that gender, OK does nothing.
 * Image sizes and the age lists are set up once, when the view is created.
 */
package com.dalbero.tvdirect.fragments.ask;

import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbero.library.BaseFragment;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;

import java.util.Arrays;
import java.util.Vector;

public class AskBasicFragment extends BaseFragment {

	private int currentGender = 0; // 1 - male, 2 - female

	private View maleOKButton;
	private View femaleOKButton;
	private ViewGroup femaleLayout;
	private ViewGroup maleLayout;
	private ViewGroup maleAgeList;
	private ViewGroup femaleAgeList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ask_basic,
				container, false);

		// reducing image size
		// 686:274,
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// calculating default size (full screen)

		// setting gender image size
		int womanWidth = (int) (size.x * 0.9f);
		// Both images scale by one factor taken from the woman image; on a 1080-pixel-wide screen
		// womanWidth is 972, the factor is about 1.417, giving a 972x388 woman image and a 453x575
		// man image.
		float koefficitent = womanWidth / 686f;
		int womanHeight = (int) (274 * koefficitent);

		// 320:406
		int manImageW = (int) (320 * koefficitent);
		int manImageH = (int) (406 * koefficitent);

		// setting views on size
		final View man = rootView.findViewById(R.id.gender_man);
		final View woman = rootView.findViewById(R.id.gender_woman);

		final View manRoot = rootView.findViewById(R.id.man_root);
		final View womanRoot = rootView.findViewById(R.id.woman_root);

		femaleOKButton = rootView.findViewById(R.id.ask_female_ok);
		maleOKButton = rootView.findViewById(R.id.ask_male_ok);

		View.OnClickListener onOKClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// One listener serves both OK buttons, and any view other than maleOKButton is
				// handled as the female one; returning while the matching selection is still -1
				// leaves the preference unchanged and keeps this screen.
				if (v == maleOKButton) {

					if (maleSelect != -1) {
						Application.getInstance().getPreference().setGender(1);
						Application.getInstance().getPreference()
								.setAgeRange(maleSelect + 1);
					} else
						return;

				} else {
					if (femaleSelect != -1) {
						Application.getInstance().getPreference().setGender(2);
						Application.getInstance().getPreference()
								.setAgeRange(femaleSelect + 1);
					} else
						return;
				}

				replaceFragment(new AskBasic2Fragment(),
						R.id.home_container, false);

			}
		};

		femaleOKButton.setOnClickListener(onOKClickListener);
		maleOKButton.setOnClickListener(onOKClickListener);

		femaleLayout = (ViewGroup) rootView
				.findViewById(R.id.ask_female_inner_layout);
		maleLayout = (ViewGroup) rootView.findViewById(R.id.ask_male_inner_layout);

		maleAgeList = (ViewGroup) rootView.findViewById(R.id.ask_age_select_male_panel);
		femaleAgeList = (ViewGroup) rootView.findViewById(R.id.ask_age_select_female_panel);

		setupAgeListView(size, maleAgeList);
		setupAgeListView(size, femaleAgeList);

		// The inflated view is not yet attached, so setting the layout params directly takes
		// effect at its first layout.
		man.getLayoutParams().width = manImageW;
		man.getLayoutParams().height = manImageH;
		woman.getLayoutParams().width = womanWidth;
		woman.getLayoutParams().height = womanHeight;

		OnClickListener onGenderImageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ViewGroup layout;
				View ageList;
				// A tap only reveals the tapped gender's panels; the other gender's panels keep
				// their visibility, so tapping both images shows both.
				if (view == woman) {
					AskBasicFragment.this.currentGender = 2;
					layout = femaleLayout;
					ageList = femaleAgeList;
				} else {
					AskBasicFragment.this.currentGender = 1;
					layout = maleLayout;
					ageList = maleAgeList;
				}

				layout.setVisibility(View.VISIBLE);
				ageList.setVisibility(View.VISIBLE);

			}
		};

		man.setOnClickListener(onGenderImageClickListener);
		woman.setOnClickListener(onGenderImageClickListener);

		return rootView;
	}

	/**
	 * Adds one centered TextView per entry of the application's age range list, each tagged with
	 * its index; the listener compares the panel with maleAgeList to decide which selection to
	 * write, so that field must be assigned before this is called.
	 */
	private void setupAgeListView(Point size, ViewGroup view) {
		Vector<String> agesList = new Vector<String>(Arrays.asList(Application.getInstance()
				.getAgeRangeList()));
		int wPadding = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics()));
		int hPadding = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics()));
		OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing every row first leaves at most one highlighted row per panel; the
				// tapped row's tag becomes that gender's selection.
				for (int i = 0; i < view.getChildCount(); i++)
					view.getChildAt(i).setBackgroundColor(0x00000000);

				if (view == maleAgeList) {
					maleSelect = (Integer) v.getTag();
				} else {
					femaleSelect = (Integer) v.getTag();
				}

				v.setBackgroundColor(0xDDEEEEEE);

			}
		};
		for (int i = 0; i < agesList.size(); i++) {
			TextView tv = new TextView(getActivity());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(p);
			tv.setText(agesList.get(i));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			tv.setTag(i);
			tv.setPadding(wPadding, hPadding, wPadding, hPadding);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setOnClickListener(onClickListener);
			view.addView(tv);

		}
	}

	/**
	 * Selected row index per gender, -1 until a row is tapped; OK stores it plus one, so row 0
	 * becomes age range 1.
	 */
	int maleSelect = -1;
	int femaleSelect = -1;

}
