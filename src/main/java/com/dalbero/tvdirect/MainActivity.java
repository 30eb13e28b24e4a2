/*
 * Hosts the app's main screen and keeps the shared Application singleton pointed at it. On
 * creation it loads the saved token, installs a web service connector, and either adds a splash
 * fragment or, when launched with a product id, runs initialize and then a product load that opens
 * that product's detail. The side drawer is rebuilt from the Application's categories on each
 * resume and after that product load, and its items start product searches, child-and-mom
 * sub-category searches, and profile or support screens in the home container. A lazily built
 * blocking dialog shows progress, and back goes to the visible fragment or an exit prompt.
 */
package com.dalbero.tvdirect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbero.library.BaseActivity;
import com.dalbero.library.BaseFragment;
import com.dalbero.library.googleservice.CloudMessage;
import com.dalbero.library.googleservice.CloudMessageListener;
import com.dalbero.library.googleservice.GoogleServiceUtility;
import com.dalbero.library.network.ImageLoader;
import com.dalbero.library.validations.InputFilterManager;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.data.ProductCategory;
import com.dalbero.tvdirect.fragments.MemberAccessFragment;
import com.dalbero.tvdirect.fragments.NavigationDrawerFragment;
import com.dalbero.tvdirect.fragments.ProductDetailFragment;
import com.dalbero.tvdirect.fragments.ProductGroupListFragment;
import com.dalbero.tvdirect.fragments.ProductListFragment;
import com.dalbero.tvdirect.fragments.ProfileFragment;
import com.dalbero.tvdirect.fragments.SplashFragment;
import com.dalbero.tvdirect.fragments.WebViewFragment;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceConnector;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.InitializeResponse;
import com.dalbero.tvdirect.webservice.data.ProductCategoryResponse;
import com.dalbero.tvdirect.webservice.data.ProductResponse;
import com.dalbero.tvdirect.webservice.data.SearchProductResponse;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Fraction of the display width given to the drawer; on a 1080-pixel-wide screen the drawer
     * becomes (int)(1080 * 0.6) = 648 pixels.
     */
    private static final float SIDE_BAR_RATIO = 0.6f;
    /**
     * Created on first show and set back to null on hide, so a hidden dialog is never shown again.
     */
    private Dialog progressDialog;
    /**
     * Fetches drawer icons from URLs for categories whose id has no bundled icon; cleared in
     * onPause.
     */
    private ImageLoader imageLoader;
    /**
     * Product id taken from the launch intent, read by syncInitializeData once initialization has
     * been applied.
     */
    private int loadingProductId;
    /**
     * Set when launched with the child-and-mom command; makes setupNavigationDrawer open the
     * drawer on the child-and-mom panel.
     */
    private boolean showChildAndMom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader must exist before onResume, which rebuilds the drawer and may load icons
        // through it.
        imageLoader = new ImageLoader(this);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        // Registering this activity first matters because the lines below reach it again through
        // Application.getInstance().getActivity().
        Application.getInstance().setActivity(this);
        //Load default filters
        InputFilterManager.loadDefaultFilters();

        // When no token was saved, the default empty string is stored on the Application instead.
        SharedPreferences pref = Application.getInstance().getActivity()
                .getSharedPreferences("com.dalbero.tvdcommerce",
                        Context.MODE_PRIVATE);
        String token = pref.getString("token", "");
        Application.getInstance().writeLog("MainActivity load token: " + token);
        Application.getInstance().setToken(token);
        // The connector is shared through the Application so fragments and the callbacks below all
        // use the same instance.
        WebServiceConnector webService = new WebServiceConnector(this);
        Application.getInstance().setWebService(webService);

        Application.getInstance().setLanguage("th");
        int productId = 0;
        // A ViewProduct extra wins over Command; with neither, productId stays 0 and the splash
        // path runs.
        if(getIntent().hasExtra("ViewProduct")) {
            productId = getIntent().getIntExtra("ViewProduct",0);
        }
        else if(getIntent().hasExtra("Command")) {
            if(getIntent().getIntExtra("Command",0) == TransparentActivity.COMMAND_SHOW_CHILD_AND_MOM) {
                showChildAndMom = true;
            }
        }

        Application.getInstance().writeLog("productId: " + productId);

        // A non-zero product id skips the splash and defers the detail screen until the initialize
        // and product calls return; otherwise the splash is added only on a fresh start, because
        // after recreation the fragment manager restores the existing fragments.
        if(productId != 0) {
            loadingProductId = productId;
            preSyncInitializeData();
        }
        else if (savedInstanceState == null) {
            // Display Splash screen
            Resources res = getResources();
            SplashFragment fragment = new SplashFragment();
            fragment.setDuration(res.getInteger(R.integer.splash_screen_duration));
            setCurrentFragment(fragment);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, fragment).commit();
        }

        // The drawer fragment comes from the layout, so it exists right after setContentView and
        // its view can be sized here.
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Application.getInstance().setNavigationDrawerFragment(drawerLayout, drawerFragment);

        //Calculate Navigation Drawer Width
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams params = drawerFragment.getView().getLayoutParams();
        // The width is changed in place on the view's existing layout params; see SIDE_BAR_RATIO
        // for a worked value.
        params.width = (int)(size.x * SIDE_BAR_RATIO);
    }
    /**
     * Gets a cloud-messaging registration id when Google Play services are available and then runs
     * syncInitializeData with it; without the services it continues at once with an empty id. Both
     * branches pass true for loadProduct, so a product load always follows.
     */
    private void preSyncInitializeData() {
        boolean isAvailable = GoogleServiceUtility.isServiceAvailable(
                Application.getInstance().getActivity(), true);
        final String appVersion = getAppVersion();
        if(isAvailable) {
            final CloudMessage cloudMessage = new CloudMessage(MainActivity.this,
                    getSenderID(), getVersionCode());
            // The registration id arrives asynchronously, so the sync starts from the listener
            // rather than after this call returns.
            cloudMessage.loadRegisterID(new CloudMessageListener() {
                @Override
                public void onRegisterIdLoaded(String registerID) {
                    syncInitializeData(appVersion, registerID, true);
                }

            });
        }
        else {
            syncInitializeData(appVersion, "", true);
        }
    }
    /**
     * Sends the app version and registration id to the initialize service and applies the reply to
     * the Application; when loadProduct is set it then chains a load of loadingProductId. The
     * product call starts only inside the initialize callback, so everything in its own callback
     * runs after applyInitialize.
     */
    private void syncInitializeData(final String appVersion,
                                    String gcmRegisterID, final boolean loadProduct) {
        Application.getInstance().getWebService().setDisplayProgress(true);
        Application.getInstance().getWebService().initialize(
                appVersion, gcmRegisterID, new OnWebServiceResponse() {
            @Override
            public void onResponse(WebServiceResponse response, Object data) {
                InitializeResponse initializeResponse = (InitializeResponse) data;
                Application.getInstance().applyInitialize(initializeResponse);
                if(loadProduct) {
                    Application.getInstance().getWebService().loadProduct(
                            loadingProductId, new OnWebServiceResponse() {
                                @Override
                                public void onResponse(WebServiceResponse response, Object data) {
                                    ProductResponse productResponse = (ProductResponse) data;
                                    Product product = productResponse.getProduct();
                                    Application.getInstance().setCurrentProduct(product);
                                    // The drawer is rebuilt now, after applyInitialize, in
                                    // addition to the rebuild done in onResume.
                                    setupNavigationDrawer();
                                    // Display product detail
                                    BaseFragment fragment = ProductDetailFragment.newInstance(product);
                                    setCurrentFragment(fragment);
                                    getSupportFragmentManager().beginTransaction()
                                            .add(R.id.home_container, fragment).commit();
                                }
                            });
                }
            }
        });

    }
    /**
     * Rebuilds the drawer from scratch; it runs on every onResume and after a product load, so
     * containers are emptied before items are added. It sizes the drawer and avatar, installs a
     * listener that refreshes avatar and name, adds one item per product category plus three fixed
     * bottom items, wires the child-and-mom search, fills its counters and picks which panel
     * shows.
     */
    public void setupNavigationDrawer() {
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The up and home flags are set but the bar stays hidden, as in onCreate.
        actionBar.hide();

        //Calculate Navigation Drawer Width
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams params = drawerFragment.getView().getLayoutParams();
        params.width = (int)(size.x * SIDE_BAR_RATIO);

        final ImageView userIcon = (ImageView)drawerLayout.findViewById(R.id.user_icon);
        // The avatar is a square about a third of the drawer width: a 648-pixel drawer gives
        // (int)(648 * 0.33f) = 213 pixels per side.
        int face_size = (int)(params.width * 0.33f);
        userIcon.getLayoutParams().width = face_size;
        userIcon.getLayoutParams().height = face_size;

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Refreshing while the drawer settles makes profile changes made elsewhere show
                // the next time it opens or closes, without a full rebuild.
                if(newState == DrawerLayout.STATE_SETTLING) {
                    // Gender 1 uses the blue profile picture
                    if(Application.getInstance().getPreference().getGender() == 1) {
                        userIcon.setImageDrawable(getResources().getDrawable(R.drawable.pic_profile_blue));
                    }
                    else {
                        userIcon.setImageDrawable(getResources().getDrawable(R.drawable.pic_profile_pink));
                    }
                    TextView userName = (TextView) drawerLayout.findViewById(R.id.user_name);
                    // Only status 3 shows the full name; any other status hides it but keeps its
                    // space, since INVISIBLE rather than GONE is used.
                    if(Application.getInstance().getPreference().getStatus() == 3) {
                        userName.setText(Application.getInstance().getPreference().getFirstName() + " " +
                                Application.getInstance().getPreference().getLastName());
                        userName.setVisibility(View.VISIBLE);
                    }
                    else {
                        userName.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        Application.getInstance().setNavigationLock(1);
        ViewGroup sideMenuContainer = (ViewGroup)drawerLayout.findViewById(R.id.side_menu_container);
        // Emptied first because this method runs again on each resume and would otherwise add the
        // items twice.
        sideMenuContainer.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        final View mainPanel = drawerLayout.findViewById(R.id.main_panel);
        final View momPanel = drawerLayout.findViewById(R.id.child_mom_panel);

        ArrayList<ProductCategory> categories = Application.getInstance().getProductCategories();
        // Categories appear in list order, each with icon, name and a visible count badge.
        for(int i=0;i<categories.size();i++) {
            ProductCategory category = categories.get(i);
            View menuItem = inflater.inflate(R.layout.side_menu_item, null);
            ImageView icon = (ImageView)menuItem.findViewById(R.id.category_icon);
            // Ids from 1 up to the iconActive length use bundled icons from iconInactive at index
            // id - 1, so id 3 uses iconInactive[2]; larger ids fetch the icon from the category's
            // URL with "s" appended.
            if(category.getId() <= Application.iconActive.length) {
                icon.setImageResource(Application.iconInactive[category.getId()-1]);
            }
            else {
                imageLoader.loadImagePNG(category.getIconUrl() + "s", icon);
            }

            TextView name = (TextView)menuItem.findViewById(R.id.category_name);
            name.setText(category.getName());

            View redPanel = menuItem.findViewById(R.id.red_number_panel);
            redPanel.setVisibility(View.VISIBLE);
            TextView countText = (TextView)menuItem.findViewById(R.id.category_count);
            // Concatenating with an empty string turns the int count into text; passing the int
            // itself to setText would be read as a string resource id.
            countText.setText(""+category.getCount());

            sideMenuContainer.addView(menuItem);
            // Two tags: the plain tag holds the category id that a click searches with, and the
            // text_key tag holds the name shown as the child-and-mom panel title.
            menuItem.setTag(category.getId());
            menuItem.setTag(R.integer.text_key, category.getName());
            // This id swaps the drawer to the filter panel instead of searching; the panel's
            // search asks for sub-categories of the same id.
            if(category.getId() == 11) { //Child&Mom
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainPanel.setVisibility(View.GONE);
                        momPanel.setVisibility(View.VISIBLE);
                        TextView categoryName = (TextView)momPanel.findViewById(R.id.category_name);
                        categoryName.setText((String)v.getTag(R.integer.text_key));
                    }
                });
            }
            else {
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null fragment makes searchProduct push the result list itself, and the
                        // empty keyword means the search is by category alone.
                        searchProduct(null, (int) view.getTag(), "");
                        Application.getInstance().closeNavigationDrawer();
                    }
                });
            }
        }

        // The bottom area holds three fixed items: Profile, Customer Support and a version line
        // that has no click action.
        ViewGroup bottomMenuContainer = (ViewGroup)drawerLayout.findViewById(R.id.side_menu_bottom);
        bottomMenuContainer.removeAllViews();
        View menuItem = inflater.inflate(R.layout.side_menu_item, null);
        ImageView icon = (ImageView)menuItem.findViewById(R.id.category_icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_profile));

        TextView name = (TextView)menuItem.findViewById(R.id.category_name);
        name.setText("Profile");
        bottomMenuContainer.addView(menuItem);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 opens the member access screen and status 3 the profile screen; any
                // other status only logs and closes the drawer.
                int status = Application.getInstance().getPreference().getStatus();
                Application.getInstance().writeLog("Press Profile");
                if(status == 1) {
                    Application.getInstance().getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.home_container, new MemberAccessFragment())
                            .addToBackStack("MainActivity").commit();
                }
                else if(status == 3) {
                    BaseFragment fragment = new ProfileFragment();
                    Application.getInstance().writeLog("PROFILE_FRAGMENT");
                    Application.getInstance().getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.home_container, fragment)
                            .addToBackStack("MainActivity").commit();
                }
                Application.getInstance().writeLog("End Profile : " + status);
                Application.getInstance().closeNavigationDrawer();
            }
        });

        menuItem = inflater.inflate(R.layout.side_menu_item, null);
        icon = (ImageView)menuItem.findViewById(R.id.category_icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_support));
        name = (TextView)menuItem.findViewById(R.id.category_name);
        name.setText("Customer Support");
        menuItem.setBackgroundColor(Color.TRANSPARENT);
        bottomMenuContainer.addView(menuItem);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the support page in a web view over the home container, which back can
                // undo through the back stack.
                WebViewFragment fragment = WebViewFragment.newInstance("Web/TVDSupport.aspx");
                Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.home_container, fragment).addToBackStack("MainActivity").commit();
                Application.getInstance().closeNavigationDrawer();
            }
        });

        menuItem = inflater.inflate(R.layout.side_menu_item, null);
        icon = (ImageView)menuItem.findViewById(R.id.category_icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
        name = (TextView)menuItem.findViewById(R.id.category_name);
        // Shows getAppVersion's result, which is "0" when the package info cannot be read.
        String appVersion = getAppVersion();
        name.setText("Version: " + appVersion);
        menuItem.setBackgroundColor(Color.TRANSPARENT);
        bottomMenuContainer.addView(menuItem);

        View specialBack = drawerLayout.findViewById(R.id.special_menu_back);
        // Returns from the child-and-mom panel to the main category list without closing the
        // drawer.
        specialBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPanel.setVisibility(View.VISIBLE);
                momPanel.setVisibility(View.GONE);
            }
        });
        final View specialSearch = drawerLayout.findViewById(R.id.special_search);
        // Builds gender and age-range masks from the checkboxes and asks for sub-categories of
        // category 11 that match them.
        specialSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox genderMale = (CheckBox)drawerLayout.findViewById(R.id.gender_man);
                CheckBox genderFemale = (CheckBox)drawerLayout.findViewById(R.id.gender_woman);

                CheckBox ageRange1 = (CheckBox)drawerLayout.findViewById(R.id.search_range1);
                CheckBox ageRange2 = (CheckBox)drawerLayout.findViewById(R.id.search_range2);
                CheckBox ageRange3 = (CheckBox)drawerLayout.findViewById(R.id.search_range3);
                CheckBox ageRange4 = (CheckBox)drawerLayout.findViewById(R.id.search_range4);
                // Gender and age ranges are sent as bit flags
                int gender = 0;
                int ageRange = 0;
                // Male gives 1 and female adds 2, so both checked gives 3 and neither gives 0;
                // ages add 1, 2, 4 and 8, so ranges 1 and 3 checked give 5.
                if(genderMale.isChecked()) {
                    gender = 1;
                }
                if(genderFemale.isChecked()) {
                    gender |= 2;
                }
                if(ageRange1.isChecked()) {
                    ageRange |= 1;
                }
                if(ageRange2.isChecked()) {
                    ageRange |= 2;
                }
                if(ageRange3.isChecked()) {
                    ageRange |= 4;
                }
                if(ageRange4.isChecked()) {
                    ageRange |= 8;
                }

                // The reply is stored on the Application for ProductGroupListFragment, which is
                // shown only after the reply arrives.
                Application.getInstance().getWebService().loadSubCategory(11, gender, ageRange,
                        new OnWebServiceResponse() {
                            @Override
                            public void onResponse(WebServiceResponse response, Object data) {
                                ProductCategoryResponse productCategoryResponse = (ProductCategoryResponse)data;
                                Application.getInstance().setSearchSubCategories(
                                        productCategoryResponse.getCategories());
                                Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.home_container, new ProductGroupListFragment())
                                        .addToBackStack("MainActivity").commit();
                                Application.getInstance().closeNavigationDrawer();
                            }
                        });

            }
        });


        TextView boyCount = (TextView) drawerLayout.findViewById(R.id.category_count_m);
        TextView girlCount = (TextView) drawerLayout.findViewById(R.id.category_count_f);
        TextView ageRange1Count = (TextView) drawerLayout.findViewById(R.id.category_count1);
        TextView ageRange2Count = (TextView) drawerLayout.findViewById(R.id.category_count2);
        TextView ageRange3Count = (TextView) drawerLayout.findViewById(R.id.category_count3);
        TextView ageRange4Count = (TextView) drawerLayout.findViewById(R.id.category_count4);

        // Counters are read from the Application once per rebuild, so they show the values held at
        // the last resume or product load.
        boyCount.setText(""+Application.getInstance().getMomBoyCount());
        girlCount.setText(""+Application.getInstance().getMomGirlCount());
        ageRange1Count.setText(""+Application.getInstance().getAgeRange1Count());
        ageRange2Count.setText(""+Application.getInstance().getAgeRange2Count());
        ageRange3Count.setText(""+Application.getInstance().getAgeRange3Count());
        ageRange4Count.setText(""+Application.getInstance().getAgeRange4Count());

        // While showChildAndMom is set the drawer opens straight onto the child-and-mom panel;
        // otherwise the main list is shown, which also resets a child-and-mom panel left open
        // before the rebuild.
        if(showChildAndMom) {
            mainPanel.setVisibility(View.GONE);
            momPanel.setVisibility(View.VISIBLE);
            Application.getInstance().openNavigationDrawer();
        }
        else {
            mainPanel.setVisibility(View.VISIBLE);
            momPanel.setVisibility(View.GONE);
        }
    }
    /**
     * Re-registers this instance so calls through Application.getInstance().getActivity() reach it
     * again, then rebuilds the drawer and sets the navigation lock to 0 after
     * setupNavigationDrawer set it to 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        Application.getInstance().setActivity(this);
        Application.getInstance().setActivity(this);
        setupNavigationDrawer();
        Application.getInstance().setNavigationLock(0);
    }

    /**
     * Can be called from any thread because the work is posted with runOnUiThread; the dialog is
     * full-screen and translucent, cannot be dismissed by back or outside touches, and is built
     * once and shown again while it exists.
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new Dialog(MainActivity.this,
                            android.R.style.Theme_Translucent_NoTitleBar);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.dialog_loading);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
            }
        });

    }

    /**
     * The null check runs on the calling thread and the dismiss later on the UI thread; clearing
     * the field there makes the next showProgressDialog build a new dialog.
     */
    public void hideProgressDialog() {

        if (progressDialog != null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            });

        }

    }

    /**
     * With entries on the back stack, the visible fragment handles back itself; with none, an exit
     * prompt appears whose negative button runs the default back handling that leaves the
     * activity, while the positive button does nothing further.
     */
    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            BaseFragment baseFragment = getVisibleFragment();
            baseFragment.onBackPressed();
        }
        else {
            Application.getInstance().alert("alert_exit_confirm",
                    "alert_button_ok",
                "alert_button_cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                MainActivity.super.onBackPressed();
                                break;
                        }
                    }
            });
        }


    }

    /**
     * Returns the first non-null fragment reporting isVisible, in the fragment manager's list
     * order, or null when none is visible; each visible fragment is expected to be a BaseFragment,
     * since the cast throws ClassCastException otherwise.
     */
    public BaseFragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which rebuilds the drawer and loads its icons again.
        imageLoader.clear();
    }

    /**
     * Searches by keyword and category, stores the products on the Application, and opens a
     * ProductListFragment with a title chosen from the category. Given a fragment, that fragment
     * performs the replacement; with null, the activity replaces the home container and adds the
     * change to the back stack under its class name.
     */
    public void searchProduct(final BaseFragment fragment, final int category, final String keyword) {
        Application.getInstance().getWebService().searchProducts(keyword, category, 0,
                new OnWebServiceResponse() {
                    @Override
                    public void onResponse(WebServiceResponse response, Object data) {
                        SearchProductResponse productResponse = (SearchProductResponse)data;
                        Application.getInstance().setSearchProducts(productResponse.getProducts());
                        String titleName = "-";
                        // Title rules: -1 and -2 get fixed titles, other non-zero ids use the
                        // category name or "-" when the lookup returns null, and 0 uses the
                        // keyword, or a fixed Thai fallback when the keyword is empty.
                        if(category == -1) {
                            titleName = "Deal of the Week";
                        }
                        else if(category == -2) {
                            titleName = "สินค้าขายดี";
                        }
                        else if(category != 0) {
                            ProductCategory productCategory = Application.getInstance().getProductCategories(category);
                            if(productCategory != null) {
                                titleName = productCategory.getName();
                            }
                        }
                        else {
                            titleName = keyword.length() > 0 ? keyword : "ไม่ระบุ";
                        }
                        ProductListFragment fragmentTo = ProductListFragment.newInstance(titleName,
                                productResponse.getProducts());

                        if(fragment != null) {
                            fragment.replaceFragment(fragmentTo, R.id.home_container, true);
                        }
                        else {
                            MainActivity.this.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.home_container,fragmentTo).addToBackStack(
                                    MainActivity.this.getClass().getName()).commit();
                        }
                    }
                });
    }

    /**
     * Returns versionName, or "0" when any exception is thrown while reading the package info.
     */
    public String getAppVersion() {
        String appVersion = "0";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            appVersion = info.versionName;
        }catch(Exception ex) {

        }
        return appVersion;
    }

    /**
     * Unlike getAppVersion this throws a RuntimeException instead of falling back;
     * preSyncInitializeData calls it only when Google Play services are available.
     */
    public int getVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Sender id passed to CloudMessage, read from the cloud_sender_id string resource.
     */
    public String getSenderID() {
        return getResources().getString(R.string.cloud_sender_id);
    }

}
