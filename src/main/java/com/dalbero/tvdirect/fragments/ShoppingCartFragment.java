/*
 * Shows the cart held by Application as one row per item, followed by a summary block and confirm
 * and back buttons, and keeps the server, Application and the screen in step when a quantity
 * changes or an item is removed. onCreateView inflates the layout, clears the stored coupon code
 * and reads the cart list into the shoppingCart field; onResume then rebuilds the rows and fills
 * the summary. Each row button calls the web service, and its response updates Application's count
 * and discount, the header badge, the row and the totals. Item counts are summed from the field,
 * but refreshSummary reads Application's list again each time it runs.
 */
package com.dalbero.tvdirect.fragments;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.ShoppingCartItem;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.AddCartResponse;
import com.dalbero.tvdirect.webservice.data.CouponResponse;

import java.math.BigDecimal;
import java.util.Vector;

public class ShoppingCartFragment extends TVDFragment
{
    /**
     * Cart items taken from Application in onCreateView; rows, removals and countShoppingCart all
     * work on this vector.
     */
    private Vector<ShoppingCartItem> shoppingCart;
    /**
     * Kept from onCreateView so that onResume, which gets no inflater, can rebuild the rows.
     */
    private LayoutInflater inflater;
    private BigDecimal discount;
    /**
     * Inflated again by every populateItem call; refreshSummary reads its text views and coupon
     * box, so populateItem must run first.
     */
    private ViewGroup summaryView;
    private EditText couponInput;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        this.inflater = inflater;

        // Drops any coupon code left from an earlier visit; only a coupon the server accepts on
        // this screen sets it again.
        Application.getInstance().setCouponCode("");

        showBackButton();
        TextView productCountTitle = (TextView)rootView.findViewById(R.id.product_count_title);
        // The title shows Application's stored cart count, while the value below shows the sum of
        // item amounts.
        Application.applyText(productCountTitle, "product_count_title", "" + Application.getInstance().getShoppingCartCount());
        TextView productCount = (TextView)rootView.findViewById(R.id.product_count_value);
        shoppingCart = Application.getInstance().getShoppingCarts();
        // countShoppingCart adds up item amounts, so two items with amounts 2 and 3 show 5.
        productCount.setText("" + countShoppingCart());

