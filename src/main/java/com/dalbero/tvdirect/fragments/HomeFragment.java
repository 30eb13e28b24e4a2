/*
 * Builds the home screen from one LoadHomeData answer. newInstance packs the banner list and the
 * list of shelves into the fragment's arguments, and onCreateView reads them back to fill a banner
 * pager and one inflated row per shelf. Each shelf tile shows its icon, name and prices, and a tap
 * either loads the product and shows its detail screen or starts a search through the main
 * activity. Everything shown comes from the arguments, so a recreated fragment rebuilds the same
 * screen without asking the server again.
 */
package com.dalbero.tvdirect.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.ShelfItem;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.HomeDataResponse;
import com.dalbero.tvdirect.webservice.data.ProductResponse;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The home screen: the banners and the shelves of LoadHomeData.ashx.
 */
public class HomeFragment extends TVDFragment {

    private static final String KEY_BANNERS = "key_banners";
    private static final String KEY_SHELVES = "key_shelves";

    public static HomeFragment newInstance(HomeDataResponse homeData) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        // onCreateView casts both values back to ArrayList, so the response must hold them as
        // ArrayLists.
        args.putSerializable(KEY_BANNERS, homeData.getBanners());
        args.putSerializable(KEY_SHELVES, homeData.getShelves());
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        hideBackButton();

        ArrayList<ShelfItem> banners = (ArrayList<ShelfItem>) getArguments().getSerializable(KEY_BANNERS);
        ViewPager bannerPager = (ViewPager) rootView.findViewById(R.id.home_banner_pager);
        // An empty banner list leaves the pager with no adapter at all.
        if (banners.size() > 0) {
            bannerPager.setAdapter(new HomeBannerAdapter(getChildFragmentManager(), banners.size(), banners, getImageLoader()));
            // Opens on page index 1, the second page, rather than page 0.
            bannerPager.setCurrentItem(1);
        }

        ViewGroup shelvesView = (ViewGroup) rootView.findViewById(R.id.home_shelves);
        // Each shelf is one inner list, and shelves and their tiles are added in list order.
        for (ArrayList<ShelfItem> shelf : (ArrayList<ArrayList<ShelfItem>>) getArguments().getSerializable(KEY_SHELVES)) {
            // Inflating with the parent but attachToRoot false takes layout params from
            // shelvesView, while the view itself is added explicitly below.
            View shelfView = inflater.inflate(R.layout.shelf, shelvesView, false);
            ViewGroup itemsView = (ViewGroup) shelfView.findViewById(R.id.shelf_items);
            for (ShelfItem item : shelf) {
                itemsView.addView(createShelfItemView(inflater, itemsView, item));
            }
            shelvesView.addView(shelfView);
        }
        return rootView;
    }

    private View createShelfItemView(LayoutInflater inflater, ViewGroup parent, final ShelfItem item) {
        View itemView = inflater.inflate(R.layout.item_shelf, parent, false);
        loadImage(item.getIconUrl(), (ImageView) itemView.findViewById(R.id.shelf_item_image));
        ((TextView) itemView.findViewById(R.id.shelf_item_name)).setText(item.getName());

        TextView price = (TextView) itemView.findViewById(R.id.shelf_item_price);
        TextView displayPrice = (TextView) itemView.findViewById(R.id.shelf_item_display_price);
        Application.applyMoneyText(price, item.getPrice());
        // Action 2 tiles hide the price, although its text is still set above.
        price.setVisibility(item.getActionType() == 2 ? View.GONE : View.VISIBLE);
        // The struck-through display price shows only when the tile is not action 2 and
        // displayPrice is non-zero. compareTo treats 0 and 0.00 as equal, which equals would not.
        if (item.getActionType() == 2 || item.getDisplayPrice().compareTo(BigDecimal.ZERO) == 0) {
            displayPrice.setVisibility(View.GONE);
        } else {
            Application.applyMoneyText(displayPrice, item.getDisplayPrice());
            // ORs in the strike-through flag so the view's existing paint flags are kept.
            displayPrice.setPaintFlags(displayPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 1 opens the product, action 2 lists the category's products
                if (item.getActionType() == 1) {
                    // Nothing changes until the product answer arrives.
                    Application.getInstance().getWebService().loadProduct(item.getId(), new OnWebServiceResponse() {
                        @Override
                        public void onResponse(WebServiceResponse response, Object data) {
                            Application.getInstance().setOption1(-1);
                            Application.getInstance().setOption2(-1);
                            // Replaces the home container with the loaded product's detail screen.
                            replaceFragment(ProductDetailFragment.newInstance(((ProductResponse) data).getProduct()),
                                    R.id.home_container, true);
                        }
                    });
                } else if (item.getActionType() == 2) {
                    // Hands this fragment, the tile's id and empty search text to the main
                    // activity's search.
                    getMainActivity().searchProduct(HomeFragment.this, item.getId(), "");
                }
            }
        });
        return itemView;
    }
}
