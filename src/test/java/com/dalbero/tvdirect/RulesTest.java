/*
 * Checks app rules under Robolectric without launching an activity: InputFilterManager validation,
 * query parsing by Application.onQuerySchemeUrl, money, percent and text formatting,
 * CustomerAddress equality and serialisation, UserPreference parameters, and ImageDownloader's
 * sample-size choice. Each test builds its inputs directly and uses the Application instance held
 * in app.
 */
package com.dalbero.tvdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbero.library.network.ImageDownloader;
import com.dalbero.library.validations.InputFilterManager;
import com.dalbero.tvdirect.data.CustomerAddress;
import com.dalbero.tvdirect.data.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = (Application) RuntimeEnvironment.getApplication();

    @Test
    public void inputChecksReportTooShortTooLongAndBadFormat() {
        InputFilterManager filters = new InputFilterManager();
        // An email without a domain and a password containing a space fail on format, a
        // one-character first name is too short, and a four-character last name passes.
        EditText email = input(filters, InputFilterManager.EMAIL, "somchai@");
        EditText password = input(filters, InputFilterManager.PASSWORD, "pass word");
        EditText firstName = input(filters, InputFilterManager.FIRST_NAME, "ส");
        EditText lastName = input(filters, InputFilterManager.LAST_NAME, "ใจดี");
        HashMap<EditText, Integer> errors = filters.validate();
        assertEquals(InputFilterManager.VALIDATE_FORMAT_ERROR, (int) errors.get(email));
        assertEquals(InputFilterManager.VALIDATE_FORMAT_ERROR, (int) errors.get(password));
        assertEquals(InputFilterManager.VALIDATE_MIN_LENGTH_ERROR, (int) errors.get(firstName));
        assertEquals(null, errors.get(lastName));

        // validate reads each field's text when called, so changing the text changes the next
        // result: "abc" is too short for a password.
        password.setText("abc");
        firstName.setText("สมชาย");
        assertEquals(InputFilterManager.VALIDATE_MIN_LENGTH_ERROR, (int) filters.validate().get(password));
        assertEquals(null, filters.validate().get(firstName));
        lastName.setText("Lee");
        assertEquals(null, filters.validate().get(lastName));
        lastName.setText("ศรีสวัสดิ์วงศ์ไพบูลย์เจริญ ณ อยุธยา");
        // length() counts chars, so Thai tone and vowel marks count too. This 35-char name passes,
        // while the longer one given straight to validateLastName exceeds the maximum.
        assertEquals(35, lastName.length());
        assertEquals(null, filters.validate().get(lastName));
        assertEquals(InputFilterManager.VALIDATE_MAX_LENGTH_ERROR,
                InputFilterManager.validateLastName("ศรีสวัสดิ์วงศ์ไพบูลย์เจริญ ณ อยุธยา ศรีสวัสดิ์วงศ์ไพ"));
    }

    /**
     * Registers the field before setting its text; the rule is kept in filters and applied at
     * validate time.
     */
    private EditText input(InputFilterManager filters, String validation, String text) {
        EditText input = new EditText(app);
        filters.addInput(input, validation);
        input.setText(text);
        return input;
    }

    @Test
    public void bannerParametersAreReadWithTheirValuesDecoded() {
        // "broken" has no '=', so it is dropped and three pairs remain; "%20" is decoded to
        // spaces.
        Map<String, String> query = app.onQuerySchemeUrl("category=10&special=1&title=Deal%20of%20the%20Week&broken");
        assertEquals("10", query.get("category"));
        assertEquals("1", query.get("special"));
        assertEquals("Deal of the Week", query.get("title"));
        assertEquals(3, query.size());
    }

    @Test
    public void moneyPercentAndAgeRangeTexts() {
        TextView view = new TextView(app);
        Application.applyMoneyText(view, new BigDecimal("15900"));
        assertEquals("15,900.00", view.getText().toString());
        // getPercent(590.00, 990.00) gives (990 − 590) / 990 = 0.40404, shown as "40.40", the same
        // rule behind 37.59% for 2,490 against 3,990.
        Application.applyMoneyText(view, Application.getPercent(new BigDecimal("590.00"), new BigDecimal("990.00")));
        assertEquals("40.40", view.getText().toString());
        Application.applyText(view, "product_count_title", "3");
        assertEquals("สินค้าในรถเข็น 3 ชิ้น", view.getText().toString());
        // An unknown text key comes back as the key itself.
        assertEquals("no_such_text", app.getText("no_such_text"));
        assertEquals("50 ปีขึ้นไป", app.getAgeRangeText(5));
        // Age ranges outside the known ones, here 0 and 6, give empty text.
        assertEquals("", app.getAgeRangeText(0));
        assertEquals("", app.getAgeRangeText(6));
    }

    @Test
    public void addressesAreSentComparedAndShown() {
        CustomerAddress address = address("12/3", "");
        // Equality compares field values, so a copy with the same number is equal and one with
        // 12/4 is not.
        assertEquals(address, address("12/3", ""));
        assertNotEquals(address, address("12/4", ""));
        address.setSubDistrictText("สีลม");
        address.setPostCode("10500");
        // The formatted address joins number, building, road with its prefix, sub-district text
        // and post code; the empty moo and soi do not appear.
        assertEquals("12/3 อาคารเอ ถนน สุขุมวิท สีลม 10500", address.format());

        address.setBuilding("อาคาร A&B");
        address.setSoi(null);
        // toString produces a query string that onQuerySchemeUrl reads back. The '&' inside the
        // building survives, a null soi becomes empty, and subDistrictText and postCode are not
        // sent; the TreeMap sorts the keys so the expected string is stable.
        assertEquals("{building=อาคาร A&B, district=1002, moo=, number=12/3, province=1, road=สุขุมวิท, soi=, subDistrict=100202}",
                new TreeMap<String, String>(app.onQuerySchemeUrl(address.toString())).toString());
    }

    private static CustomerAddress address(String number, String moo) {
        CustomerAddress address = new CustomerAddress();
        address.setNumber(number);
        address.setBuilding("อาคารเอ");
        address.setMoo(moo);
        address.setSoi("");
        address.setRoad("สุขุมวิท");
        address.setProvince(1);
        address.setDistrict(1002);
        address.setSubDistrict(100202);
        return address;
    }

    @Test
    public void preferenceParametersListTheCategories() {
        UserPreference preference = new UserPreference();
        preference.setGender(2);
        preference.setAgeRange(3);
        preference.setCategories(new Vector<Integer>(Arrays.asList(1, 4, 11)));
        // Parameters start with gender, ageRange and an empty firstName and end with the
        // categories joined by commas. An empty category list leaves the key out.
        assertTrue(preference.toParameters().startsWith("gender=2&ageRange=3&firstName=&"));
        assertTrue(preference.toParameters().endsWith("&categories=1,4,11"));
        preference.setCategories(new Vector<Integer>());
        assertTrue(!preference.toParameters().contains("categories"));
    }

    @Test
    public void picturesAreSampledDownByPowersOfTwo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1600;
        options.outHeight = 1200;
        // Worked numbers: dividing 1600x1200 by 4 gives 400x300, still at least 300x200, while 8
        // would give 200x150, which is below it. A request of the full size keeps 1.
        assertEquals(4, ImageDownloader.calculateInSampleSize(options, 300, 200));
        assertEquals(1, ImageDownloader.calculateInSampleSize(options, 1600, 1200));
    }
}
