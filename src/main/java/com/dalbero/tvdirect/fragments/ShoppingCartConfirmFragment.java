/*
 * Shows a read-only review of the shopping cart and routes the user on to payment, member access
 * or address editing. onCreateView fills in the count headers. Next, populateItem adds one row for
 * each item with a positive amount, followed by the summary and button layouts. Finally,
 * refreshSummary fills in the totals. refreshSummary reads summaryView, which populateItem
 * creates, so the two must run in that order. The computed purchase total is stored on the shared
 * Application.
 */
package com.dalbero.tvdirect.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.ShoppingCartItem;

import java.math.BigDecimal;
import java.util.Vector;

public class ShoppingCartConfirmFragment extends TVDFragment {

	/**
	 * Summary layout inflated in populateItem and filled in by refreshSummary; it stays null until
	 * populateItem has run.
	 */
	private View summaryView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_shopping_cart, container, false);
		
		TextView productCountTitle = (TextView)rootView.findViewById(R.id.product_count_title);
		// The cart count is used both as a value substituted into the title text and as the plain
		// count shown below it.
		Application.applyText(productCountTitle, "product_count_title", "" + Application.getInstance().getShoppingCartCount());
		
		TextView productCount = (TextView)rootView.findViewById(R.id.product_count_value);
		productCount.setText("" + Application.getInstance().getShoppingCartCount());
		
		populateItem(rootView, inflater);
		
		refreshSummary();
		
		return rootView;
	}
	
	private void populateItem(View rootView, LayoutInflater inflater) {
		ViewGroup parent = (ViewGroup)rootView.findViewById(R.id.shopping_cart_container);
		
		// Inflated with no parent because each view is added to the container by hand, in order:
		// item rows, then the summary, then the buttons.
		summaryView = inflater.inflate(R.layout.shopping_cart_summary, null);
		
		View buttonView = inflater.inflate(R.layout.shopping_cart_confirm_button, null);
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point deviceSize = new Point();
		display.getSize(deviceSize);
		
		// Each image takes half the screen width and keeps a 245:326 width-to-height ratio. For a
		// display 1080 pixels wide, newWidth is 540, widthScale is 540/245 ≈ 2.204 and newHeight
		// is (int)(326 × 2.204) = 718.
		int newWidth = deviceSize.x / 2;
		float widthScale = newWidth / 245f;
		int newHeight = (int) (326f * widthScale); 
		
		Vector<ShoppingCartItem> cartList = Application.getInstance().getShoppingCarts();
		
		for (int i=0;i<cartList.size();i++) {
			ShoppingCartItem cart = cartList.get(i);
			
			// Items with an amount of zero or less get no row.
			if (cart.getAmount() > 0) {
			
			View cartItem = inflater.inflate(R.layout.shopping_cart_item, null);
			
			ImageView productLogo = (ImageView)cartItem.findViewById(R.id.cart_item_icon);
			TextView productName = (TextView)cartItem.findViewById(R.id.cart_item_name);
			TextView productPrice = (TextView)cartItem.findViewById(R.id.cart_item_price);
			TextView productAmountText = (TextView)cartItem.findViewById(R.id.cart_item_amount_text);
			// The amount is shown as text. The plus and minus buttons are hidden but keep their
			// space, and the remove button is taken out of the layout entirely.
			productAmountText.setVisibility(View.VISIBLE);
			productAmountText.setText("" + cart.getAmount());
			
			ImageView minusButton = (ImageView)cartItem.findViewById(R.id.minus_button);
			ImageView plusButton = (ImageView)cartItem.findViewById(R.id.plus_button);
			minusButton.setVisibility(View.INVISIBLE);
			plusButton.setVisibility(View.INVISIBLE);
			
			TextView productTotalPrice = (TextView)cartItem.findViewById(R.id.cart_item_total_price);
			Button removeItem = (Button)cartItem.findViewById(R.id.cart_item_remove);
			removeItem.setVisibility(View.GONE);
			
			TextView productTitle = (TextView)cartItem.findViewById(R.id.cart_item_title);
			
			// The size is set on the image's existing layout params before the row is attached, so
			// the first layout pass already uses the scaled size.
			productLogo.getLayoutParams().width = newWidth;
			productLogo.getLayoutParams().height = newHeight;

			parent.addView(cartItem);
			
			productName.setText(cart.getProductName());
			
			loadImage(cart.getPictureUrl(), productLogo);
			
			Application.applyMoneyText(productPrice, cart.getProductPrice());
			Application.applyMoneyText(productTotalPrice, cart.getTotalPrice());
			productTitle.setText(cart.getProductTitle());
			}
			
		}
		
		parent.addView(summaryView);
		
		parent.addView(buttonView);
		
		Button paymentConfirm = (Button)buttonView.findViewById(R.id.payment_confirm);
		Button changeAddress = (Button)buttonView.findViewById(R.id.payment_address);
		Button changeShippingAddress = (Button)buttonView.findViewById(R.id.payment_shipping_address);
		
		paymentConfirm.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				
				// Only status 1 and status 3 are handled; any other status makes the click do
				// nothing.
				int status = Application.getInstance().getPreference().getStatus();
				
				if (status == 1) {
					
					Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.home_container, new MemberAccessFragment())
					.addToBackStack(ShoppingCartConfirmFragment.this.getClass().getName())
					.commit();
					
				} else if (status == 3) {
					
					// With status 3, an empty phone sends the user to edit personal info first.
					// With a phone on record, an existing billing address leads to payment;
					// otherwise the address editor opens in mode 1.
					if (Application.getInstance().getPreference().getPhone().length() == 0) {
						
						replaceFragment(new PersonalEditInfoFragment(), R.id.home_container, true);
						
					} else {
						
						if (Application.getInstance().getBillingAddress() != null) {
							
							Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.home_container, new PaymentFragment())
							.addToBackStack(ShoppingCartConfirmFragment.this.getClass().getName())
							.commit();
							
						} else {
							
							Application.getInstance().setEditAddressMode(1);
							
							Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.home_container, new ChangeAddressFragment())
							.addToBackStack(ShoppingCartConfirmFragment.this.getClass().getName())
							.commit();
						}
					}
				}
			}
		});
		
		changeAddress.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// This button sets mode 1 and the one below sets mode 2, and both open the same
				// ChangeAddressFragment, so only the mode stored on the Application tells the two
				// apart.
				Application.getInstance().setEditAddressMode(1);
				
				Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_container, new ChangeAddressFragment())
				.addToBackStack(ShoppingCartConfirmFragment.this.getClass().getName())
				.commit();
			}
		});
		
		changeShippingAddress.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				Application.getInstance().setEditAddressMode(2);
				
				Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_container, new ChangeAddressFragment())
				.addToBackStack(ShoppingCartConfirmFragment.this.getClass().getName())
				.commit();
			}
		});

	}
	
	private void refreshSummary() {
		
		Vector<ShoppingCartItem> cartList = Application.getInstance().getShoppingCarts();
		
		EditText couponInput = (EditText)summaryView.findViewById(R.id.coupon_input);
		couponInput.setVisibility(View.GONE);
		
		TextView couponText = (TextView)summaryView.findViewById(R.id.cart_summary_coupon);
		couponText.setText(Application.getInstance().getCouponCode());
		
		TextView totalPriceText = (TextView)summaryView.findViewById(R.id.cart_summary_price);
		TextView totalDiscountText = (TextView)summaryView.findViewById(R.id.cart_summary_discount);
		TextView totalPurchaseText = (TextView)summaryView.findViewById(R.id.cart_summary_total_price);
		
		// The discount is read from the Application, not computed from the items.
		BigDecimal totalDiscountPrice = Application.getInstance().getShoppingCartDiscount();
		BigDecimal totalPrice = BigDecimal.ZERO;
		
		Application.getInstance().writeLog("Cart size: " + cartList.size());
		
		// Sums each item's total price over the whole cart, including items that got no row
		// because their amount is not positive.
		for (int i=0;i<cartList.size();i++) {
			ShoppingCartItem cart = cartList.get(i);		
		
			BigDecimal productPrice = cart.getTotalPrice();
			totalPrice = totalPrice.add(productPrice);
		}
		
		// Example: item totals of 30.00 and 20.00 with a discount of 5.00 give a total of 50.00
		// and a purchase price of 45.00.
		BigDecimal totalPurchasePrice = totalPrice.subtract(totalDiscountPrice);
		
		Application.applyMoneyText(totalPriceText, totalPrice);
		Application.applyMoneyText(totalDiscountText, totalDiscountPrice);
		Application.applyMoneyText(totalPurchaseText, totalPurchasePrice);

		// The purchase price is stored on the Application after the labels are set.
		Application.getInstance().setShoppingCartConfirmPrice(totalPurchasePrice);
	}

}
