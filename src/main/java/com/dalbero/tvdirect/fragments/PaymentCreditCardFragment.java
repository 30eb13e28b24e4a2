/*
 * Collects card details, and on the pay button asks Omise for a one-time token. The token callback
 * places the cart order through the web service, while a refusal is logged and shown as an alert.
 * The result of the order itself goes to the listener returned by orderResultListener from the
 * parent class.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;

import co.omise.Omise;

/**
 * Pays by credit card: the card becomes a token at the payment service, then OrderOmise.ashx
 * orders the cart with it.
 */
public class PaymentCreditCardFragment extends PaymentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_credit_card, container, false);
        showBackButton();

        final EditText name = (EditText) rootView.findViewById(R.id.card_name);
        final EditText number = (EditText) rootView.findViewById(R.id.card_number);
        final EditText expiryMonth = (EditText) rootView.findViewById(R.id.card_expiry_month);
        final EditText expiryYear = (EditText) rootView.findViewById(R.id.card_expiry_year);
        final EditText securityCode = (EditText) rootView.findViewById(R.id.card_security_code);

        rootView.findViewById(R.id.card_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month and year go through toNumber, while the name, number and security code are
                // passed as text. createToken answers through exactly one of its two callbacks.
                Omise.createToken(name.getText().toString(), number.getText().toString(), toNumber(expiryMonth),
                        toNumber(expiryYear), securityCode.getText().toString(), new Omise.TokenListener() {
                            @Override
                            public void onToken(String token) {
                                // The price and coupon code are read from Application when the
                                // token arrives, then sent together with the token.
                                Application.getInstance().getWebService().orderOmise(
                                        Application.getInstance().getShoppingCartConfirmPrice(),
                                        Application.getInstance().getCouponCode(), token, orderResultListener());
                            }

                            @Override
                            public void onRefused(String reason) {
                                Application.getInstance().writeLog("Card refused: " + reason);
                                Application.getInstance().alert("alert_payment_refused", "alert_button_ok");
                            }
                        });
            }
        });

        return rootView;
    }

    /**
     * Returns 0 for empty or non-numeric text instead of throwing, so "" or "ab" gives 0. A month
     * of 0 is then refused by createToken as an invalid card, since it only accepts months 1 to
     * 12.
     */
    private static int toNumber(EditText input) {
        try {
            return Integer.parseInt(input.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
