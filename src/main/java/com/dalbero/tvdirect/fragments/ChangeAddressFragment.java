/*
 * Edits either the billing or the shipping address, chosen by the application's edit-address mode,
 * and sends the result to the web service. The form is prefilled from the stored address.
 * Province, district and sub-district are cascading spinners: choosing a province loads its
 * districts, and choosing a district loads its sub-districts and their post codes. Each loaded
 * list is stored on the Application, and the spinner listeners index into those same lists by
 * position, so each list and its adapter must stay in step. In shipping mode a checkbox can reuse
 * the billing address instead of the form. Apply checks that all three levels are chosen before
 * saving and closing the screen.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.AddressData;
import com.dalbero.tvdirect.data.CustomerAddress;
import com.dalbero.tvdirect.data.SubDistrictData;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;

import java.util.Vector;

public class ChangeAddressFragment extends TVDFragment {

    /**
     * Shown only in shipping mode; when checked, the billing address is used as the shipping
     * address and the edit panel is hidden.
     */
    private CheckBox useBillingAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_address, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.input_address_title);
        useBillingAddress = (CheckBox) rootView.findViewById(R.id.input_address_same_address);

        // Stays null when no stored address exists; refreshData then blanks the text fields and
        // skips every prefill selection.
        CustomerAddress address = null;

        // mode 1 edits the billing address, anything else the shipping address
        if (Application.getInstance().getEditAddressMode() == 1) {
            address = Application.getInstance().getBillingAddress();
            title.setText("ที่อยู่ผู้ซื้อ");
            useBillingAddress.setVisibility(View.GONE);
        } else {
            title.setText("ที่อยู่ในการจัดส่งสินค้า");
            address = Application.getInstance().getShippingAddress();

            // Registered before setChecked below so that pre-checking the box also hides the edit
            // panel.
            useBillingAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    View panel = rootView.findViewById(R.id.edit_address_panel);
                    if (isChecked) {
                        panel.setVisibility(View.GONE);
                    } else {
                        panel.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Pre-checks the box when there is no shipping address yet, or when
            // CustomerAddress.equals finds it equal to the billing address.
            if (null == address || address.equals(Application.getInstance().getBillingAddress())) {
                useBillingAddress.setChecked(true);
            }
        }

        refreshData(rootView, address);

        return rootView;
    }

    /**
     * Fills the text fields, wires the three cascading spinners and the apply button; the spinner
     * prefills and the save both depend on the Application's lists matching the adapters built
     * here.
     */
    private void refreshData(final View rootView, final CustomerAddress address) {

        final TextView building = (TextView) rootView.findViewById(R.id.input_address_building);
        final TextView homeNumber = (TextView) rootView.findViewById(R.id.input_address_home_number);
        final TextView moo = (TextView) rootView.findViewById(R.id.input_address_moo);
        final TextView soi = (TextView) rootView.findViewById(R.id.input_address_soi);
        final TextView road = (TextView) rootView.findViewById(R.id.input_address_road);
        // With no stored address every text field is cleared instead of prefilled.
        if (null != address) {
            building.setText(address.getBuilding());
            homeNumber.setText(address.getNumber());
            moo.setText(address.getMoo());
            soi.setText(address.getSoi());
            road.setText(address.getRoad());
        } else {
            building.setText("");
            homeNumber.setText("");
            moo.setText("");
            soi.setText("");
            road.setText("");
        }

        // Backed by the application's province list, so a spinner position indexes that same list
        // in the listener below.
        ArrayAdapter<AddressData> provinceAdapter = new ArrayAdapter<AddressData>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, Application.getInstance().getProvinces());

        final Spinner provinceSpinner = (Spinner) rootView.findViewById(R.id.input_address_province);
        final Spinner districtSpinner = (Spinner) rootView.findViewById(R.id.input_address_district);
        final Spinner subDistrictSpinner = (Spinner) rootView.findViewById(R.id.input_sub_district);
        final TextView postCode = (TextView) rootView.findViewById(R.id.input_address_postcode);

        provinceSpinner.setAdapter(provinceAdapter);

        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Application.getInstance().writeLog("Province selected: " + position);

                AddressData data = Application.getInstance().getProvinces().get(position);

                // An id of -1 marks the placeholder entry: districts and sub-districts are reset
                // to empty lists with fresh adapters and the post code is cleared, with no
                // request.
                if (data.getId() == -1) {

                    Application.getInstance().setDistricts(new Vector<AddressData>());
                    final ArrayAdapter<AddressData> districtAdapter = new ArrayAdapter<AddressData>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, Application.getInstance().getDistricts());
                    districtSpinner.setAdapter(districtAdapter);
                    districtSpinner.setSelection(0);

                    Application.getInstance().setSubDistrict(new Vector<AddressData>());
                    final ArrayAdapter<AddressData> subDistrictAdapter = new ArrayAdapter<AddressData>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, Application.getInstance().getSubDistrict());
                    subDistrictSpinner.setAdapter(subDistrictAdapter);
                    subDistrictSpinner.setSelection(0);

                    postCode.setText("");

                } else {

                    // Otherwise districts for this province are fetched; the response replaces the
                    // shared district list, installs a new adapter and its selection listener,
                    // then reselects the saved district if an address is being edited.
                    Application.getInstance().getWebService()
                            .loadDistrict(data.getId(), new OnWebServiceResponse() {

                                @Override
                                public void onResponse(WebServiceResponse response, Object data) {
                                    Application.getInstance().writeLog("District loaded");

                                    // The response data is cast to a vector of AddressData; that
                                    // one list backs both the adapter and the position lookups in
                                    // the district listener.
                                    Application.getInstance().setDistricts((Vector<AddressData>) data);
                                    ArrayAdapter<AddressData> districtAdapter = new ArrayAdapter<AddressData>(
                                            getActivity(), android.R.layout.simple_spinner_dropdown_item, Application
                                                    .getInstance().getDistricts());
                                    districtSpinner.setAdapter(districtAdapter);
                                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            Application.getInstance().writeLog("District selected: " + position);

                                            AddressData data = Application.getInstance().getDistricts().get(position);

                                            // As for provinces, the -1 placeholder empties the
                                            // sub-district list and clears the post code without a
                                            // request.
                                            if (data.getId() == -1) {
                                                Application.getInstance().setSubDistrict(new Vector<AddressData>());
                                                final ArrayAdapter<AddressData> subDistrictAdapter = new ArrayAdapter<AddressData>(
                                                        getActivity(), android.R.layout.simple_spinner_dropdown_item,
                                                        Application.getInstance().getSubDistrict());
                                                subDistrictSpinner.setAdapter(subDistrictAdapter);
                                                subDistrictSpinner.setSelection(0);

                                                postCode.setText("");

                                            } else {

                                                // A real district fetches its sub-districts; the
                                                // response replaces the shared list and adapter and
                                                // installs the listener that fills the post code.
                                                Application
                                                        .getInstance()
                                                        .getWebService()
                                                        .loadSubDistrict(data.getId(), new OnWebServiceResponse() {

                                                            @Override
                                                            public void onResponse(WebServiceResponse response,
                                                                                   Object data) {

                                                                Application.getInstance().writeLog(
                                                                        "SubDistrict loaded: ");

                                                                Application.getInstance().setSubDistrict(
                                                                        (Vector<AddressData>) data);
                                                                ArrayAdapter<AddressData> subDistrictAdapter = new ArrayAdapter<AddressData>(
                                                                        getActivity(),
                                                                        android.R.layout.simple_spinner_dropdown_item,
                                                                        Application.getInstance().getSubDistrict());
                                                                subDistrictSpinner.setAdapter(subDistrictAdapter);
                                                                subDistrictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                                    @Override
                                                                    public void onItemSelected(AdapterView<?> parent,
                                                                                               View view, int position, long id) {
                                                                        Application.getInstance().writeLog(
                                                                                "SubDistrict selected: " + position);

                                                                        // Every entry of the sub-district list must be a
                                                                        // SubDistrictData for this cast to succeed.
                                                                        SubDistrictData data = (SubDistrictData) Application
                                                                                .getInstance().getSubDistrict()
                                                                                .elementAt(position);

                                                                        // Picking the -1 entry leaves whatever post code was
                                                                        // shown before.
                                                                        if (data.getId() != -1) {
                                                                            postCode.setText(data.getPostCode() + "");
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onNothingSelected(AdapterView<?> parent) {
                                                                    }
                                                                });

                                                                // Reselects the saved sub-district every time this
                                                                // list loads, including after the user changes
                                                                // district, using the position Application reports
                                                                // for the saved id.
                                                                if (null != address) {
                                                                    subDistrictSpinner
                                                                            .setSelection(Application.getInstance()
                                                                                    .getSubDistrictPosition(
                                                                                            address.getSubDistrict()));
                                                                }
                                                            }
                                                        });
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });

                                    // Likewise reselects the saved district on every district
                                    // load, which fires the district listener and so starts the
                                    // sub-district load.
                                    if (null != address) {
                                        districtSpinner.setSelection(Application.getInstance().getDistrictPosition(
                                                address.getDistrict()));
                                    }

                                }
                            });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Selecting the saved province fires the province listener, which starts the district and
        // then the sub-district loads that prefill the other spinners.
        if (null != address) {
            Application.getInstance().writeLog("provinceID: " + address.getProvince());

            Application.getInstance().writeLog(
                    "Index: " + Application.getInstance().getProvincePosition(address.getProvince()));

            provinceSpinner.setSelection(Application.getInstance().getProvincePosition(address.getProvince()));
        }

        View button = rootView.findViewById(R.id.input_address_apply);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ids stay -1 unless read: the district is read only for a real province while the
                // checkbox is off, and the sub-district only for a real district, so one -1 leaves
                // every later id at -1.
                int provinceId = -1;
                int districtId = -1;
                int subdistrictId = -1;

                provinceId = ((AddressData) provinceSpinner.getSelectedItem()).getId();

                if (provinceId != -1 && !useBillingAddress.isChecked()) {
                    districtId = ((AddressData) districtSpinner.getSelectedItem()).getId();
                }

                if (districtId != -1) {
                    subdistrictId = ((AddressData) subDistrictSpinner.getSelectedItem()).getId();
                }

                // Example: province 10 with district -1 leaves subdistrictId at -1, so the
                // incomplete alert shows; with the checkbox on, this check is skipped.
                if (!useBillingAddress.isChecked() && (provinceId == -1 || districtId == -1 || subdistrictId == -1)) {
                    Application.getInstance().alert("alert_address_incomplete", "alert_button_ok");
                } else {

                    CustomerAddress newAddress = null;

                    // Reuses the stored billing address object as is; the form fields are ignored.
                    if (useBillingAddress.isChecked()) {
                        newAddress = Application.getInstance().getBillingAddress();
                    } else {
                        newAddress = new CustomerAddress();
                        newAddress.setSoi(soi.getText().toString());
                        newAddress.setRoad(road.getText().toString());
                        newAddress.setSoi(soi.getText().toString());
                        newAddress.setMoo(moo.getText().toString());
                        newAddress.setProvince(((AddressData) provinceSpinner.getSelectedItem()).getId());
                        newAddress.setDistrict(((AddressData) districtSpinner.getSelectedItem()).getId());
                        newAddress.setSubDistrict(((AddressData) subDistrictSpinner.getSelectedItem()).getId());
                        newAddress.setBuilding(building.getText().toString());
                        newAddress.setNumber(homeNumber.getText().toString());
                    }

                    // Happens when the checkbox is on but no billing address is stored; the screen
                    // closes without a request.
                    if (null == newAddress) {
                        onBackPressed();
                    } else {
                        final CustomerAddress address = newAddress;

                        // The edit mode tells the server which address to update; the
                        // application's copy is replaced only after the response arrives, and then
                        // the screen closes.
                        Application.getInstance()
                                .getWebService()
                                .updateCustomerAddress(Application.getInstance().getEditAddressMode(), newAddress,
                                        new OnWebServiceResponse() {

                                            @Override
                                            public void onResponse(WebServiceResponse response, Object data) {
                                                // The mode is read again when the response arrives,
                                                // so it must not change while the request runs.
                                                if (Application.getInstance().getEditAddressMode() == 1) {
                                                    Application.getInstance().setBillingAddress(address);
                                                } else {
                                                    Application.getInstance().setShippingAddress(address);
                                                }
                                                onBackPressed();

                                            }
                                        });
                    }
                }
            }
        });
    }

}