        return rootView;
    }


    @Override
    public void onResume()
    {
        // Rows come first because this call creates the summaryView that refreshSummary fills in.
        populateItem(rootView, inflater);
        refreshSummary();
        super.onResume();
    }


    /**
     * Clears the container and adds one inflated row per cart item, then adds the summary and
     * buttons only if the cart is not empty. Each remove, minus and plus button holds its row view
     * as a tag, and each row holds its item, so the listeners reach the item through the tags.
     */
    private void populateItem(View rootView, LayoutInflater inflater)
    {
        final ViewGroup container = (ViewGroup)rootView.findViewById(R.id.shopping_cart_container);
        summaryView = (ViewGroup)inflater.inflate(R.layout.shopping_cart_summary, null);
        final View buttonView = inflater.inflate(R.layout.shopping_cart_button, null);

        container.removeAllViews();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Item images take half the screen width and keep a 750:804 shape; a 1080-pixel-wide
        // screen gives width 540, ratio 0.72 and height 578, since 578.88 is truncated.
        final int width = size.x / 2;
        float ratio = width / 750F;
        final int height = (int)(804F * ratio);

        for (int i = 0; i < this.shoppingCart.size(); i++)
        {
            final ShoppingCartItem item = shoppingCart.get(i);
            final View itemView = inflater.inflate(R.layout.shopping_cart_item, null);
            ImageView image = (ImageView)itemView.findViewById(R.id.cart_item_icon);
            TextView name = (TextView)itemView.findViewById(R.id.cart_item_name);
            TextView price = (TextView)itemView.findViewById(R.id.cart_item_price);
            final TextView amountText = (TextView)itemView.findViewById(R.id.cart_item_amount_text);
            amountText.setVisibility(View.VISIBLE);
            amountText.setText("" + item.getAmount());
            ImageView minusButton = (ImageView)itemView.findViewById(R.id.minus_button);
            ImageView plusButton = (ImageView)itemView.findViewById(R.id.plus_button);
            final TextView totalPrice = (TextView)itemView.findViewById(R.id.cart_item_total_price);
            Button removeItem = (Button)itemView.findViewById(R.id.cart_item_remove);
            TextView title = (TextView)itemView.findViewById(R.id.cart_item_title);

            image.getLayoutParams().width = width;
            image.getLayoutParams().height = height;
            container.addView(itemView);
            name.setText(item.getProductName());
            loadImage(item.getPictureUrl(), image);
            Application.applyMoneyText(
                    price, item.getProductPrice());
            Application.applyMoneyText(
                    totalPrice, item.getTotalPrice());
            title.setText(item.getProductTitle());

            // Tag chain used by the listeners below: button tag to row view, row tag to
            // ShoppingCartItem.
            itemView.setTag(item);
            removeItem.setTag(itemView);
            removeItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    Application.getInstance().alert(
                            "alert_shopping_cart_remove",
                            "alert_button_cancel",
                            "alert_button_ok",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Only the positive button deletes; cancel leaves the cart as
                                    // it is.
                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                    {
                                        final View parentView = (View)view.getTag();
                                        final ShoppingCartItem item = (ShoppingCartItem)parentView.getTag();

                                        Application.getInstance().getWebService().deleteShoppingCart(
                                                item.getProductId(),
                                                new OnWebServiceResponse()
                                                {
                                                    @Override
                                                    public void onResponse(WebServiceResponse response, Object data)
                                                    {
                                                        AddCartResponse addCartResponse = (AddCartResponse)data;
                                                        // Count and discount after the deletion come from
                                                        // the server response; onUpdateHeaderData then
                                                        // refreshes the header badge.
                                                        Application.getInstance().setShoppingCartCount(addCartResponse.getShoppingCartCount());
                                                        Application.getInstance().setShoppingCartDiscount(addCartResponse.getDiscount());
                                                        onUpdateHeaderData();
                                                        // The item and its row are removed before the totals
                                                        // and count labels are recomputed.
                                                        shoppingCart.remove(item);
                                                        container.removeView(parentView);
                                                        refreshSummary();
                                                        ((TextView)rootView.findViewById(R.id.product_count_value)).setText("" + countShoppingCart());

                                                        TextView productCountTitle = (TextView)rootView.findViewById(R.id.product_count_title);
                                                        Application.applyText(
                                                                productCountTitle,
                                                                "product_count_title",
                                                                "" + Application.getInstance().getShoppingCartCount());

                                                        // Removing the last item leaves this screen and
                                                        // loads the home fragment.
                                                        if (shoppingCart.size() == 0)
                                                            Application.getInstance().loadHomeFragment(ShoppingCartFragment.this);
                                                    }
                                                });
                                    }
                                }
                            });
                }
            });

            minusButton.setTag(itemView);
            plusButton.setTag(itemView);
            // Minus asks for the amount minus one; at amount 1 this gives 0, which
            // updateProductAmount ignores, so the remove button is the only way to drop an item.
            minusButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    View parentView = (View)v.getTag();
                    final ShoppingCartItem currentItem = (ShoppingCartItem)parentView.getTag();
                    updateProductAmount(amountText, totalPrice, currentItem, currentItem.getAmount() - 1);
                }
            });
            plusButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    View parentView = (View)v.getTag();
                    final ShoppingCartItem currentItem = (ShoppingCartItem)parentView.getTag();
                    updateProductAmount(amountText, totalPrice, currentItem, currentItem.getAmount() + 1);
                }
            });
        }

        // With an empty cart the summary and buttons stay detached, though the listeners below are
        // still set on them.
        if (shoppingCart.size() > 0)
        {
            container.addView(summaryView);
            container.addView(buttonView);
        }

        Button paymentConfirm = (Button)buttonView.findViewById(R.id.payment_confirm);
        Button backHome = (Button)buttonView.findViewById(R.id.back_to_home);

        paymentConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The confirm screen replaces this one in home_container and goes on the back
                // stack under this class name, so going back resumes this fragment and rebuilds
                // its rows.
                Application.getInstance().getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.home_container, new ShoppingCartConfirmFragment())
                        .addToBackStack(ShoppingCartFragment.this.getClass().getName())
                        .commit();
            }
        });
        backHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pops the last back stack entry rather than loading the home fragment directly.
                Application.getInstance().getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }


    /**
     * Sends the new quantity to the server only when it is above zero; zero or less does nothing.
     * If the response's cart count is not -1, it updates the amount label, Application's count and
     * discount, the header, the item amount, the row total, the summary and both count labels; a
     * count of -1 only shows an alert and changes nothing.
     */
    private void updateProductAmount(final TextView amountText, final TextView totalPriceText, final ShoppingCartItem item, final int amount)
    {
        if (amount > 0)
        {
            Application.getInstance().getWebService().updateShoppingCart(
                    item.getProductId(),
                    amount,
                    new OnWebServiceResponse()
                        {
                            @Override
                            public void onResponse(WebServiceResponse response, Object data)
                            {
                                AddCartResponse addCartResponse = (AddCartResponse)data;

                                if (addCartResponse.getShoppingCartCount() != -1)
                                {
                                    amountText.setText("" + amount);
                                    Application.getInstance().setShoppingCartCount(addCartResponse.getShoppingCartCount());
                                    discount = addCartResponse.getDiscount();
                                    Application.getInstance().setShoppingCartDiscount(addCartResponse.getDiscount());
                                    onUpdateHeaderData();
                                    // The item's amount changes only after the server accepts the
                                    // new quantity, and the row total is read from it afterwards.
                                    item.setAmount(amount);
                                    Application.applyMoneyText(totalPriceText, item.getTotalPrice());
                                    refreshSummary();
                                    ((TextView)rootView.findViewById(R.id.product_count_value)).setText("" + countShoppingCart());

                                    TextView productCountTitle = (TextView)rootView.findViewById(R.id.product_count_title);
                                    Application.applyText(
                                            productCountTitle,
                                            "product_count_title",
                                            "" + countShoppingCart());
                                }
                                else
                                {
                                    Application.getInstance().getActivity().alert(
                                            Application.getInstance().getText("alert_header"),
                                            "สินค้าไม่พอค่ะ",
                                            "ตกลง");
                                }

                            }
                        });
        }
    }


    /**
     * Re-attaches the coupon listener to the current summary view and recomputes totals: the base
     * is the sum of every item's total price from Application's list, the discount is
     * Application's stored value, and the total is base minus discount. For example, items
     * totalling 300 and 150 with a discount of 50 show 450, 50 and 400.
     */
    private void refreshSummary()
    {
        Vector<ShoppingCartItem> items = Application.getInstance().getShoppingCarts();

        couponInput = (EditText)summaryView.findViewById(R.id.coupon_input);
        couponInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done action submits the code; returning false below leaves the event to
                // the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    final String couponCode = couponInput.getText().toString();

                    Application.getInstance().getWebService().loadCouponData(
                            couponCode,
                            new OnWebServiceResponse()
                            {
                                @Override
                                public void onResponse(WebServiceResponse response, Object data)
                                {
                                    CouponResponse couponResponse = (CouponResponse)data;
                                    TextView couponResult = (TextView)summaryView.findViewById(R.id.cart_summary_coupon);

                                    // A correct coupon shows the server's text and stores the code
                                    // in Application; otherwise a fixed message is shown and any
                                    // previously stored code stays as it was.
                                    if (couponResponse.isCorrect())
                                    {
                                        couponResult.setText(couponResponse.getText());
                                        Application.getInstance().setCouponCode(couponCode);
                                    }
                                    else
                                        couponResult.setText("ไม่พบคูปอง");
                                }
                            });
                }

                return false;
            }
        });

        TextView baseTotalPriceText = (TextView)summaryView.findViewById(R.id.cart_summary_price);
        TextView discountPriceText = (TextView)summaryView.findViewById(R.id.cart_summary_discount);
        TextView totalPriceText = (TextView)summaryView.findViewById(R.id.cart_summary_total_price);
        // The discount comes from Application, where the cart load, update and delete responses
        // store it, not from the coupon response.
        BigDecimal totalDiscountPrice = Application.getInstance().getShoppingCartDiscount();
        BigDecimal baseTotalPrice = BigDecimal.ZERO;
        Application.getInstance().writeLog("Cart size: " + items.size());

        for (int i = 0; i < items.size(); i++)
        {
            ShoppingCartItem item = items.get(i);
            baseTotalPrice = baseTotalPrice.add(item.getTotalPrice());
        }

        Application.applyMoneyText(baseTotalPriceText, baseTotalPrice);
        Application.applyMoneyText(discountPriceText, totalDiscountPrice);
        Application.applyMoneyText(totalPriceText, baseTotalPrice.subtract(totalDiscountPrice));
    }


    @Override
    public void onBackPressed()
    {
        // Sets Application's cart state to 1 before the default back handling; gotoShoppingCart
        // sets the same value when opening the cart.
        Application.getInstance().setShoppingCartState(1);
        super.onBackPressed();
    }


    /**
     * Sums item amounts rather than counting entries; an empty cart gives 0.
     */
    private int countShoppingCart()
    {
        int itemCount = 0;

        for (int i = 0; i < shoppingCart.size(); i++)
        {
            ShoppingCartItem item = shoppingCart.get(i);
            itemCount += item.getAmount();
        }

        return itemCount;
    }
}
