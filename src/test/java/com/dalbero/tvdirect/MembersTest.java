package com.dalbero.tvdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbero.tvdirect.data.UserPreference;
import com.dalbero.tvdirect.fragments.HomeFragment;
import com.dalbero.tvdirect.fragments.MemberAccessFragment;
import com.dalbero.tvdirect.fragments.OrderDetailFragment;
import com.dalbero.tvdirect.fragments.OrderListFragment;
import com.dalbero.tvdirect.fragments.PersonalCategoryEditFragment;
import com.dalbero.tvdirect.fragments.PersonalEditInfoFragment;
import com.dalbero.tvdirect.fragments.PersonalInfoFragment;
import com.dalbero.tvdirect.fragments.ProfileFragment;
import com.dalbero.tvdirect.fragments.WishListFragment;

import org.junit.Test;

import java.util.Arrays;

public class MembersTest extends AppTestCase {

    /**
     * The same entry opens member access for a guest and the profile for a member.
     */
    private void openProfile() {
        click(((ViewGroup) activity.findViewById(R.id.side_menu_bottom)).getChildAt(0));
    }

    @Test
    public void guestRegistersLogsOutAndLogsInAgain() {
        launchHome();
        String guestToken = Application.getInstance().getToken();
        openProfile();
        screen(MemberAccessFragment.class);
        // A one-character first name fails the minimum-length check.
        fillRegistration("malee+tv@example.com", "pass&1234", "ม");
        click(R.id.register_button);
        assertEquals(string("alert_validate_first_name_min_length"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        fill(R.id.register_first_name, "มาลี");
        click(R.id.register_button);
        screen(HomeFragment.class);
        assertEquals(3, Application.getInstance().getPreference().getStatus());
        assertEquals("malee+tv@example.com", Application.getInstance().getPreference().getEmail());
        // Registering keeps the guest's token instead of issuing a new one.
        assertEquals(guestToken, Application.getInstance().getToken());

        openProfile();
        click(screen(ProfileFragment.class).getView().findViewById(R.id.logout));
        assertEquals(string("alert_logout_confirm"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        screen(HomeFragment.class);
        waitFor(() -> Application.getInstance().getPreference().getStatus() == 1);
        String newGuest = Application.getInstance().getToken();
        // Logging out issues a fresh guest token and stores it under "token" in the app's shared
        // preferences.
        assertNotEquals(guestToken, newGuest);
        assertEquals(newGuest, activity.getSharedPreferences("com.dalbero.tvdcommerce", 0).getString("token", ""));

        openProfile();
        screen(MemberAccessFragment.class);
        fillRegistration("malee+tv@example.com", "other123", "มาลี");
        click(R.id.register_button);
        // Registering an address that is already registered is refused.
        assertEquals(string("alert_already_registered"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);

        fill(R.id.login_email, "malee+tv@example.com");
        fill(R.id.login_password, "pass&wrong");
        click(R.id.login_button);
        assertEquals(string("alert_login_failed"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        fill(R.id.login_password, "pass&1234");
        click(R.id.login_button);
        screen(HomeFragment.class);
        // Logging in restores the token that was used when registering.
        assertEquals(guestToken, Application.getInstance().getToken());

        activity.finish();
        launch();
        assertEquals("มาลี", Application.getInstance().getPreference().getFirstName());
        assertEquals(3, Application.getInstance().getPreference().getStatus());
    }

    @Test
    public void personalDataIsShownAndEdited() {
        launchHome();
        register("somchai@example.com", "pass1234");
        openProfile();
        click(screen(ProfileFragment.class).getView().findViewById(R.id.personal_info));
        screen(PersonalInfoFragment.class);
        assertEquals("สมชาย", text(R.id.personal_info_first_name));
        assertEquals("หญิง", text(R.id.personal_info_gender));
        assertEquals("20 - 29 ปี", text(R.id.personal_info_age_range));

        click(R.id.change_personal_info);
        screen(PersonalEditInfoFragment.class);
        // An address with nothing after the @ fails the format check.
        fill(R.id.edit_email, "somchai@");
        click(R.id.edit_save);
        assertEquals(string("alert_validate_email_format"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        fill(R.id.edit_email, "somchai+shop@example.com");
        fill(R.id.edit_last_name, "จ");
        click(R.id.edit_save);
        assertEquals(string("alert_validate_last_name_min_length"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        fill(R.id.edit_first_name, "สมหญิง");
        fill(R.id.edit_last_name, "ใจดีมาก");
        click(R.id.edit_save);
        // The success alert must be dismissed before the screen returns to the info page.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        screen(PersonalInfoFragment.class);
        assertEquals("สมหญิง", text(R.id.personal_info_first_name));

        click(R.id.change_personal_category);
        screen(PersonalCategoryEditFragment.class);
        ListView list = (ListView) view(R.id.category_list);
        waitFor(() -> list.getChildCount() >= 4);
        click(list.getChildAt(0));
        click(list.getChildAt(3));
        click(R.id.personal_category_save);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        screen(PersonalInfoFragment.class);
        // The list rows are toggles: from [1, 2, 3], tapping row 0 drops 1 and tapping row 3 adds
        // 4, giving [2, 3, 4].
        assertEquals(Arrays.asList(2, 3, 4), Application.getInstance().getPreference().getCategories());

        activity.finish();
        launch();
        assertEquals("สมหญิง", Application.getInstance().getPreference().getFirstName());
        assertEquals("somchai+shop@example.com", Application.getInstance().getPreference().getEmail());
        // The home screen shows one shelf for each chosen category.
        assertEquals(3, ((ViewGroup) view(R.id.home_shelves)).getChildCount());
    }

    @Test
    public void refusedProfileChangesAreToldAndNotKept() throws Exception {
        launchHome();
        register("somchai@example.com", "pass1234");
        openProfile();
        click(screen(ProfileFragment.class).getView().findViewById(R.id.personal_info));
        click(screen(PersonalInfoFragment.class).getView().findViewById(R.id.change_personal_info));
        screen(PersonalEditInfoFragment.class);
        fill(R.id.edit_first_name, "สมหญิง");
        // Every answer from now on is a refusal. Its Message text is shown as it is.
        answerEveryRequest("{\"Status\":{\"Id\":18,\"Message\":\"Not saved\"},\"Data\":null}");
        click(R.id.edit_save);
        assertEquals("Not saved", alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        // A refused save leaves the stored preference unchanged.
        assertEquals("สมชาย", Application.getInstance().getPreference().getFirstName());

        activity.onBackPressed();
        click(screen(PersonalInfoFragment.class).getView().findViewById(R.id.change_personal_category));
        ListView list = (ListView) screen(PersonalCategoryEditFragment.class).getView().findViewById(R.id.category_list);
        waitFor(() -> list.getChildCount() >= 4);
        click(list.getChildAt(3));
        click(R.id.personal_category_save);
        assertEquals("Not saved", alertMessage());
        assertEquals(Arrays.asList(1, 2, 3), Application.getInstance().getPreference().getCategories());
    }

    @Test
    public void personalInfoRequestSavesTheDetails() {
        launchHome();
        register("somchai@example.com", "pass1234");
        // A one-element array lets the callback set a flag that the lambda cannot assign as a
        // local variable.
        boolean[] saved = new boolean[1];
        Application.getInstance().getWebService().updatePersonalInfo("สมศรี", "มีสุข", 4, 1, "somsri@example.com",
                (response, data) -> saved[0] = response.isSuccess());
        waitFor(() -> saved[0]);
        activity.finish();
        launch();
        UserPreference preference = Application.getInstance().getPreference();
        // The argument order is first name, last name, age range, gender, email, so 4 is the age
        // range and 1 is the gender.
        assertEquals(Arrays.asList("สมศรี", "มีสุข", 4, 1, "somsri@example.com"), Arrays.asList(preference.getFirstName(),
                preference.getLastName(), preference.getAgeRange(), preference.getGender(), preference.getEmail()));
    }

    @Test
    public void wishListOpensAndRemovesProducts() {
        launchHome();
        register("somchai@example.com", "pass1234");
        openProduct(301);
        click(R.id.wish_list_icon);
        waitFor(() -> shownProduct().getWish());
        openProfile();
        click(screen(ProfileFragment.class).getView().findViewById(R.id.wish_list_info));
        ListView list = (ListView) screen(WishListFragment.class).getView().findViewById(R.id.wish_list_lv);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list.getChildAt(0)).contains("เซรั่มบำรุงผิว"));

        clickAndLeave(list.getChildAt(0).findViewById(R.id.wish_list_image_container));
        assertEquals(301, shownProduct().getId());
        activity.onBackPressed();
        // Going back rebuilds the wish list, so a new ListView is looked up.
        click(screen(ProfileFragment.class).getView().findViewById(R.id.wish_list_info));
        ListView shown = (ListView) screen(WishListFragment.class).getView().findViewById(R.id.wish_list_lv);
        waitFor(() -> shown.getChildCount() == 1);
        click(shown.getChildAt(0).findViewById(R.id.cart_item_remove));
        assertEquals(string("alert_wishlist_remove"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        // The removal completes only after the server answers.
        waitFor(() -> Application.getInstance().getWishList().isEmpty());
        openProduct(301);
        assertFalse(shownProduct().getWish());
    }

    @Test
    public void orderHistoryListsOrdersAndTheirItems() {
        toPayment(402, 402, 301);
        ((android.widget.RadioGroup) view(R.id.payment_radio)).check(R.id.payment_choice_cod);
        click(R.id.payment_ok);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        screen(HomeFragment.class);

        openProfile();
        click(screen(ProfileFragment.class).getView().findViewById(R.id.history_info));
        ListView list = (ListView) screen(OrderListFragment.class).getView().findViewById(R.id.order_list);
        waitFor(() -> list.getChildCount() == 1);
        // Product 402 is added twice, so the order has two item rows with quantity 2.
        assertEquals(Arrays.asList("SO000001", "99 หมู่ 4 ถนน สีลม สีลม เขตบางรัก กรุงเทพมหานคร 10500",
                "3 รายการ (1,370.00 บาท)", "รอจัดส่ง"), texts(list.getChildAt(0)));
        // The waiting-to-ship status is drawn in this colour.
        assertEquals(0xFFFF8F00, ((TextView) list.getChildAt(0).findViewById(R.id.order_status)).getCurrentTextColor());

        click(list.getChildAt(0));
        ViewGroup items = (ViewGroup) screen(OrderDetailFragment.class).getView().findViewById(R.id.order_item_panel);
        assertEquals(2, items.getChildCount());
        // The row total is 390.00 × 2 = 780.00.
        assertEquals(Arrays.asList("ไม้ถูพื้น", "ไม้ถูพื้นหมุน 360 องศา พร้อมถัง", "390.00", "2", "780.00"), texts(items.getChildAt(0)));
    }
}
