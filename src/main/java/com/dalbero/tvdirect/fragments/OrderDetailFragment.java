/*
 * Builds the read-only detail screen for one past order, which it takes from the order detail held
 * on the Application singleton. The header shows the order code, the formatted address, the item
 * count with the total price, and a status text coloured by the order. One row is then inflated
 * into the item panel for each order item. Every row's picture is sized from the screen width, so
 * all pictures share one size, and each row's total is the unit price times the quantity.
 */
package com.dalbero.tvdirect.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.OrderData;
import com.dalbero.tvdirect.data.OrderItem;

import java.math.BigDecimal;

public class OrderDetailFragment extends TVDFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_history_detail, container, false);
        // The order must already be set on the Application before this fragment is shown; it is
        // read once here, so later changes to it do not refresh the view.
        final OrderData order = Application.getInstance().getOrderDetail();

        //SetTitle
        View headerRoot = rootView.findViewById(R.id.order_head_layout);
        TextView number = (TextView) headerRoot.findViewById(R.id.order_number);
        TextView address = (TextView) headerRoot.findViewById(R.id.order_address);
        TextView orderAmount = (TextView) headerRoot.findViewById(R.id.order_amount);
        TextView status = (TextView) headerRoot.findViewById(R.id.order_status);

        number.setText("" + order.getSoCode());
        address.setText("" + order.getAddress().format());
        // applyMoneyText writes the formatted price into the view first, and the next line reads
        // that text back to wrap it with the item count, so these two calls must stay in this
        // order.
        Application.applyMoneyText(orderAmount, order.getPrice());
        orderAmount.setText(order.getAmount() + " รายการ (" + orderAmount.getText() + " บาท)");
        status.setText(order.getStatusText());
        status.setTextColor(order.getStatusColor());

        View root;

        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Picture width is half the screen width and height keeps a 750 by 804 ratio; for example
        // a 1080 px wide screen gives width 540, scale 0.72 and height (int) 578.88 = 578.
        int width = size.x / 2;
        float scale = width / 750.0F;
        int height = (int) (804.0F * scale);

        ViewGroup panel = (ViewGroup) rootView.findViewById(R.id.order_item_panel);

        for (int i = 0; i < order.getItems().size(); i++) {
            OrderItem item = order.getItems().get(i);
            // Inflated without a parent, then sized through its layout params and attached to the
            // panel by addView at the end of the loop.
            root = inflater.inflate(R.layout.history_detail_item, null);
            ImageView icon = (ImageView) root.findViewById(R.id.history_item_icon);
            icon.getLayoutParams().width = width;
            icon.getLayoutParams().height = height;
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            TextView name = (TextView) root.findViewById(R.id.history_item_name);
            TextView price = (TextView) root.findViewById(R.id.history_item_price);
            TextView amount = (TextView) root.findViewById(R.id.history_item_amount_text);
            TextView totalPrice = (TextView) root.findViewById(R.id.histroy_item_total_price);
            TextView title = (TextView) root.findViewById(R.id.history_item_title);

            name.setText(item.getName());
            title.setText(item.getTitle());
            loadImage(item.getPictures()[0], icon);
            Application.applyMoneyText(price, item.getPrice());
            amount.setText("" + item.getAmount());
            // The row total is computed in BigDecimal, so price 199.50 with amount 3 gives exactly
            // 598.50 with no float rounding.
            Application.applyMoneyText(totalPrice, item.getPrice().multiply(new BigDecimal(item.getAmount())));
            panel.addView(root);
        }

        return rootView;
    }
}
