/*
 * Checkout tests run through AppTestCase against the server on this machine. They cover the cart's
 * amounts and sums, coupons and removal, the chain of screens that confirm leads to, and the
 * address form. They also cover orders paid by cash on delivery or by card, including the server's
 * refusals for short stock and for a changed cart.
 */
package com.dalbero.tvdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalbero.tvdirect.fragments.ChangeAddressFragment;
import com.dalbero.tvdirect.fragments.HomeFragment;
import com.dalbero.tvdirect.fragments.PaymentCreditCardFragment;
import com.dalbero.tvdirect.fragments.ShoppingCartConfirmFragment;
import com.dalbero.tvdirect.fragments.ShoppingCartFragment;

import org.junit.After;
import org.junit.Test;

import co.omise.Omise;

public class CheckoutTest extends AppTestCase {

    @After
    public void refuseCards() {
        // Card acceptance is switched off after each test, so a test that turned it on does not
        // carry over into the next.
        Omise.acceptCards(false);
    }

    private ViewGroup cartItem(int index) {
        // Cart rows are the children of shopping_cart_container, in order.
        return (ViewGroup) ((ViewGroup) view(R.id.shopping_cart_container)).getChildAt(index);
    }

    @Test
    public void cartChangesAmountsAndSumsUp() {
        launchHome();
        addToCart(101);
        addToCart(202);
        openCart();
        assertEquals("สินค้าในรถเข็น 2 ชิ้น", text(R.id.product_count_title));
        // Product 101 starts with price 2,490.00 and amount 1.
        assertTrue(texts(cartItem(0)).containsAll(java.util.Arrays.asList("หม้อทอดไร้น้ำมัน", "2,490.00", "1")));

        click(cartItem(0).findViewById(R.id.plus_button));
        // Amount 2 of product 101 makes its row 4,980.00. A sum of 6,970.00 leaves 1,990.00 for
        // product 202, and 200.00 off gives 6,770.00, with three items on the counter.
        waitFor(() -> text(R.id.cart_summary_price).equals("6,970.00"));
        assertEquals("4,980.00", ((android.widget.TextView) cartItem(0).findViewById(R.id.cart_item_total_price)).getText().toString());
        assertEquals("200.00", text(R.id.cart_summary_discount));
        assertEquals("6,770.00", text(R.id.cart_summary_total_price));
        assertEquals("3", text(R.id.cart_count));

        // Product 202 is raised to 2 and then to 3, waiting for the stored amount after each tap
        // so the next tap starts from it.
        for (int amount = 2; amount <= 3; amount++) {
            click(cartItem(1).findViewById(R.id.plus_button));
            int expected = amount;
            waitFor(() -> Application.getInstance().getShoppingCarts().get(1).getAmount() == expected);
        }
        // A fourth tap is turned down with an alert, and the amount stays at 3.
        click(cartItem(1).findViewById(R.id.plus_button));
        assertEquals("สินค้าไม่พอค่ะ", alertMessage());
        assertEquals(3, Application.getInstance().getShoppingCarts().get(1).getAmount());
    }

