/*
 * Shows the user's order history as a list by handing the history held on the Application
 * singleton, together with this fragment, to an OrderListAdapter. The list is read once when the
 * view is created, so it is not refreshed while it is shown.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.adapters.OrderListAdapter;

public class OrderListFragment  extends TVDFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_history_list, container, false);
        ListView orderListView = (ListView) rootView.findViewById(R.id.order_list);
        OrderListAdapter adapter = new OrderListAdapter(this,
                Application.getInstance().getOrderHistory());

        orderListView.setAdapter(adapter);
        return rootView;
    }
}
