/*
 * Feeds a list of products to an AdapterView, one inflated item per product showing the name, the
 * price with the currency text and the first picture. Taps on an item go to a single click
 * listener, as if the AdapterView itself had reported them. The list is held by reference, so
 * changes to it show after notifyDataSetChanged.
 */
package com.dalbero.tvdirect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.Product;

import java.util.ArrayList;

/**
 * The products of a search in ProductListFragment's grid.
 */
public class ProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Product> products;
    private ImageLoader imageLoader;
    private AdapterView.OnItemClickListener listener;

    public ProductAdapter(Context context, ArrayList<Product> products, ImageLoader imageLoader) {
        this.inflater = LayoutInflater.from(context);
        this.products = products;
        this.imageLoader = imageLoader;
    }

    public void setOnProductClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the product, so the click listener receives the product's id as its id
        // argument.
        return products.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Item views are recycled, so every field below is set on each bind, including clearing
        // the image when a product has no picture.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product, parent, false);
        }
        Product product = products.get(position);
        ((TextView) convertView.findViewById(R.id.product_name)).setText(product.getName());
        TextView price = (TextView) convertView.findViewById(R.id.product_price);
        Application.applyMoneyText(price, product.getPrice());
        // The currency text is appended, after a space, to whatever text applyMoneyText left in
        // the view.
        price.setText(price.getText() + " " + Application.getInstance().getText("currency"));
        if (product.getPictures().length > 0) {
            imageLoader.loadImage(product.getPictures()[0], (ImageView) convertView.findViewById(R.id.product_image));
        } else {
            ((ImageView) convertView.findViewById(R.id.product_image)).setImageDrawable(null);
        }

        // A new listener is set on each bind so the position it reports matches the item now
        // shown. The listener field is read at tap time, so a listener set later still applies.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick((AdapterView<?>) parent, view, position, getItemId(position));
                }
            }
        });
        return convertView;
    }
}