    @Test
    public void couponRemovalAndTheCartsButtons() {
        launchHome();
        addToCart(101);
        addToCart(201);
        openCart();
        EditText coupon = (EditText) view(R.id.coupon_input);
        coupon.setText("WRONG");
        // Pressing done on the keyboard submits the coupon.
        coupon.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> text(R.id.cart_summary_coupon).equals("ไม่พบคูปอง"));
        coupon.setText("TVD100");
        coupon.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> text(R.id.cart_summary_coupon).equals("คูปองลดราคา 100 บาท"));
        // An accepted code is kept in Application.
        assertEquals("TVD100", Application.getInstance().getCouponCode());

        click(R.id.payment_confirm);
        screen(ShoppingCartConfirmFragment.class);
        // Going back from the confirm screen lands on the cart again.
        click(R.id.back_button);
        screen(ShoppingCartFragment.class);

        // Removing asks first; the positive answer removes the row.
        click(cartItem(0).findViewById(R.id.cart_item_remove));
        assertEquals(string("alert_shopping_cart_remove"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        // The container's child count drops to 3 once the row is gone.
        waitFor(() -> ((ViewGroup) view(R.id.shopping_cart_container)).getChildCount() == 3);
        assertEquals("1,590.00", text(R.id.cart_summary_total_price));
        // Removing the last product returns to home, where the cart counter is hidden.
        click(cartItem(0).findViewById(R.id.cart_item_remove));
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        screen(HomeFragment.class);
        assertEquals(View.GONE, view(R.id.cart_count).getVisibility());
    }

    @Test
    public void confirmSendsTheBuyerToWhatIsMissingThenToPayment() {
        // Buys product 402, passing through registration, phone and address before payment.
        toPayment(402);
        // The preference status ends at 3 after registration, phone and address.
        assertEquals(3, Application.getInstance().getPreference().getStatus());
        assertEquals("0812345678", Application.getInstance().getPreference().getPhone());
        // format yields only number, moo and road, so the stored address carries no display names
        // and no post code.
        assertEquals("99 หมู่ 4 ถนน สีลม", Application.getInstance().getBillingAddress().format());
        // The sub-district is stored as its id, 100202, not as the spinner position 2.
        assertEquals(100202, Application.getInstance().getBillingAddress().getSubDistrict());
    }

    @Test
    public void addressNeedsEveryListAndShippingCanBeTheBillingAddress() {
        launchHome();
        register("malee@example.com", "pass1234");
        // With mode 1 set before the form opens, the same-address box is hidden.
        Application.getInstance().setEditAddressMode(1);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, new ChangeAddressFragment()).addToBackStack(null).commit();
        screen(ChangeAddressFragment.class);
        assertEquals(View.GONE, view(R.id.input_address_same_address).getVisibility());
        select(R.id.input_address_province, 1);
        select(R.id.input_address_district, 1);
        // Only province and district are chosen, so the form refuses and no billing address is
        // stored.
        click(R.id.input_address_apply);
        assertEquals(string("alert_address_incomplete"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertNull(Application.getInstance().getBillingAddress());

        fillAddress();
        click(R.id.input_address_apply);
        waitFor(() -> Application.getInstance().getBillingAddress() != null);

        Application.getInstance().setEditAddressMode(2);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, new ChangeAddressFragment()).addToBackStack(null).commit();
        screen(ChangeAddressFragment.class);
        // In mode 2 the box starts checked and the form is hidden, so apply alone stores the
        // shipping address.
        assertTrue(((android.widget.CheckBox) view(R.id.input_address_same_address)).isChecked());
        assertEquals(View.GONE, view(R.id.edit_address_panel).getVisibility());
        click(R.id.input_address_apply);
        waitFor(() -> Application.getInstance().getShippingAddress() != null);
        // Equality here is CustomerAddress.equals, which compares the request parameter strings.
        assertEquals(Application.getInstance().getBillingAddress(), Application.getInstance().getShippingAddress());
    }

    /**
     * Chooses the payment kind in the radio group, then presses ok.
     */
    private void pay(int choice) {
        ((RadioGroup) view(R.id.payment_radio)).check(choice);
        click(R.id.payment_ok);
    }

    @Test
    public void cashOnDeliveryOrdersTheCart() {
        // Product 101 is added twice; after the order, the counter is hidden and the cart is
        // empty.
        toPayment(101, 101);
        pay(R.id.payment_choice_cod);
        assertEquals(string("alert_order_success"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        screen(HomeFragment.class);
        assertEquals(View.GONE, view(R.id.cart_count).getVisibility());
        openCart();
        assertEquals(0, Application.getInstance().getShoppingCarts().size());
    }

    @Test
    public void orderWithTooLittleStockListsTheProductsShort() {
        // The order is refused with an alert that lists the short product, and the cart comes back
        // with its amount of 3 unchanged.
        toPayment(501, 501, 501);
        pay(R.id.payment_choice_cod);
        assertEquals("สินค้าไม่พอคะ\n1. ลู่วิ่งไฟฟ้า", alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        screen(ShoppingCartFragment.class);
        assertEquals(3, Application.getInstance().getShoppingCarts().get(0).getAmount());
    }

    @Test
    public void orderWhosePriceChangedIsRefused() {
        toPayment(402);
        // the cart changes elsewhere after the price was confirmed
        boolean[] changed = new boolean[1];
        // Sets product 402 to amount 2 on the server directly, after the payment screen was
        // reached with amount 1. The one-element array lets the callback set a flag, since a
        // lambda can only capture effectively final locals.
        Application.getInstance().getWebService().updateShoppingCart(402, 2, (response, data) -> changed[0] = true);
        waitFor(() -> changed[0]);
        pay(R.id.payment_choice_cod);
        assertEquals(string("alert_order_not_match"), alertMessage());
    }

    @Test
    public void creditCardIsRefusedByDefaultAndOrdersWhenAccepted() {
        toPayment(402);
        // While acceptance is off the card is refused, and the cart stays.
        pay(R.id.payment_choice_credit_card);
        screen(PaymentCreditCardFragment.class);
        fill(R.id.card_name, "SOMCHAI JAIDEE");
        fill(R.id.card_number, "4242424242424242");
        fill(R.id.card_expiry_month, "12");
        fill(R.id.card_expiry_year, "2030");
        fill(R.id.card_security_code, "123");
        click(R.id.card_pay);
        assertEquals(string("alert_payment_refused"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Application.getInstance().getShoppingCarts().isEmpty());

        // With acceptance on, the same filled form now pays and the order goes through.
        Omise.acceptCards(true);
        click(R.id.card_pay);
        assertEquals(string("alert_order_success"), alertMessage());
    }
}
