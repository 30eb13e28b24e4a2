/*
 * Stand-in for the Omise card-payment service (not reachable here): it turns a card into a
 * one-time token for OrderOmise.ashx. It refuses every card unless a test has called
 * acceptCards(true); then it still refuses a card number or expiry that is malformed.
 */
package co.omise;

import java.util.UUID;

public class Omise {

    public interface TokenListener {
        void onToken(String token);

        void onRefused(String reason);
    }

    private static boolean accepting = false;

    /** Only tests call this. */
    public static void acceptCards(boolean accept) {
        accepting = accept;
    }

    public static void createToken(String name, String number, int expirationMonth, int expirationYear,
                                   String securityCode, TokenListener listener) {
        if (!accepting) {
            listener.onRefused("payment_refused");
        } else if (!number.matches("[0-9]{12,19}") || expirationMonth < 1 || expirationMonth > 12
                || !securityCode.matches("[0-9]{3,4}") || name.trim().isEmpty()) {
            listener.onRefused("invalid_card");
        } else {
            listener.onToken("tokn_" + number.substring(number.length() - 4) + "_" + UUID.randomUUID().toString().substring(0, 8));
        }
    }
}
