/*
 * Base for tests that drive MainActivity under Robolectric against a TVDirectServer started on
 * this machine for each test. Each test points Application.ServerAddress at that server, launches
 * the activity, then steps through screens with helpers that tap views and wait. waitFor advances
 * the main looper and sleeps until a condition holds, so work finished on other threads can post
 * its result. screen reads whatever fragment fills home_container, and the higher helpers chain
 * these steps into flows such as answering the first questions, filling the cart and reaching
 * payment.
 */
package com.dalbero.tvdirect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.fragments.ChangeAddressFragment;
import com.dalbero.tvdirect.fragments.HomeFragment;
import com.dalbero.tvdirect.fragments.MemberAccessFragment;
import com.dalbero.tvdirect.fragments.PaymentFragment;
import com.dalbero.tvdirect.fragments.PersonalEditInfoFragment;
import com.dalbero.tvdirect.fragments.ProductDetailFragment;
import com.dalbero.tvdirect.fragments.ShoppingCartConfirmFragment;
import com.dalbero.tvdirect.fragments.ShoppingCartFragment;
import com.dalbero.tvdirect.fragments.SplashFragment;
import com.dalbero.tvdirect.fragments.ask.AskBasic2Fragment;
import com.dalbero.tvdirect.fragments.ask.AskBasicFragment;
import com.dalbero.tvdirect.server.TVDirectServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a device would, against the server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected TVDirectServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;
    /**
     * Extra servers made by answerEveryRequest; stopServer stops them all after each test.
     */
    private final List<HttpServer> others = new ArrayList<HttpServer>();

    @Before
    public void startServer() throws Exception {
        server = new TVDirectServer();
        // Port 0 lets the system pick a free port, which getPort then reports.
        server.start("127.0.0.1", 0);
        // Set before any launch so the app's first requests go to this server.
        Application.ServerAddress = "127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
        others.forEach(other -> other.stop(0));
    }

    /** Points the app at another server that answers every request with answer; returns the bodies it is sent. */
    protected List<String> answerEveryRequest(String answer) throws IOException {
        // Synchronized because the handler adds bodies from the server's threads while the test
        // reads the list.
        List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] page = answer.getBytes(StandardCharsets.UTF_8);
            // The client is told to close the connection after each answer rather than reuse it.
            exchange.getResponseHeaders().set("Connection", "close");
            // The exact body length is sent before the body is written.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        other.start();
        others.add(other);
        // From here on the app talks to this server instead of the test's TVDirectServer.
        Application.ServerAddress = "127.0.0.1:" + other.getAddress().getPort();
        return bodies;
    }

    /** Starts MainActivity from the launcher and waits until the splash has gone. */
    protected MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected MainActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume in one call.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The splash shows first, so this waits for the first screen after it and fails the test
        // at waitFor's limit if none comes.
        waitFor(() -> screen() != null && !(screen() instanceof SplashFragment));
        return activity;
    }

    /** A new guest answers the questions (woman, second age range, the first three categories). */
    protected HomeFragment launchHome() {
        launch();
        screen(AskBasicFragment.class);
        click(R.id.gender_woman);
        // Child 1 of the panel is the second age range.
        click(((ViewGroup) view(R.id.ask_age_select_female_panel)).getChildAt(1));
        click(R.id.ask_female_ok);
        screen(AskBasic2Fragment.class);
        ListView list = (ListView) view(R.id.ask_category_list);
        // The list fills only after the categories load, so its rows are awaited before rows 0 to
        // 2 are tapped.
        waitFor(() -> list.getChildCount() >= 3);
        for (int i = 0; i < 3; i++) {
            click(list.getChildAt(i));
        }
        click(R.id.ask_category_confirm);
        return screen(HomeFragment.class);
    }

    /** Opens a product's detail as a banner pointing at it does. */
    protected void openProduct(int id) {
        // Remembered so that the wait below needs a new fragment, even when a detail of the same
        // product is already showing.
        Fragment before = screen();
        // The map holds the parameters a scheme url would carry: here, product set to the id as
        // text.
        Application.getInstance().onOpenSchemeUrl(Collections.singletonMap("product", "" + id));
        waitFor(() -> screen() != before && screen() instanceof ProductDetailFragment && shownProduct().getId() == id && screen().isResumed());
    }

    protected Product shownProduct() {
        // The product travels as a Serializable under key_product in the detail's arguments.
        return (Product) screen(ProductDetailFragment.class).getArguments().getSerializable("key_product");
    }

    protected void addToCart(int id) {
        openProduct(id);
        click(R.id.add_cart_button);
        // Adding asks for confirmation in an alert, and its positive button is pressed.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
    }

    /** Registers the guest from the side menu's Profile. */
    protected void register(String email, String password) {
        ViewGroup bottom = (ViewGroup) activity.findViewById(R.id.side_menu_bottom);
        // The first child of side_menu_bottom is tapped to open Profile.
        click(bottom.getChildAt(0));
        screen(MemberAccessFragment.class);
        fillRegistration(email, password, "สมชาย");
        click(R.id.register_button);
        // Registration counts as done once any screen other than the registration one is shown.
        waitFor(() -> !(screen() instanceof MemberAccessFragment));
    }

    protected void fillRegistration(String email, String password, String firstName) {
        fill(R.id.register_email, email);
        fill(R.id.register_password, password);
        fill(R.id.register_first_name, firstName);
        fill(R.id.register_last_name, "ใจดีมาก");
        fill(R.id.register_birth_date, "01/02/1985");
    }

    protected void fill(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Taps the view, then leaves the screen before the answer of what the tap asked for comes. */
    protected void clickAndLeave(View view) {
        view.performClick();
        // Popping right away, rather than queueing the pop, means the screen is gone before the
        // main looper runs the answer's callback.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    protected void openCart() {
        click(R.id.cart_button);
        screen(ShoppingCartFragment.class);
    }

    /** Billing address in Bangkok, Bang Rak, Silom. */
    protected void fillAddress() {
        fill(R.id.input_address_home_number, "99");
        fill(R.id.input_address_moo, "4");
        fill(R.id.input_address_road, "สีลม");
        // Positions 1, 2 and 2 are picked in the three spinners. Each list loads after the one
        // above it is chosen, and the sub-district fills the post code, which is awaited.
        select(R.id.input_address_province, 1);
        select(R.id.input_address_district, 2);
        select(R.id.input_sub_district, 2);
        waitFor(() -> text(R.id.input_address_postcode).equals("10500"));
    }

    protected void select(int spinnerId, int position) {
        Spinner spinner = (Spinner) view(spinnerId);
        // The list may still be loading, so this waits until it holds the asked position.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        // Settling before lets the previous choice finish; settling after lets this choice's
        // follow-up load.
        settle();
        spinner.setSelection(position);
        settle();
    }

    /** Lets the spinners report their choices and the lists that follow load, as a person waits. */
    protected static void settle() {
        // Twenty rounds of waitFor, each advancing the main looper by at least 50 ms, give at
        // least one second of looper time with no shown dialog still on screen.
        for (int i = 0; i < 20; i++) {
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        }
    }

    /**
     * A guest puts the products in the cart and confirms; the app asks in turn for registration,
     * a phone number and a billing address, then shows the payment screen.
     */
    protected void toPayment(int... products) {
        launchHome();
        for (int product : products) {
            addToCart(product);
        }
        openCart();
        click(R.id.payment_confirm);
        screen(ShoppingCartConfirmFragment.class);
        click(R.id.payment_confirm);
        screen(MemberAccessFragment.class);
        fillRegistration("buyer@example.com", "pass1234", "สมชาย");
        click(R.id.register_button);
        screen(ShoppingCartConfirmFragment.class);
        click(R.id.payment_confirm);
        screen(PersonalEditInfoFragment.class);
        fill(R.id.edit_phone, "0812345678");
        click(R.id.edit_save);
        // Saving the phone raises an alert, which must be dismissed before the cart confirm screen
        // returns.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        screen(ShoppingCartConfirmFragment.class);
        click(R.id.payment_confirm);
        screen(ChangeAddressFragment.class);
        fillAddress();
        click(R.id.input_address_apply);
        screen(ShoppingCartConfirmFragment.class);
        click(R.id.payment_confirm);
        screen(PaymentFragment.class);
    }

    /** Runs the main looper, with the network in the background, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The loop runs 400 rounds of 50 ms looper time plus a 10 ms sleep: up to 20 s of looper
        // time and 4 s of real sleep before the test fails.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                // Runs the tasks due now, so work queued by whatever made the condition true is
                // done before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                // The real sleep gives threads other than the main one time to work, such as the
                // app's network requests.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the app did not get there in time");
    }

    /** Runs the side menu's slide until it is open; false when it does not open. */
    protected boolean drawerOpens() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The loop takes up to 100 steps of 20 ms, which is 2 s of looper time, and calls
        // computeScroll on each step to advance the drawer's slide.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    protected <T extends Fragment> T screen(Class<T> type) {
        // The screen must also be resumed, so one that is still being added is not returned early.
        waitFor(() -> type.isInstance(screen()) && screen().isResumed());
        return type.cast(screen());
    }

    protected View view(int id) {
        // Looks only in the current screen's view, so ids elsewhere in the activity are not found
        // here.
        return screen().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(View view) {
        view.performClick();
        // Runs what the tap posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        click(view(id));
    }

    /** The message of the alert that shows now, after waiting for one. */
    protected String alertMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the alert that shows now. */
    protected void answerAlert(int button) {
        alertMessage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Forgetting this dialog makes the next alertMessage wait for a new alert instead of
        // returning this one.
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String string(String key) {
        return Application.getInstance().getText(key);
    }

    /** The texts of the shown views under root, in order. */
    public static List<String> texts(View root) {
        return texts(root, false);
    }

    /** With hidden, also the texts of hidden views, marked "(hidden)". */
    public static List<String> texts(View root, boolean hidden) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts, hidden, "");
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean hidden, String mark) {
        // A view that is not VISIBLE is left out with its whole subtree, unless hidden is set, in
        // which case it is marked.
        if (view.getVisibility() != View.VISIBLE) {
            if (!hidden) {
                return;
            }
            // The mark passes down to all children, so a visible text inside a hidden panel reads,
            // for example, "(hidden) 99".
            mark = "(hidden) ";
        }
        // TextView subclasses such as buttons and edit texts count too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(mark + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, hidden, mark);
            }
        }
    }
}
