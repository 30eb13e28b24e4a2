/*
 * Shows one product's detail screen. It reads the Product passed in through newInstance and fills
 * prices, texts, a remark, an HTML description and a generated specification table. It also builds
 * a looping image pager with one bullet indicator per picture. Up to two option spinners list
 * variants, and picking a variant that maps to another product id loads that product and replaces
 * this fragment with a new instance. Add-to-cart and buy-now call the web service only for an
 * available product and then store the new cart count. The wish icon flips the local wish flag
 * after the service answers.
 */
package com.dalbero.tvdirect.fragments;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.adapters.ColorOptionAdapter;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.data.ProductOption;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.AddCartResponse;
import com.dalbero.tvdirect.webservice.data.ProductResponse;

import java.math.BigDecimal;
import java.util.Vector;

public class ProductDetailFragment extends TVDFragment {

    /**
     * Key under which newInstance stores the product and loadArguments reads it back.
     */
    private static final String KEY_PRODUCT = "key_product";
    private final static int TAB_MAIN   = 1;
    private final static int TAB_DETAIL = 2;

    private View rootView;

    private TextView productName;
    private TextView productTitle;
    private TextView productDetail;
    private TextView discountPrice;
    private TextView price;
    private TextView totalPrice;
    private int currentTab = TAB_MAIN;

    private TextView  discountPercent;
    private Button    addCart;
    private View      buyNow;
    private ImageView wishIcon;
    private Button    wishBackground;
    private View      optionPanel;
    private Spinner   option1;
    private Spinner   option2;
    private TextView  productWarranty;
    private View      pricePanel;
    private View      discountPanel;
    private View      totalPricePanel;
    public ViewGroup bulletPanel;
    /**
     * One indicator per product picture, in picture order; the pager listener lights exactly one
     * of them at a time.
     */
    public ImageView[] bulletImage;

    private Product product;

    private ViewPager pager;
    public  Drawable  bulletOn;
    public  Drawable  bulletOff;

    /**
     * Holds the selected pager position plus one, set in onPageSelected, so a value of 1 means
     * page 0 (the leading padding page) was the last page selected.
     */
    private int lastPager = 0;
    private WebView webView;
    private WebView webViewProductSpecification;
    /**
     * Gate for gotoOtherProduct, set to true when the view is built so that the first option
     * selection callback only clears it instead of loading a product.
     */
    private boolean isFirstTime;

