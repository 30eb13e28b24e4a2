/*
 * Shows the user's profile read from the Application's preference and offers four buttons that
 * open edit screens in the home container. Each button replaces the container with a new fragment
 * and adds the transaction to the back stack under this class's name, so Back returns here. The
 * two address buttons open the same ChangeAddressFragment and differ only in the edit mode they
 * set on the Application before the transaction. Values are read when the view is created, and
 * because a replaced fragment's view is rebuilt on return from the back stack, edits made on those
 * screens show up when the user comes back.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;

public class PersonalInfoFragment extends TVDFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_personal_info, container, false);

        TextView firstName = (TextView) rootView.findViewById(R.id.personal_info_first_name);
        TextView lastName = (TextView) rootView.findViewById(R.id.personal_info_last_name);
        TextView ageRange = (TextView) rootView.findViewById(R.id.personal_info_age_range);
        TextView gender = (TextView) rootView.findViewById(R.id.personal_info_gender);
        TextView email = (TextView) rootView.findViewById(R.id.personal_info_email);
        TextView phoneNumber = (TextView) rootView.findViewById(R.id.personal_info_phone);
        View changeInfo = rootView.findViewById(R.id.change_personal_info);
        View editCategory = rootView.findViewById(R.id.change_personal_category);
        View editBilling = rootView.findViewById(R.id.change_billing_address);
        View editShipping = rootView.findViewById(R.id.change_shipping_address);

        firstName.setText(Application.getInstance().getPreference().getFirstName());
        lastName.setText(Application.getInstance().getPreference().getLastName());
        // Shows the preference's text forms rather than the raw 1-based numbers the edit screen
        // stores.
        ageRange.setText(Application.getInstance().getPreference().getAgeRangeText());
        gender.setText(Application.getInstance().getPreference().getGenderText());
        phoneNumber.setText(Application.getInstance().getPreference().getPhone());
        email.setText(Application.getInstance().getPreference().getEmail());

        // These handlers call the activity's support fragment manager directly rather than the
        // replaceFragment helper the payment screen uses.
        changeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getInstance().getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.home_container, new PersonalEditInfoFragment())
                        .addToBackStack(PersonalInfoFragment.this.getClass().getName())
                        .commit();
            }
        });
        editCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getInstance().getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.home_container, new PersonalCategoryEditFragment())
                        .addToBackStack(PersonalInfoFragment.this.getClass().getName())
                        .commit();
            }
        });
        editBilling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = billing address mode
                Application.getInstance().setEditAddressMode(1);
                Application.getInstance().getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.home_container, new ChangeAddressFragment())
                        .addToBackStack(PersonalInfoFragment.this.getClass().getName())
                        .commit();
            }
        });
        editShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 = shipping address mode
                Application.getInstance().setEditAddressMode(2);
                Application.getInstance().getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.home_container, new ChangeAddressFragment())
                        .addToBackStack(PersonalInfoFragment.this.getClass().getName())
                        .commit();
            }
        });

        return rootView;
    }
}
