/*
 * Shows the shared wish list from the Application singleton in a ListView through a
 * WishListAdapter, which also gets this fragment and its image loader; when the adapter reports a
 * shopping-cart change, the list redraws its rows.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.OnShoppingCartChange;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.adapters.WishListAdapter;

public class WishListFragment extends TVDFragment {
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_wish_list, container, false);
        
        final ListView wishListLV = (ListView) rootView.findViewById(R.id.wish_list_lv);
        // wishListLV is final so the anonymous callback can capture it; invalidateViews redraws
        // the visible rows without replacing the adapter.
        WishListAdapter wishListAdapter = new WishListAdapter(this, Application.getInstance().getWishList(), new OnShoppingCartChange() {
            @Override
            public void onChanged() {
                wishListLV.invalidateViews();            
            }
        }, getImageLoader());
        
        wishListLV.setAdapter(wishListAdapter);
        return rootView;
    }

}