    /**
     * The product goes into the fragment arguments rather than only a field, so the framework can
     * hand it back when it recreates the fragment; loadArguments reads it again.
     */
    public static ProductDetailFragment newInstance(Product product) {

        ProductDetailFragment fragment = new ProductDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_PRODUCT, product);
        fragment.setArguments(args);
        return fragment;
    }

    public void loadArguments() {
        Bundle args = getArguments();
        // Fails at once when the fragment was created without newInstance, since every later step
        // dereferences product.
        if (args == null) {
            throw new RuntimeException("ProductDetailFragment arguments is null");
        }
        product = (Product) args.getSerializable(KEY_PRODUCT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Must come first, because everything below reads product.
        loadArguments();

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        // Scale factor against a 750-pixel-wide design, used for the pager height below: a
        // 1080-pixel-wide screen gives 1.44, and 804 × 1.44 truncates to a height of 1157.
        float ratio = (float) size.x / 750;

        rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);


        isFirstTime = true;
        Application.getInstance().writeLog("ProductFragment onCreate");

        showBackButton();
        // Binds every view field and configures both WebViews; all code below relies on those
        // fields being set.
        setup(rootView);

        String currency = Application.getInstance().getText("currency");

        bulletOn  = getResources().getDrawable(R.drawable.dot_gray);
        bulletOff = getResources().getDrawable(R.drawable.dot);

        // Sized to the picture count so that indicator i matches picture i; with no pictures the
        // array is empty and the pager adapter reports zero pages.
        bulletImage = new ImageView[product.getPictures().length];

        final float scale = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams bulletParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 7 dp converted to pixels, for example 14 px at density 2; the 10 left margin is in raw
        // pixels and is not scaled.
        bulletParams.width  = (int) (7 * scale);
        bulletParams.height = bulletParams.width;
        bulletParams.setMargins(10, 0, 0, 0);

        int end = bulletImage.length;
        for (int i = 0; i < end; i++) {
            bulletImage[i] = new ImageView(getActivity());
            bulletImage[i].setLayoutParams(bulletParams);
            bulletPanel.addView(bulletImage[i]);
        }

        // A non-empty remark is shown after a fixed label, and an empty one hides the view
        // entirely.
        if (product.getRemark().length() > 0) {
            productWarranty.setText("หมายเหตุ: " + product.getRemark());
        } else {
            productWarranty.setVisibility(View.GONE);
        }

        // A zero display price hides both the discount and original-price panels. Otherwise the
        // saving is display price minus selling price (1000 and 800 give 200), and getPercent's
        // result is wrapped as "(…%)".
        if (product.getDisplayPrice().compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal dcPrice = product.getDisplayPrice().subtract(product.getPrice());
            BigDecimal percent = Application.getPercent(product.getPrice(), product.getDisplayPrice());

            Application.applyMoneyText(discountPrice, dcPrice);
            Application.applyMoneyText(this.discountPercent, percent);

            this.discountPercent.setText("(" + this.discountPercent.getText().toString() + "%)");
        } else {
            discountPanel.setVisibility(View.GONE);
            pricePanel.setVisibility(View.GONE);
        }

        // The price view is filled even when its panel was hidden above; both amounts get the
        // localized currency text appended.
        Application.applyMoneyText(price, product.getDisplayPrice());
        price.setText(price.getText() + " " + currency);

        Application.applyMoneyText(totalPrice, product.getPrice());
        totalPrice.setText(totalPrice.getText() + " " + currency);

        productName.setText(product.getName());
        productTitle.setText(product.getTitle());
        productDetail.setText(product.getDescription());

        // Looks for the option entry, and the sub-option if there is one, that refers to this
        // product so the spinners can start on it; idx and idx2 stay 0 when nothing matches.
        if (product.getOptions().size() > 0) {
            int i, j, idx = 0, idx2 = 0;

            // Flat options: only the top level is searched, and when a match is found the first
            // spinner is set to the full screen width.
            if (product.getOptions().get(0).getOptions().size() == 0) {
                for (i = 0; i < product.getOptions().size(); i++) {
                    if (product.getId() == product.getOptions().get(i).getProductId()) {
                        idx = i;
                        option1.getLayoutParams().width = size.x;
                        break;
                    }
                }
            } else {
                // Nested options: the sub-options of every top-level entry are scanned, and the
                // indices of a matching pair are recorded.
                for (i = 0; i < product.getOptions().size(); i++) {
                    ProductOption subOption = product.getOptions().get(i);
                    for (j = 0; j < subOption.getOptions().size(); j++) {
                        if (product.getId() == subOption.getOptions().get(j).getProductId()) {
                            idx  = i;
                            idx2 = j;
                            break;
                        }
                    }
                }
            }
            // Copied into a final local so the listener below can preselect the second spinner.
            final int option2Index = idx2;
            optionPanel.setVisibility(View.VISIBLE);

            option1.setVisibility(View.VISIBLE);

            ArrayAdapter adapter;

            // Only the first entry's text decides the adapter for the whole list: a "#" in it
            // selects ColorOptionAdapter, and otherwise plain text rows are used.
            if (product.getOptions().get(0).getText().contains("#")) {
                adapter = new ColorOptionAdapter(this, product.getOptions());
            } else {
                String[] options1 = new String[product.getOptions().size()];
                for (i = 0; i < options1.length; i++) {
                    options1[i] = product.getOptions().get(i).getText();
                }
                adapter = new ArrayAdapter<> (getActivity(), android.R.layout.simple_spinner_dropdown_item, options1);
            }
            option1.setAdapter(adapter);

            option1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen entry's sub-options decide the flow. If it has any, they fill the
                    // second spinner, and the product switch waits for a pick there. If it has
                    // none, the entry's own product is opened directly. The position is also
                    // stored in Application.
                    final Vector<ProductOption> secondOptions = product.getOptions().get(position).getOptions();
                    Application.getInstance().setOption1(position);

                    if (secondOptions.size() > 0) {
                        option2.setVisibility(View.VISIBLE);

                        ArrayAdapter adapter;
                        if (secondOptions.get(0).getText().contains("#")) {
                            adapter = new ColorOptionAdapter(ProductDetailFragment.this, secondOptions);
                        } else {
                            String[] options2 = new String[secondOptions.size()];
                            for (int i = 0; i < options2.length; i++) {
                                options2[i] = secondOptions.get(i).getText();
                            }
                            adapter = new ArrayAdapter<> (getActivity(), android.R.layout.simple_spinner_dropdown_item, options2);
                        }
                        option2.setAdapter(adapter);
                        // Each pick in the second spinner stores its position and asks
                        // gotoOtherProduct to open that sub-option's product.
                        option2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                Application.getInstance().setOption2(position);
                                gotoOtherProduct(secondOptions.get(position).getProductId());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        if (secondOptions.size() > 0) {
                            // Re-applies the sub-option index found at build time, so every
                            // rebuilt second spinner starts at that same index.
                            option2.setSelection(option2Index);
                        }
                    } else {
                        gotoOtherProduct(product.getOptions().get(position).getProductId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if (product.getOptions().size() > 0) {
                // Preselects this product's entry, and the resulting selection callback runs the
                // listener above.
                option1.setSelection(idx);
            }
        }

        // Renders the description as HTML here; onResume loads it again after onPause has blanked
        // the view.
        webView.loadData(product.getDescription(), "text/html; charset=utf-8", "UTF-8");

        // Joins the dimensions that are present with " x " and appends the unit: width 50, height
        // 30, depth 20 and unit cm give "50 x 30 x 20 cm". The separator is added before height or
        // depth even when the earlier parts are empty.
        String dimension = "";
        if (product.getWidth().length() > 0) {
            dimension += product.getWidth();
        }
        if (product.getHeight().length() > 0) {
            dimension += " x " + product.getHeight();
        }
        if (product.getDepth().length() > 0) {
            dimension += " x " + product.getDepth();
        }
        if (product.getUnitSize().length() > 0) {
            dimension += " " + product.getUnitSize();
        }
        // Builds a three-row table of dimensions, weight and warranty on a grey page, inserting
        // the product values directly into the markup.
        String spec = "<html><body style='background-color:#eeeeee'>" +
            "ข้อมูลสินค้า<table border='1' style='width:100%;border:1px solid black;border-collapse: collapse'>" +
                "<tr><td valign='top' width='45%'>ความสูง</td><td>" + dimension + "</td></tr>" + "" +
                "<tr><td valign='top'>น้ำหนัก</td><td>" + product.getWeight() + "</td></tr>" + "" +
                "<tr><td valign='top'>การรับประกันสินค้า</td><td>" + product.getWarranty() + "</td></tr>" + "" +
            "</table></body></html>";

        webViewProductSpecification.loadData(spec, "text/html; charset=utf-8", "UTF-8");

        // The table is still loaded, but it is hidden when dimensions, weight and warranty are all
        // empty.
        if (dimension.isEmpty() && product.getWeight().isEmpty() && product.getWarranty().isEmpty()) {
            webViewProductSpecification.setVisibility(View.GONE);
        }
        pager = (ViewPager) rootView.findViewById(R.id.product_image_pager);

        pager.getLayoutParams().width  = size.x;
        pager.getLayoutParams().height = (int)(804 * ratio);

        // The adapter pads the pictures with one wrap-around page on each side, so pager positions
        // are offset by one from picture indices.
        FragmentStatePagerAdapter adapter = new ImagePagerAdapter(getChildFragmentManager(), product.getPictures(), this);

        pager.setAdapter(adapter);

        // Cleared for this view, since the scroll listener tests it against 1 to decide the
        // backward wrap.
        lastPager = 0;

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Turns every bullet off, then lights the bullet for the picture actually shown,
                // using the adapter's mapping: with 3 pictures, positions 0 to 4 light bullets 2,
                // 0, 1, 2, 0.
                int i, max = bulletImage.length;
                for (i = 0; i < max; i++) {
                    bulletImage[i].setImageDrawable(bulletOff);
                }
                if (position == 0) {
                    i = bulletImage.length - 1;
                } else {
                    i = (position - 1) % bulletImage.length;
                }
                bulletImage[i].setImageDrawable(bulletOn);
                // The pre-increment in the log changes position itself, so lastPager ends up
                // holding position + 1.
                Application.getInstance().writeLog("position: " + ++position);
                lastPager = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Application.getInstance().writeLog("state: " + state);
                // Jump from the padding pages to the matching real page for endless scrolling
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // When a swipe settles on a padding page, jumps without animation to the real
                    // page showing the same picture. With 3 pictures lastReal is 3, so settling on
                    // 0 (lastPager 1) moves to 3, and settling on 4 moves to 1.
                    int curr       = pager.getCurrentItem();
                    int lastReal   = pager.getAdapter().getCount() - 2;
                    if (curr == 0 && lastPager == 1) {
                        pager.setCurrentItem(lastReal, false);
                    } else if (curr > lastReal) {
                        pager.setCurrentItem(1, false);
                    }
                }
            }
        });
        // Initial indicator state, matching page 1 (the first picture), which is selected just
        // below.
        for (int i = 0; i < bulletImage.length; i++) {
            bulletImage[i].setImageDrawable(bulletOff);
        }
        if (bulletImage.length > 0) {
            bulletImage[0].setImageDrawable(bulletOn);
        }
        // Starts on the first real page rather than on the leading padding page.
        pager.setCurrentItem(1);

        // Out-of-stock products keep clickable but greyed buttons plus a visible out-of-stock
        // view; the click handlers below check availability and do nothing for them.
        if (! product.getAvailable()) {
            addCart.setBackgroundColor(Color.LTGRAY);
            buyNow.setBackgroundColor(Color.LTGRAY);

            View outOfStock = rootView.findViewById(R.id.out_of_stock);
            outOfStock.setVisibility(View.VISIBLE);
        }

        addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.getAvailable()) {
                    // The response data is cast to AddCartResponse to read the new cart count, and
                    // onUpdateHeaderData then refreshes the header after the count is stored.
                    Application.getInstance().getWebService().addCart(product.getId(), new OnWebServiceResponse() {
                        @Override
                        public void onResponse(WebServiceResponse response, Object data) {
                            Application.getInstance().alert("alert_add_cart", "alert_button_ok");

                            AddCartResponse r = (AddCartResponse) data;
                            Application.getInstance().setShoppingCartCount(r.getShoppingCartCount());
                            onUpdateHeaderData();
                        }
                    });
                }
            }
        });

        wishIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local wish flag is flipped only once the service responds, regardless of the
                // response contents, and the icon is redrawn from the new flag.
                Application.getInstance().getWebService().updateWishListItem(product.getId(), new OnWebServiceResponse() {
                    @Override
                    public void onResponse(WebServiceResponse response, Object data) {
                        product.setWish(! product.getWish());
                        updateWishListIcon();
                    }
                });
            }
        });

        updateWishListIcon();

        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.getAvailable()) {
                    // Same add-to-cart call as the cart button, but without the alert; it stores
                    // the new count and goes straight to the cart.
                    Application.getInstance().getWebService().addCart(product.getId(), new OnWebServiceResponse() {
                        @Override
                        public void onResponse(WebServiceResponse response, Object data) {
                            Application.getInstance().setShoppingCartCount(((AddCartResponse) data).getShoppingCartCount());
                            gotoShoppingCart();
                        }
                    });
                }
            }
        });
        return rootView;
    }

    /**
     * Called from the option listeners, and every call flips isFirstTime. A call while it is true
     * only clears it, so the initial selection callback after the view is built does not reload. A
     * call while it is false sets it back to true and, if the id differs from the shown product,
     * loads that product and swaps in a new detail fragment.
     */
    private void gotoOtherProduct(final int productId) {

        if (isFirstTime) {
            isFirstTime = false;
        } else {
            Application.getInstance().writeLog("Not first time " + productId + ", " + product.getId());
            isFirstTime = true;
            if (productId != product.getId()) {
                Application.getInstance().getWebService().loadProduct(productId, new OnWebServiceResponse() {
                    @Override
                    public void onResponse(WebServiceResponse response, Object data) {
                        ProductResponse r = (ProductResponse) data;
                        Product p = r.getProduct();

                        ProductDetailFragment fragment = ProductDetailFragment.newInstance(p);
                        replaceFragment(fragment, R.id.home_container, false);
                    }
                });
            }
        }
    }

    /**
     * The heart icon and the button background both follow the product's wish flag; this runs at
     * build time and after each toggle.
     */
    private void updateWishListIcon() {
        if (product.getWish()) {
            wishIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_active));
            wishBackground.setBackgroundResource(R.drawable.button3);
        } else {
            wishIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart));
            wishBackground.setBackgroundResource(R.drawable.button);
        }
    }

    /**
     * Binds every view field from the inflated layout; onCreateView calls this before touching any
     * of them.
     */
    private void setup(final View rootView) {
        productName     = (TextView) rootView.findViewById(R.id.product_name);
        productTitle    = (TextView) rootView.findViewById(R.id.product_title);
        productDetail   = (TextView) rootView.findViewById(R.id.product_detail);
        discountPrice   = (TextView) rootView.findViewById(R.id.product_discount_price);
        price           = (TextView) rootView.findViewById(R.id.product_price);
        totalPrice      = (TextView) rootView.findViewById(R.id.product_total_price);
        addCart         = (Button) rootView.findViewById(R.id.add_cart_button);
        wishIcon        = (ImageView) rootView.findViewById(R.id.wish_list_icon);
        optionPanel     = rootView.findViewById(R.id.product_option_panel);
        option1         = (Spinner) rootView.findViewById(R.id.product_option_1);
        option2         = (Spinner) rootView.findViewById(R.id.product_option_2);
        productWarranty = (TextView) rootView.findViewById(R.id.product_warranty);
        pricePanel      = rootView.findViewById(R.id.product_price_panel);
        discountPanel   = rootView.findViewById(R.id.product_discount_panel);
        totalPricePanel = rootView.findViewById(R.id.product_total_price_panel);
        discountPercent = (TextView) rootView.findViewById(R.id.product_discount_percent);
        buyNow          = (TextView) rootView.findViewById(R.id.buy_now_button);
        wishBackground  = (Button) rootView.findViewById(R.id.wish_list_button);

        bulletPanel = (ViewGroup) rootView.findViewById(R.id.image_bullet_panel);

        webView = (WebView) rootView.findViewById(R.id.web_detail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webViewProductSpecification = (WebView) rootView.findViewById(R.id.web_product_spec);
        webViewProductSpecification.setWebChromeClient(new WebChromeClient());
        webViewProductSpecification.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // When the spec page finishes loading, it calls resize through the MyApp bridge
                // with id 2 and the rendered body height.
                webViewProductSpecification.loadUrl("javascript:MyApp.resize(2, document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }
        });
        // Exposes this fragment's @JavascriptInterface methods, here resize, to page scripts under
        // the name MyApp.
        webViewProductSpecification.addJavascriptInterface(this, "MyApp");


        Application.applyText(addCart, "add_cart");
    }

    /**
     * Target of the script run from the spec page's onPageFinished, receiving the id 2 and the
     * page body height.
     */
    @JavascriptInterface
    public void resize(int id, final float height) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the description that onPause replaced with a blank page.
        webView.loadData(product.getDescription(), "text/html; charset=utf-8", "UTF-8");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces the description with an empty page while the fragment is paused; onResume
        // reloads it.
        webView.loadUrl("about:blank");
    }

    /**
     * Picture pager with wrap-around padding: page 0 repeats the last picture and page n+1 repeats
     * the first, so the scroll listener can jump between matching pages without a visible change.
     */
    public static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private String[] images;
        /**
         * Held only to reach the fragment's image loader when each page is created.
         */
        private ProductDetailFragment fragment;
        public ImagePagerAdapter(FragmentManager fm, String[] images, ProductDetailFragment fragment) {
            super(fm);
            this.images  = images;
            this.fragment = fragment;
        }

        // One extra page on each side so the pager can wrap around
        @Override
        public int getCount() {
            // n pictures give n + 2 pages, and no pictures give 0 pages with no padding.
            return images.length == 0 ? 0 : images.length + 2;
        }

        @Override
        public Fragment getItem(int position) {
            Application.getInstance().writeLog("ImagePagerAdapter getItem: " + position);
            // Maps a page to a picture: page 0 is the last picture, and any other page is
            // (position - 1) mod n, so with 3 pictures pages 1 to 4 show pictures 0, 1, 2, 0.
            int idx;
            if (position == 0) {
                idx = images.length - 1;
            } else {
                idx = (position - 1) % images.length;
            }
            return ImageDetailFragment.newInstance(images[idx], fragment.getImageLoader());
        }
    }
}
