/*
 * Holds the app's shared state in one process-wide object that every screen reaches through
 * getInstance(), which works only after onCreate has stored the instance. applyInitialize applies
 * a whole Initialize answer in one step: it saves the token to shared preferences and fills the
 * categories, asks, addresses, provinces, preference, cart count and side-menu counts. Dialogs,
 * drawer control and fragment switching all go through the MainActivity and drawer passed to
 * setActivity and setNavigationDrawerFragment, so those must be set before any of these helpers
 * run. Banner parameters flow from onQuerySchemeUrl into onOpenSchemeUrl, which loads data through
 * the web service and swaps the fragment in the home container.
 */
package com.dalbero.tvdirect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.widget.TextView;

import com.dalbero.library.BaseFragment;
import com.dalbero.tvdirect.data.AddressData;
import com.dalbero.tvdirect.data.AskData;
import com.dalbero.tvdirect.data.CustomerAddress;
import com.dalbero.tvdirect.data.OrderData;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.data.ProductCategory;
import com.dalbero.tvdirect.data.ShoppingCartItem;
import com.dalbero.tvdirect.data.SubDistrictData;
import com.dalbero.tvdirect.data.UserPreference;
import com.dalbero.tvdirect.fragments.HomeFragment;
import com.dalbero.tvdirect.fragments.NavigationDrawerFragment;
import com.dalbero.tvdirect.fragments.ProductDetailFragment;
import com.dalbero.tvdirect.fragments.ProductListFragment;
import com.dalbero.tvdirect.fragments.WebViewFragment;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceConnector;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.HomeDataResponse;
import com.dalbero.tvdirect.webservice.data.InitializeResponse;
import com.dalbero.tvdirect.webservice.data.ProductResponse;
import com.dalbero.tvdirect.webservice.data.SearchProductResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * The app's state and the helpers that every screen calls.
 */
public class Application extends android.app.Application {

    /** Built-in icons of the categories 1 to 6, by category id - 1. */
    public static final int[] iconInactive = {R.drawable.icon_category_1, R.drawable.icon_category_2,
            R.drawable.icon_category_3, R.drawable.icon_category_4, R.drawable.icon_category_5, R.drawable.icon_category_6};
    /**
     * The active counterparts of iconInactive, in the same order, so both arrays share one index
     * for a category.
     */
    public static final int[] iconActive = {R.drawable.icon_category_1_active, R.drawable.icon_category_2_active,
            R.drawable.icon_category_3_active, R.drawable.icon_category_4_active, R.drawable.icon_category_5_active,
            R.drawable.icon_category_6_active};

    /** host:port of the TV Direct server, from the server_address setting. */
    public static String ServerAddress;

    /**
     * Set in onCreate; applyText and the other static helpers read it, so they may only run after
     * that.
     */
    private static Application instance;

