package com.dalbero.tvdirect.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.CategoryAdapter;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.ProductCategory;
import com.dalbero.tvdirect.data.UserPreference;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;

import java.util.ArrayList;
import java.util.Vector;

public class PersonalCategoryEditFragment extends TVDFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_personal_category_edit, container, false);
        ListView categoryList = (ListView) rootView.findViewById(R.id.category_list);
        View okView = rootView.findViewById(R.id.personal_category_save);

        final UserPreference preference = Application.getInstance().getPreference();
        ArrayList<ProductCategory> productCategories = Application.getInstance().getProductCategories();
        final CategoryAdapter adapter = new CategoryAdapter(getActivity(), productCategories, getImageLoader());
        // Rows start checked for the categories saved in the current preference.
        adapter.setCheckedItem(preference.getCategories());
        categoryList.setAdapter(adapter);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are collected in adapter order from the checked rows. If none are checked,
                // an empty list is still sent.
                final Vector<Integer> categories = new Vector<Integer>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.isItemChecked(i)) {
                        categories.add(((ProductCategory) adapter.getItem(i)).getId());
                    }
                }

                // A copy is edited so the stored preference stays unchanged until the server
                // accepts it. On failure only an alert is shown and the screen stays open.
                final UserPreference newPreference = new UserPreference(preference);
                newPreference.setCategories(categories);

                Application.getInstance().getWebService().updateUserPreference(newPreference, new OnWebServiceResponse() {
                    @Override
                    public void onResponse(WebServiceResponse response, Object data) {
                        if (!response.isSuccess()) {
                            Application.getInstance().alertUnhandledMessage(response.getStatusMessage());
                            return;
                        }
                        // The new preference is stored only after success. Leaving the screen
                        // waits for the user to close the dialog.
                        Application.getInstance().setPreference(newPreference);
                        Application.getInstance().alert("alert_update_profile_success", "alert_button_ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                });
                    }
                });
            }
        });

        return rootView;
    }
}
