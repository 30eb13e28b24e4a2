/*
 * Base class for screens that share a header with logo, search box, cart badge, side menu and back
 * buttons; onResume wires those controls, and subclasses get image loading, cart navigation and
 * badge updates. showBackButton and hideBackButton change the header at once if the view exists,
 * and otherwise record headerState, which onResume applies once and resets. gotoShoppingCart loads
 * the cart from the server into Application before creating ShoppingCartFragment, which reads that
 * state. The image loader is cleared on every pause.
 */
package com.dalbero.tvdirect.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbero.library.BaseFragment;
import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.MainActivity;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.ShoppingCartResponse;

public class TVDFragment extends BaseFragment
{
    /**
     * Created in the constructor and shared by loadImage and getImageLoader; cleared in onPause.
     */
    private ImageLoader imageLoader;
    /**
     * Header request kept until onResume: 1 hides the back button, any other value shows it.
     */
    private int headerState;
    /**
     * Set in onAttach; the search box listener calls searchProduct on it.
     */
    private MainActivity activity;


    public TVDFragment()
    {
        imageLoader = new ImageLoader(getActivity());
    }


    protected void loadImage(String url, ImageView imageView)
    {
        imageLoader.loadImage(url, imageView);
    }


    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }


    @Override
    public void onPause()
    {
        super.onPause();

        imageLoader.clear();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Header wiring happens only when the layout contains header_layout; otherwise onResume
        // just calls super.
        final View rootView = getView().findViewById(R.id.header_layout);

        if (rootView != null)
        {
            getView().setBackgroundColor(Color.WHITE);
            final View mainLogo = rootView.findViewById(R.id.main_logo);
            final ViewGroup searchBar = (ViewGroup)rootView.findViewById(R.id.search_bar);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The search bar spans the screen width with a height of 97/750 of it; a 1080-pixel
            // screen gives ratio 1.44 and height 139.
            float ratio = size.x / 750.0F;
            searchBar.setLayoutParams(new LinearLayout.LayoutParams(size.x, (int)(97F * ratio)));

            View sideMenuButton = rootView.findViewById(R.id.side_menu_button);
            sideMenuButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Application.getInstance().openNavigationDrawer();
                }
            });

            ImageView cartButton = (ImageView)rootView.findViewById(R.id.cart_button);
            cartButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gotoShoppingCart();
                }
            });

            final EditText searchText = (EditText)rootView.findViewById(R.id.search_text_box);
            final ImageView searchButton = (ImageView)rootView.findViewById(R.id.search_button);
            // Opening search hides the logo and search button, shows the box at 70% of the screen
            // width (756 on a 1080-pixel screen), focuses it and forces the keyboard open.
            searchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mainLogo.setVisibility(View.GONE);
                    final ViewGroup searchBox = (ViewGroup)rootView.findViewById(R.id.search_box);
                    searchBox.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                    searchBox.getLayoutParams().width = (int)(size.x * 0.7F);
                    searchBox.requestFocus();

                    InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInputFromWindow(
                            rootView.getApplicationWindowToken(),
                            InputMethodManager.SHOW_FORCED,
                            0);
                }
            });


            ImageView closeButton = (ImageView)rootView.findViewById(R.id.close_btn);
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mainLogo.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.search_box).setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);

                    // The keyboard is hidden only when a view has focus, because hiding it needs
                    // that view's window token.
                    View focusView = getActivity().getCurrentFocus();

                    if (focusView != null)
                    {
                        InputMethodManager imm = (InputMethodManager)getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                }
            });

            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Done searches the typed text with 0 as the second argument; returning false
                    // leaves the event to the editor's default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                        activity.searchProduct(TVDFragment.this, 0, searchText.getText().toString());

                    return false;
                }
            });

            View backButton = rootView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

            // Refreshes the cart badge on every resume.
            onUpdateHeaderData();
            mainLogo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Application.getInstance().loadHomeFragment(TVDFragment.this);
                }
            });

            // Applies any request recorded while the view was missing; a state of 0, when nothing
            // was recorded, also shows the back button.
            if (headerState == 1)
                hideBackButton();
            else
                showBackButton();

            // Reset so a recorded request is applied only once.
            headerState = 0;
        }
    }


    /**
     * Stores the server's cart list and discount in Application and sets the cart state to 1, then
     * opens ShoppingCartFragment in home_container. The transaction goes on the back stack under
     * the current class name, so back returns to this screen.
     */
    public void gotoShoppingCart()
    {
        Application.getInstance().getWebService().loadShoppingCart(
                new OnWebServiceResponse()
                {
                    @Override
                    public void onResponse(WebServiceResponse response, Object data)
                    {
                        Application.getInstance().setShoppingCartState(1);
                        ShoppingCartResponse shoppingCartResponse = (ShoppingCartResponse)data;
                        Application.getInstance().setShoppingCarts(shoppingCartResponse.getShoppingCart());
                        Application.getInstance().setShoppingCartDiscount(shoppingCartResponse.getDiscount());
                        Application.getInstance().getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.home_container, new ShoppingCartFragment())
                                .addToBackStack(TVDFragment.this.getClass().getName())
                                .commit();
                    }
                });
    }


    /**
     * Hides the cart badge when Application's count is 0 and otherwise shows the count; does
     * nothing before the view exists.
     */
    public void onUpdateHeaderData()
    {
        View rootView = getView();

        if (rootView != null)
        {
            TextView cartCount = (TextView)rootView.findViewById(R.id.cart_count);
            int count = Application.getInstance().getShoppingCartCount();

            if (count == 0)
                cartCount.setVisibility(View.GONE);
            else
            {
                cartCount.setVisibility(View.VISIBLE);
                cartCount.setText("" + count);
            }
        }
    }


    /**
     * Shows the back button in place of the side menu button, or records state 2 for onResume when
     * there is no view yet.
     */
    public void showBackButton()
    {
        View rootView = getView();

        if (rootView != null)
        {
            ViewGroup view = (ViewGroup)rootView.findViewById(R.id.header_layout);
            view.findViewById(R.id.back_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.side_menu_button).setVisibility(View.GONE);
        }
        else
            // No view yet: remember the request and apply it in onResume
            this.headerState = 2;
    }


    /**
     * Shows the side menu button in place of the back button, or records state 1 for onResume when
     * there is no view yet.
     */
    public void hideBackButton()
    {
        View rootView = getView();

        if (rootView != null)
        {
            ViewGroup view = (ViewGroup)rootView.findViewById(R.id.header_layout);
            view.findViewById(R.id.back_button).setVisibility(View.GONE);
            view.findViewById(R.id.side_menu_button).setVisibility(View.VISIBLE);
        }
        else
            this.headerState = 1;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a MainActivity; the cast throws ClassCastException for any other
        // activity.
        this.activity = (MainActivity)activity;
    }


    public MainActivity getMainActivity()
    {
        return this.activity;
    }
}
