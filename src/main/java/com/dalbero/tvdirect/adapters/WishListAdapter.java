/*
 * Binds wish-list cart items to rows of a list, each showing an image, name, price and title plus
 * a remove button. getView inflates a row only when no recycled view is given, caching its views
 * in a WishListHolder. The holder is also tagged on the image container, so one tap listener per
 * row view can always find the item that row currently shows. Tapping the image loads the product
 * from the web service and opens its detail screen. Remove asks for confirmation, updates the
 * server, then drops the item from the shared vector and calls the cart change listener.
 */
package com.dalbero.tvdirect.adapters;

import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbero.library.BaseFragment;
import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.OnShoppingCartChange;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.data.ShoppingCartItem;
import com.dalbero.tvdirect.fragments.ProductDetailFragment;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.ProductResponse;

import java.util.Vector;

public class WishListAdapter extends BaseAdapter {

    private OnShoppingCartChange cartChangeListener;
    private BaseFragment fragment;
    private ImageLoader imageLoader;
    /**
     * The caller's vector itself is stored, not a copy, so removals made here also change the
     * caller's list and the caller's changes show up here.
     */
    private Vector<ShoppingCartItem> items;

    public WishListAdapter(BaseFragment fragment,
                           Vector<ShoppingCartItem> items, OnShoppingCartChange cartChangeListener, ImageLoader mImageLoader) {
        this.fragment = fragment;
        this.items = items;
        this.cartChangeListener = cartChangeListener;
        imageLoader = mImageLoader;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WishListHolder holder;

        // Only a freshly inflated row gets its holder, image tap listener and image size; recycled
        // rows reuse all three and are only rebound below.
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.wish_list_item, null);

            holder = new WishListHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.cart_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.cart_item_name);
            holder.price = (TextView) convertView.findViewById(R.id.cart_item_price);
            holder.removeItem = (Button) convertView.findViewById(R.id.cart_item_remove);
            holder.title = (TextView) convertView.findViewById(R.id.cart_item_title);

            View imageContainer = convertView.findViewById(R.id.wish_list_image_container);

            convertView.setTag(holder);
            // Tagging the holder on the container lets the click listener, created once per row
            // view, reach whichever item the row shows now through holder.item.
            imageContainer.setTag(holder);

            imageContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final WishListHolder holder = (WishListHolder) v.getTag();
                    Application.getInstance().getWebService()
                            .loadProduct(holder.item.getProductId(), new OnWebServiceResponse() {
                                @Override
                                public void onResponse(WebServiceResponse response, Object data) {
                                    ProductResponse prdResponse = (ProductResponse) data;
                                    Product product = prdResponse.getProduct();

                                    ProductDetailFragment fragment = ProductDetailFragment.newInstance(product);

                                    // Uses the adapter's fragment, not the local detail fragment
                                    // of the same name, to swap the detail screen into
                                    // home_container with the last argument true.
                                    WishListAdapter.this.fragment.replaceFragment(fragment, R.id.home_container, true);
                                }
                            });
                }
            });

            Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Image width is half the screen width and the height keeps a 750 by 804 ratio; e.g. a
            // 1080 px wide screen gives width 540, r 0.72 and height (int) 578.88 = 578.
            int width = size.x / 2;
            float r = width / 750f;

            holder.image.getLayoutParams().width = width;
            holder.image.getLayoutParams().height = (int) (804f * r);
        } else {
            holder = (WishListHolder) convertView.getTag();
        }

        ShoppingCartItem item = items.get(position);

        holder.name.setText(item.getProductName());
        // Must be set on every bind, because recycled rows move to other items and the image tap
        // handler reads this field.
        holder.item = item;
        imageLoader.loadImage(item.getPictureUrl(), holder.image);
        Application.applyMoneyText(holder.price, item.getProductPrice());
        holder.title.setText(item.getProductTitle());
        // The position tag and the click listener are replaced on each bind, so a recycled button
        // acts on the position it was last bound to.
        holder.removeItem.setTag(position);
        holder.removeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Application.getInstance().alert("alert_wishlist_remove", "alert_button_cancel", "alert_button_ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the OK button goes on to remove; cancel does nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // The position is read from the tag when OK is pressed, and
                                    // the item object is captured then, so the later removal
                                    // targets that object even if positions shift meanwhile.
                                    final ShoppingCartItem item = items.get((Integer) v.getTag());

                                    Application.getInstance().getWebService()
                                            .updateWishListItem(item.getProductId(), new OnWebServiceResponse() {
                                                @Override
                                                public void onResponse(WebServiceResponse response, Object data) {
                                                    // The item leaves the vector only after the server
                                                    // responds; this method does not call
                                                    // notifyDataSetChanged, and onChanged is the only
                                                    // signal sent after the removal.
                                                    items.remove(item);
                                                    cartChangeListener.onChanged();
                                                }
                                            });
                                }
                            }
                        });
            }
        });

        return convertView;
    }

    /**
     * Caches a row's view lookups together with the item that row currently shows.
     */
    static class WishListHolder {
        ImageView image;
        TextView name;
        TextView price;
        Button removeItem;
        TextView title;
        ShoppingCartItem item;
    }

}
