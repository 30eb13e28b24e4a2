/*
 * Shows a list of orders, one history_list_item row each, and caches each row's TextViews in a
 * holder stored as the view's tag. Each bind fills in the order code, formatted address, item
 * count with formatted price, and status text and colour. Tapping a row asks the web service for
 * that order's detail. On response, the detail is stored on the Application singleton and the
 * fragment replaces the content of home_container with an OrderDetailFragment. The data vector is
 * used as given, so the adapter reads whatever it holds at bind time.
 */
package com.dalbero.tvdirect.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbero.library.BaseFragment;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.OrderData;
import com.dalbero.tvdirect.fragments.OrderDetailFragment;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.OrderDetailResponse;

import java.util.Vector;

public class OrderListAdapter extends BaseAdapter {

    private BaseFragment fragment;
    private Vector<OrderData> data;

    public OrderListAdapter(BaseFragment fragment, Vector<OrderData> data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // findViewById runs only when a row is inflated; recycled rows get their views back from
        // the tag.
        OrderItemHolder holder;
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.history_list_item, null);

            holder = new OrderItemHolder();
            holder.number = (TextView)convertView.findViewById(R.id.order_number);
            holder.address = (TextView)convertView.findViewById(R.id.order_address);
            holder.amount = (TextView)convertView.findViewById(R.id.order_amount);
            holder.status = (TextView)convertView.findViewById(R.id.order_status);

            convertView.setTag(holder);
        }
        else {
            holder = (OrderItemHolder)convertView.getTag();
        }

        OrderData item = data.get(position);

        // The item is refreshed on every bind because the click handler reads it from the tag; a
        // recycled row would otherwise open the order it first showed.
        holder.item = item;
        holder.number.setText("" + item.getSoCode());
        holder.address.setText("" + item.getAddress().format());
        // applyMoneyText writes the formatted price into the amount view. The next line reads that
        // text back and wraps it with the count, e.g. count 3 and price text P give "3 รายการ (P
        // บาท)".
        Application.applyMoneyText(holder.amount, item.getPrice());
        holder.amount.setText(item.getAmount() + " รายการ (" + holder.amount.getText() + " บาท)");
        holder.status.setText(item.getStatusText());
        holder.status.setTextColor(item.getStatusColor());

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                OrderData item = ((OrderItemHolder)view.getTag()).item;
                // The loaded order is stored on the Application instance before the fragment
                // switch, so OrderDetailFragment can read it from there.
                Application.getInstance().getWebService().loadOrderDetail(item.getId(), new OnWebServiceResponse() {

                    @Override
                    public void onResponse(WebServiceResponse response, Object data) {
                        // The response payload is cast without checking response.
                        OrderDetailResponse orderDetailResponse = (OrderDetailResponse)data;
                        Application.getInstance().setOrderDetail(orderDetailResponse.getOrder());
                        fragment.replaceFragment(new OrderDetailFragment(), R.id.home_container, true);
                    }
                });
            }
        });

        return convertView;
    }

    private static class OrderItemHolder {

        OrderData item;
        TextView number;
        TextView address;
        TextView amount;
        TextView status;
    }
}