    /**
     * The screen that every dialog and fragment change here is shown on; set through setActivity.
     */
    private MainActivity activity;
    private WebServiceConnector webService;
    /**
     * Starts empty and is replaced by applyInitialize, which also saves it to shared preferences.
     */
    private String token = "";
    private String language;
    private UserPreference preference = new UserPreference();
    private ArrayList<ProductCategory> productCategories = new ArrayList<ProductCategory>();
    private Vector<AskData> asks = new Vector<AskData>();
    private Vector<AddressData> provinces = new Vector<AddressData>();
    private Vector<AddressData> districts = new Vector<AddressData>();
    private Vector<AddressData> subDistrict = new Vector<AddressData>();
    private CustomerAddress billingAddress;
    private CustomerAddress shippingAddress;
    private int editAddressMode;
    private Vector<ShoppingCartItem> shoppingCarts = new Vector<ShoppingCartItem>();
    private int shoppingCartCount;
    /**
     * Discount and confirm price start at zero rather than null, so they can be used in BigDecimal
     * arithmetic before anything sets them.
     */
    private BigDecimal shoppingCartDiscount = BigDecimal.ZERO;
    private BigDecimal shoppingCartConfirmPrice = BigDecimal.ZERO;
    private String couponCode = "";
    private int shoppingCartState;
    private Vector<ShoppingCartItem> wishList = new Vector<ShoppingCartItem>();
    private Vector<OrderData> orderHistory = new Vector<OrderData>();
    private OrderData orderDetail;
    private ArrayList<Product> searchProducts = new ArrayList<Product>();
    private Vector<ProductCategory> searchSubCategories = new Vector<ProductCategory>();
    private Product currentProduct;
    /**
     * Both options start at -1, and opening a product from a banner or a shelf tile resets them to
     * -1 before the detail screen shows.
     */
    private int option1 = -1;
    private int option2 = -1;
    private int count;
    /** The latest Initialize answer; the side menu reads its Child & Mom counts. */
    private InitializeResponse initializeData = new InitializeResponse();
    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment navigationDrawerFragment;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Read once at start-up, and getServerURL builds its base URL from it, so changing the
        // resource changes the server.
        ServerAddress = getString(R.string.server_address);
    }

    public static String getServerURL() {
        return "http://" + ServerAddress + "/";
    }

    public void applyInitialize(InitializeResponse response) {
        // The token is set first so that the preference write below saves the new value, under the
        // key token.
        setToken(response.getToken());
        // apply() writes in the background, so this call returns at once and a failed write is not
        // reported here.
        getSharedPreferences("com.dalbero.tvdcommerce", Context.MODE_PRIVATE)
                .edit().putString("token", token).apply();
        productCategories = response.getProductCategories();
        asks = response.getAsks();
        billingAddress = response.getBillingAddress();
        shippingAddress = response.getShippingAddress();
        // Only provinces get the choose entry here, so a spinner position is one more than the
        // index in the response's list.
        provinces = withChooseEntry(response.getProvince(), new AddressData());
        preference = response.getPreference();
        shoppingCartCount = response.getShoppingCartCount();
        // Kept whole so the Mom and age-range count getters below read straight from this latest
        // answer.
        initializeData = response;
    }

    /** Puts the "choose" entry (id -1) that the address spinners start with in front of a list. */
    private static Vector<AddressData> withChooseEntry(Vector<AddressData> list, AddressData choose) {
        // Id -1 marks the entry as no choice, and positionOf falls back to position 0, which is
        // this same entry.
        choose.setId(-1);
        choose.setName("- เลือก -");
        // Inserts in place, so the caller's vector gains the entry too; passing the same vector
        // twice puts two choose entries at the front.
        list.insertElementAt(choose, 0);
        return list;
    }

    /**
     * Scans in order and returns the first position with this id, or 0 when there is none. For
     * example, with [choose(-1), A(10), B(20)], id 20 gives 2 and id 30 gives 0.
     */
    private static int positionOf(Vector<AddressData> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return 0;
    }

    public void writeLog(String message) {
        Log.d("DevApp", message);
    }

    /** The string resource named key, or the key itself when there is none. */
    public String getText(String key) {
        // getIdentifier returns 0 when no string resource has that name, so getText("no_such_key")
        // shows the raw key instead of throwing.
        int id = getResources().getIdentifier(key, "string", getPackageName());
        return id == 0 ? key : getString(id);
    }

    public static void applyText(TextView view, String key) {
        view.setText(getInstance().getText(key));
    }

    public static void applyText(TextView view, String key, String argument) {
        // The resource text is used as a format pattern: with "%s items" and the argument "3", the
        // view shows "3 items".
        view.setText(String.format(getInstance().getText(key), argument));
    }

    public static void applyMoneyText(TextView view, BigDecimal value) {
        // US symbols keep the output the same on any device locale: 1234.5 shows as 1,234.50 and 0
        // as 0.00.
        view.setText(new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value));
    }

    /** How many percent price is below displayPrice. */
    public static BigDecimal getPercent(BigDecimal price, BigDecimal displayPrice) {
        // Divides to four places with half-up rounding, then turns the remaining ratio into a
        // percent. For example, price 750 and displayPrice 1000 give 1 - 0.7500 = 0.2500, times
        // 100 = 25.0000. A displayPrice of zero makes divide throw ArithmeticException.
        return BigDecimal.ONE.subtract(price.divide(displayPrice, 4, RoundingMode.HALF_UP)).multiply(new BigDecimal(100));
    }

    public void alert(String messageKey, String buttonKey) {
        // Both the message and the button go through getText, so keys with no resource are shown
        // exactly as typed.
        activity.alert(getText("alert_header"), getText(messageKey), getText(buttonKey));
    }

    public void alert(String messageKey, String buttonKey, DialogInterface.OnClickListener listener) {
        activity.alert(getText("alert_header"), getText(messageKey), getText(buttonKey), listener);
    }

    public void alert(String messageKey, String negativeKey, String positiveKey, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, so it must tell them apart by its which argument (the
        // negative or positive button constant).
        new AlertDialog.Builder(activity)
                .setTitle(getText("alert_header"))
                .setMessage(getText(messageKey))
                .setCancelable(false)
                .setNegativeButton(getText(negativeKey), listener)
                .setPositiveButton(getText(positiveKey), listener)
                .show();
    }

    public void alertError(String messageKey, String buttonKey) {
        // Shows exactly the same dialog as alert(messageKey, buttonKey).
        alert(messageKey, buttonKey);
    }

    public void alertValidation(String messageKey, String buttonKey) {
        alert(messageKey, buttonKey);
    }

    public void alertUnhandledMessage(String message) {
        // The message is shown as given, not looked up as a key, and the button always reads OK.
        activity.alert(getText("alert_header"), message, "OK");
    }

    public void alertUnhandledMessage(Exception exception) {
        // For example, a NumberFormatException with the message For input string: "x" shows as
        // java.lang.NumberFormatException: For input string: "x".
        alertUnhandledMessage(exception.getClass().getName() + ": " + exception.getMessage());
    }

    public void setNavigationDrawerFragment(DrawerLayout drawerLayout, NavigationDrawerFragment fragment) {
        // Must run before the open, close and lock methods, which use both fields without a null
        // check.
        this.drawerLayout = drawerLayout;
        this.navigationDrawerFragment = fragment;
    }

    public void openNavigationDrawer() {
        // The drawer is identified by the fragment's root view, so the fragment must already have
        // created its view.
        drawerLayout.openDrawer(navigationDrawerFragment.getView());
    }

    public void closeNavigationDrawer() {
        drawerLayout.closeDrawer(navigationDrawerFragment.getView());
    }

    /** 1 keeps the side menu closed, 0 lets it open. */
    public void setNavigationLock(int lock) {
        // Any value other than 1 unlocks the drawer, not just 0.
        drawerLayout.setDrawerLockMode(lock == 1 ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public String[] getAgeRangeList() {
        return getResources().getStringArray(R.array.age_ranges);
    }

    public String getAgeRangeText(int ageRange) {
        String[] ranges = getAgeRangeList();
        // Age ranges are numbered from 1, so with four entries 2 gives the second one, and 0, a
        // negative number or 5 gives "".
        return ageRange >= 1 && ageRange <= ranges.length ? ranges[ageRange - 1] : "";
    }

    /** Loads the home data, then shows the home screen in place of the given one. */
    public void loadHomeFragment(final BaseFragment fragment) {
        // Nothing changes on screen until the answer arrives.
        webService.loadHomeData(new OnWebServiceResponse() {
            @Override
            public void onResponse(WebServiceResponse response, Object data) {
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back-stack
                // entry before the home screen replaces the given fragment in the home container.
                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragment.replaceFragment(HomeFragment.newInstance((HomeDataResponse) data), R.id.home_container, false);
            }
        });
    }

    /** Reads banner parameters such as "category=10&special=1&title=T". */
    public Map<String, String> onQuerySchemeUrl(String parameters) {
        Map<String, String> query = new HashMap<String, String>();
        // Splits on & and then on the first = only, so values may contain =. Pairs with no = or
        // with an empty name are skipped, and "".split gives [""], so empty input yields an empty
        // map.
        for (String pair : parameters.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                // Values are percent-decoded and a later duplicate name overwrites an earlier one.
                // For example, category=10&special=1&title=Big%20Sale gives {category=10,
                // special=1, title=Big Sale}.
                query.put(pair.substring(0, split), Uri.decode(pair.substring(split + 1)));
            }
        }
        return query;
    }

    /** Opens what banner parameters point at: a product, a category's products or a page. */
    public void onOpenSchemeUrl(final Map<String, String> query) {
        // Checks product, then category, then link, so only the first key present is used, and
        // with none of them nothing happens. Ids are parsed with Integer.parseInt, so a
        // non-numeric value throws NumberFormatException before any request is sent.
        if (query.containsKey("product")) {
            webService.loadProduct(Integer.parseInt(query.get("product")), new OnWebServiceResponse() {
                @Override
                public void onResponse(WebServiceResponse response, Object data) {
                    // Option selections go back to -1 before the detail screen opens, as the shelf
                    // tile path in HomeFragment also does.
                    setOption1(-1);
                    setOption2(-1);
                    showFragment(ProductDetailFragment.newInstance(((ProductResponse) data).getProduct()));
                }
            });
        } else if (query.containsKey("category")) {
            // special is 0 when absent, and the search is sent with empty text, the category id
            // and this flag.
            int special = query.containsKey("special") ? Integer.parseInt(query.get("special")) : 0;
            webService.searchProducts("", Integer.parseInt(query.get("category")), special, new OnWebServiceResponse() {
                @Override
                public void onResponse(WebServiceResponse response, Object data) {
                    // The results are stored here first, and the list screen is then built from
                    // that same stored list.
                    setSearchProducts(((SearchProductResponse) data).getProducts());
                    // An absent title is passed as an empty string.
                    String title = query.containsKey("title") ? query.get("title") : "";
                    showFragment(ProductListFragment.newInstance(title, searchProducts));
                }
            });
        } else if (query.containsKey("link")) {
            // The link is already percent-decoded by onQuerySchemeUrl.
            showFragment(WebViewFragment.newInstance(query.get("link")));
        }
    }

    private void showFragment(Fragment fragment) {
        // Adds a back-stack entry named MainActivity, so the back key returns to the screen that
        // was replaced.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, fragment).addToBackStack("MainActivity").commit();
    }

    public MainActivity getActivity() {
        return activity;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    public WebServiceConnector getWebService() {
        return webService;
    }

    public void setWebService(WebServiceConnector webService) {
        this.webService = webService;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public UserPreference getPreference() {
        return preference;
    }

    public void setPreference(UserPreference preference) {
        this.preference = preference;
    }

    public ArrayList<ProductCategory> getProductCategories() {
        return productCategories;
    }

    /**
     * Searches in list order and returns the first id match, or null when no category matches, so
     * callers must check the result.
     */
    public ProductCategory getProductCategories(int id) {
        for (ProductCategory category : productCategories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    public Vector<AskData> getAsks() {
        return asks;
    }

    public Vector<AddressData> getProvinces() {
        return provinces;
    }

    public int getProvincePosition(int id) {
        // The position counts the choose entry that applyInitialize put at index 0.
        return positionOf(provinces, id);
    }

    public Vector<AddressData> getDistricts() {
        return districts;
    }

    public void setDistricts(Vector<AddressData> districts) {
        // Each set puts a new choose entry in front of the vector passed in, which is changed in
        // place.
        this.districts = withChooseEntry(districts, new AddressData());
    }

    public int getDistrictPosition(int id) {
        return positionOf(districts, id);
    }

    public Vector<AddressData> getSubDistrict() {
        return subDistrict;
    }

    public void setSubDistrict(Vector<AddressData> subDistrict) {
        // The choose entry here is a SubDistrictData rather than a plain AddressData.
        this.subDistrict = withChooseEntry(subDistrict, new SubDistrictData());
    }

    public int getSubDistrictPosition(int id) {
        return positionOf(subDistrict, id);
    }

    public CustomerAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(CustomerAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public CustomerAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(CustomerAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public int getEditAddressMode() {
        return editAddressMode;
    }

    public void setEditAddressMode(int editAddressMode) {
        this.editAddressMode = editAddressMode;
    }

    public Vector<ShoppingCartItem> getShoppingCarts() {
        return shoppingCarts;
    }

    public void setShoppingCarts(Vector<ShoppingCartItem> shoppingCarts) {
        this.shoppingCarts = shoppingCarts;
    }

    public int getShoppingCartCount() {
        return shoppingCartCount;
    }

    public void setShoppingCartCount(int shoppingCartCount) {
        // Set from the Initialize answer and by callers; it is kept apart from shoppingCarts and
        // is not derived from its size.
        this.shoppingCartCount = shoppingCartCount;
    }

    public BigDecimal getShoppingCartDiscount() {
        return shoppingCartDiscount;
    }

    public void setShoppingCartDiscount(BigDecimal shoppingCartDiscount) {
        this.shoppingCartDiscount = shoppingCartDiscount;
    }

    public BigDecimal getShoppingCartConfirmPrice() {
        return shoppingCartConfirmPrice;
    }

    public void setShoppingCartConfirmPrice(BigDecimal shoppingCartConfirmPrice) {
        this.shoppingCartConfirmPrice = shoppingCartConfirmPrice;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setShoppingCartState(int shoppingCartState) {
        this.shoppingCartState = shoppingCartState;
    }

    public Vector<ShoppingCartItem> getWishList() {
        return wishList;
    }

    public void setWishList(Vector<ShoppingCartItem> wishList) {
        this.wishList = wishList;
    }

    public Vector<OrderData> getOrderHistory() {
        return orderHistory;
    }

    public void setOrderHistory(Vector<OrderData> orderHistory) {
        this.orderHistory = orderHistory;
    }

    public OrderData getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(OrderData orderDetail) {
        this.orderDetail = orderDetail;
    }

    public void setSearchProducts(ArrayList<Product> searchProducts) {
        this.searchProducts = searchProducts;
    }

    public Vector<ProductCategory> getSearchSubCategories() {
        return searchSubCategories;
    }

    public void setSearchSubCategories(Vector<ProductCategory> searchSubCategories) {
        this.searchSubCategories = searchSubCategories;
    }

    public void setCurrentProduct(Product currentProduct) {
        this.currentProduct = currentProduct;
    }

    public void setOption1(int option1) {
        this.option1 = option1;
    }

    public void setOption2(int option2) {
        this.option2 = option2;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMomBoyCount() {
        // The count getters read the last Initialize answer applied, or the defaults of a new
        // InitializeResponse before one is applied.
        return initializeData.getMomBoyCount();
    }

    public int getMomGirlCount() {
        return initializeData.getMomGirlCount();
    }

    public int getAgeRange1Count() {
        return initializeData.getAgeRange1Count();
    }

    public int getAgeRange2Count() {
        return initializeData.getAgeRange2Count();
    }

    public int getAgeRange3Count() {
        return initializeData.getAgeRange3Count();
    }

    public int getAgeRange4Count() {
        return initializeData.getAgeRange4Count();
    }
}
