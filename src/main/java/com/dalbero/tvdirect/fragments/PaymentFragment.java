/*
 * Lets the user pick a payment method and place the order. Cash on delivery sends the confirmed
 * cart price and coupon code straight to the web service, while credit card swaps in the card
 * fragment on the home container. The response listener maps the service status to an alert.
 * Success clears the cart count and returns home, and out of stock lists the affected products,
 * then reloads the cart and shows it. Any other status shows the not-match alert and returns home.
 * The listener method is protected and builds a new listener on each call.
 */
package com.dalbero.tvdirect.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.OrderResult;
import com.dalbero.tvdirect.webservice.IWebServiceConnector;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.OrderResponse;

public class PaymentFragment extends TVDFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_payment, container, false);

        final RadioGroup paymentRadio = (RadioGroup) rootView.findViewById(R.id.payment_radio);
        View paymentOK = rootView.findViewById(R.id.payment_ok);

        paymentOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no radio button is checked this id is -1, which matches neither branch, so
                // the click does nothing.
                int choiceId = paymentRadio.getCheckedRadioButtonId();
                // The order uses the confirmed price and coupon code held on the Application
                // singleton, so both must be set earlier in checkout.
                if (choiceId == R.id.payment_choice_cod) {
                    //Cash On Delivery
                    Application.getInstance().getWebService().orderCOD(
                            Application.getInstance().getShoppingCartConfirmPrice(),
                            Application.getInstance().getCouponCode(),
                            orderResultListener());
                } else if (choiceId == R.id.payment_choice_credit_card) {
                    //Credit Card
                    replaceFragment(new PaymentCreditCardFragment(), R.id.home_container, true);
                }
            }
        });

        return rootView;
    }

    /** Handles the answer of OrderCOD.ashx and OrderOmise.ashx. */
    protected OnWebServiceResponse orderResultListener() {
        return new OnWebServiceResponse() {
            @Override
            public void onResponse(WebServiceResponse response, Object data) {
                // The cast runs before the status check, so data must be an OrderResponse or null
                // for every status; only the out-of-stock branch reads it.
                OrderResponse orderResponse = (OrderResponse) data;
                if (response.getStatusId() == IWebServiceConnector.SUCCESS) {
                    //Success
                    Application.getInstance().alert("alert_order_success", "alert_button_ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cart count is reset only after the user dismisses the
                                    // success alert, just before going home.
                                    Application.getInstance().setShoppingCartCount(0);
                                    Application.getInstance().loadHomeFragment(PaymentFragment.this);
                                }
                            });
                } else if (response.getStatusId() == IWebServiceConnector.OUT_OF_STOCK) {
                    //Not enough stock, list the affected products
                    StringBuilder message = new StringBuilder();
                    message.append("สินค้าไม่พอคะ");
                    // Numbering starts at 1, so two results add the lines "1. name" and "2. name"
                    // after the heading.
                    for (int i = 0; i < orderResponse.getOrderResults().size(); i++) {
                        OrderResult result = orderResponse.getOrderResults().get(i);
                        message.append("\n" + (i + 1) + ". " +
                                result.getProductName());
                    }
                    // Unlike the other branches, this passes a header, a message built at run time
                    // and a button text as ready strings to the activity's alert, fetching only
                    // the header through getText.
                    Application.getInstance().getActivity().alert(
                            Application.getInstance().getText("alert_header"),
                            message.toString(),
                            "ตกลง",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cart fragment is shown only after loadShoppingCart calls
                                    // back, whatever its status; the response and data of that
                                    // call are not read.
                                    Application.getInstance().getWebService().loadShoppingCart(
                                            new OnWebServiceResponse() {
                                                @Override
                                                public void onResponse(WebServiceResponse response, Object data) {
                                                    replaceFragment(new ShoppingCartFragment(), R.id.home_container, false);
                                                }
                                            });
                                }
                            }
                    );
                } else if (response.getStatusId() == IWebServiceConnector.PAYMENT_NO_PRODUCT_IN_CART) {
                    //Order No Match
                    Application.getInstance().alert("alert_order_not_match", "alert_button_ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Application.getInstance().loadHomeFragment(PaymentFragment.this);
                                }
                            });
                } else {
                    Application.getInstance().alert("alert_order_not_match", "alert_button_ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog , int which) {
                                    Application.getInstance().loadHomeFragment(PaymentFragment.this);
                                }
                            });
                }
            }
        };
    }
}
