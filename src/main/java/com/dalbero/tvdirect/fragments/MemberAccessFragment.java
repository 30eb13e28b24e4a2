/*
 * Lets a guest log in or register from one screen. Each button first checks its own group of
 * inputs, then calls the web service, and both calls report to the same response listener. Login
 * and register inputs are kept in two separate InputFilterManager objects, so pressing one button
 * never reports errors from the other form. A successful answer is applied as the new initialize
 * data, and then the fragment goes back.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalbero.library.validations.InputFilterManager;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.webservice.IWebServiceConnector;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.InitializeResponse;

import java.util.HashMap;

/**
 * Log in, or register the guest as a member; then back to where the guest came from.
 */
public class MemberAccessFragment extends TVDFragment {

    private final InputFilterManager loginFilters = new InputFilterManager();
    /**
     * Holds the register email, password, first name and last name checks. Birth date is never
     * added here, so isValid never checks it and register receives its text as typed.
     */
    private final InputFilterManager registerFilters = new InputFilterManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_access, container, false);
        showBackButton();

        final EditText loginEmail = addInput(loginFilters, rootView, R.id.login_email, InputFilterManager.EMAIL);
        final EditText loginPassword = addInput(loginFilters, rootView, R.id.login_password, InputFilterManager.PASSWORD);
        final EditText email = addInput(registerFilters, rootView, R.id.register_email, InputFilterManager.EMAIL);
        final EditText password = addInput(registerFilters, rootView, R.id.register_password, InputFilterManager.PASSWORD);
        final EditText firstName = addInput(registerFilters, rootView, R.id.register_first_name, InputFilterManager.FIRST_NAME);
        final EditText lastName = addInput(registerFilters, rootView, R.id.register_last_name, InputFilterManager.LAST_NAME);
        final EditText birthDate = (EditText) rootView.findViewById(R.id.register_birth_date);

        rootView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names must line up by index with the fields, because isValid builds the
                // alert key from names[i]. Only the first failing field is reported, so a bad
                // email shows the email alert even if the password also fails.
                if (isValid(loginFilters, new EditText[] {loginEmail, loginPassword}, new String[] {"email", "password"})) {
                    Application.getInstance().getWebService().login(loginEmail.getText().toString(),
                            loginPassword.getText().toString(), memberListener);
                }
            }
        });

        rootView.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid(registerFilters, new EditText[] {email, password, firstName, lastName},
                        new String[] {"email", "password", "first_name", "last_name"})) {
                    Application.getInstance().getWebService().register(email.getText().toString(),
                            password.getText().toString(), firstName.getText().toString(),
                            lastName.getText().toString(), birthDate.getText().toString(), memberListener);
                }
            }
        });

        return rootView;
    }

    /**
     * Shared by login and register, and created with the fragment before onCreateView wires the
     * buttons to it.
     */
    private final OnWebServiceResponse memberListener = new OnWebServiceResponse() {
        @Override
        public void onResponse(WebServiceResponse response, Object data) {
            // The two known failure statuses are tested before isSuccess. Any other unsuccessful
            // status falls through every branch and shows nothing.
            if (response.getStatusId() == IWebServiceConnector.LOGIN_FAILED) {
                Application.getInstance().alert("alert_login_failed", "alert_button_ok");
            } else if (response.getStatusId() == IWebServiceConnector.ALREADY_REGISTERED) {
                Application.getInstance().alert("alert_already_registered", "alert_button_ok");
            } else if (response.isSuccess()) {
                // The data is cast to InitializeResponse, so both login and register must deliver
                // that type on success.
                Application.getInstance().applyInitialize((InitializeResponse) data);
                onBackPressed();
            }
        }
    };

    /**
     * Finds the view by id and registers it with the given manager under the validation key. It
     * returns the view so onCreateView can keep a reference for the click handlers.
     */
    private static EditText addInput(InputFilterManager filters, View rootView, int id, String validation) {
        EditText input = (EditText) rootView.findViewById(id);
        filters.addInput(input, validation);
        return input;
    }

    /** Shows the alert of the first field, in the given order, that fails its check. */
    private static boolean isValid(InputFilterManager filters, EditText[] fields, String[] names) {
        // validate checks every input the manager holds and maps each failing one to an error
        // code. The loop reports only the first failure in fields order: a too-short register
        // password gives alert_validate_password_min_length, and any code other than the two
        // length errors becomes format.
        HashMap<EditText, Integer> errors = filters.validate();
        for (int i = 0; i < fields.length; i++) {
            Integer error = errors.get(fields[i]);
            if (error != null) {
                String kind = error == InputFilterManager.VALIDATE_MIN_LENGTH_ERROR ? "min_length"
                        : error == InputFilterManager.VALIDATE_MAX_LENGTH_ERROR ? "max_length" : "format";
                Application.getInstance().alertValidation("alert_validate_" + names[i] + "_" + kind, "alert_button_ok");
                return false;
            }
        }
        return true;
    }
}
