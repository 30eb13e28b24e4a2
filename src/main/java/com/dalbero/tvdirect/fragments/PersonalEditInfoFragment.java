/*
 * Edits the user's profile. The fields and spinners are filled from the stored preference. On
 * save, email, first name and last name are validated in that order, stopping at the first failure
 * with a matching alert. When all three pass, a new preference carrying the edited values is sent
 * to the web service. Only after a successful reply is it stored on the Application, and the
 * screen closes via onBackPressed once the success alert is dismissed. Age range and gender are
 * stored 1-based while spinner positions are 0-based, so each direction converts by one.
 */
package com.dalbero.tvdirect.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalbero.library.validations.InputFilterManager;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.UserPreference;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;

public class PersonalEditInfoFragment extends TVDFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_personal_info_edit, container, false);

        final EditText firstName = (EditText) rootView.findViewById(R.id.edit_first_name);
        final EditText lastName = (EditText) rootView.findViewById(R.id.edit_last_name);
        final Spinner ageRange = (Spinner) rootView.findViewById(R.id.edit_age_range);
        final Spinner gender = (Spinner) rootView.findViewById(R.id.edit_gender);
        final EditText email = (EditText) rootView.findViewById(R.id.edit_email);
        final EditText phone = (EditText) rootView.findViewById(R.id.edit_phone);
        View save = rootView.findViewById(R.id.edit_save);

        // Read once to fill the form; the save handler builds its new preference from the
        // Application's current preference rather than from this reference.
        final UserPreference preference = Application.getInstance().getPreference();
        // Position 0 of this list is saved as gender 1 and position 1 as gender 2.
        final String[] genderList = new String[] {"ผู้ชาย", "ผู้หญิง"};

        firstName.setText(preference.getFirstName());
        lastName.setText(preference.getLastName());
        email.setText(preference.getEmail());
        phone.setText(preference.getPhone());

        ArrayAdapter<String> ageAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Application.getInstance().getAgeRangeList());
        ageRange.setAdapter(ageAdapter);
        // The stored age range is 1-based: value 3 selects the third entry, at position 2.
        ageRange.setSelection(preference.getAgeRange() - 1);

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, genderList);
        gender.setAdapter(genderAdapter);
        gender.setSelection(preference.getGender() - 1);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailText = email.getText().toString();
                String firstNameText = firstName.getText().toString();
                String lastNameText = lastName.getText().toString();
                String phoneText = phone.getText().toString();

                int validateResult;
                // Only the three error codes are checked, so any other return value counts as
                // valid and moves on to the next field.
                validateResult = InputFilterManager.validateEmail(emailText);
                if (validateResult == InputFilterManager.VALIDATE_MIN_LENGTH_ERROR) {
                    Application.getInstance().alertValidation("alert_validate_email_min_length", "alert_button_ok");
                } else if (validateResult == InputFilterManager.VALIDATE_MAX_LENGTH_ERROR) {
                    Application.getInstance().alertValidation("alert_validate_email_max_length", "alert_button_ok");
                } else if (validateResult == InputFilterManager.VALIDATE_FORMAT_ERROR) {
                    Application.getInstance().alertValidation("alert_validate_email_format", "alert_button_ok");
                } else {
                    //OK
                    validateResult = InputFilterManager.validateFirstName(firstNameText);
                    if (validateResult == InputFilterManager.VALIDATE_MIN_LENGTH_ERROR) {
                        //First Name too short
                        Application.getInstance().alertValidation("alert_validate_first_name_min_length", "alert_button_ok");
                    } else if (validateResult == InputFilterManager.VALIDATE_MAX_LENGTH_ERROR) {
                        //First Name too long
                        Application.getInstance().alertValidation("alert_validate_first_name_max_length", "alert_button_ok");
                    } else if (validateResult == InputFilterManager.VALIDATE_FORMAT_ERROR) {
                        //First Name invalid format
                        Application.getInstance().alertValidation("alert_validate_first_name_format", "alert_button_ok");
                    } else {
                        //OK
                        validateResult = InputFilterManager.validateLastName(lastNameText);
                        if (validateResult == InputFilterManager.VALIDATE_MIN_LENGTH_ERROR) {
                            //Last Name too short
                            Application.getInstance().alertValidation("alert_validate_last_name_min_length", "alert_button_ok");
                        } else if (validateResult == InputFilterManager.VALIDATE_MAX_LENGTH_ERROR) {
                            //Last Name too long
                            Application.getInstance().alertValidation("alert_validate_last_name_max_length", "alert_button_ok");
                        } else if (validateResult == InputFilterManager.VALIDATE_FORMAT_ERROR) {
                            //Last Name invalid format
                            Application.getInstance().alertValidation("alert_validate_last_name_format", "alert_button_ok");
                        } else {
                            //all information is valid
                            final UserPreference preference = new UserPreference(Application.getInstance().getPreference());
                            preference.setFirstName(firstNameText);
                            preference.setLastName(lastNameText);
                            // Converts positions back to stored values: the third spinner entry,
                            // at position 2, is saved as 3.
                            preference.setAgeRange(ageRange.getSelectedItemPosition() + 1);
                            preference.setGender(gender.getSelectedItemPosition() + 1);
                            preference.setEmail(emailText);
                            preference.setPhone(phoneText);

                            Application.getInstance().getWebService().updateUserPreference(preference, new OnWebServiceResponse() {
                                @Override
                                public void onResponse(WebServiceResponse response, Object data) {
                                    // On failure the server's status message is shown and the new
                                    // values are dropped, leaving the form open with what the user
                                    // typed.
                                    if (!response.isSuccess()) {
                                        Application.getInstance().alertUnhandledMessage(response.getStatusMessage());
                                        return;
                                    }
                                    // Stored only after a successful reply, so the Application
                                    // never holds values the server rejected.
                                    Application.getInstance().setPreference(preference);
                                    Application.getInstance().alert("alert_update_profile_success", "alert_button_ok",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The edit screen closes only after the success
                                                    // alert is dismissed.
                                                    onBackPressed();
                                                }
                                            });
                                }
                            });
                        }
                    }
                }
            }
        });

        return rootView;
    }
}
