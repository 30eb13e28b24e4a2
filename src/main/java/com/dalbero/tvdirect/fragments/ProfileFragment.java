/*
 * Builds the profile menu, where each of four rows leads to a different screen. Personal info
 * opens directly. The wish list and order history rows first load their data from the web service
 * and store it on the shared Application, and only then replace the home container. Logout asks
 * for confirmation, clears the stored token, re-initializes through the web service and returns to
 * the home screen.
 */
package com.dalbero.tvdirect.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.InitializeResponse;
import com.dalbero.tvdirect.webservice.data.OrderHistoryResponse;
import com.dalbero.tvdirect.webservice.data.WishListResponse;

public class ProfileFragment extends TVDFragment {
	
	/**
	 * Empty public constructor; the fragment takes no arguments.
	 */
	public ProfileFragment() {
		// do nothing
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		
		View personalInfo = rootView.findViewById(R.id.personal_info);
		View wishListInfo = rootView.findViewById(R.id.wish_list_info);
		View historyInfo = rootView.findViewById(R.id.history_info);
		View logoutInfo = rootView.findViewById(R.id.logout);
		
		personalInfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				
				// Registered on the back stack under this class's runtime name, so Back returns to
				// the profile menu.
				Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_container, new PersonalInfoFragment())
				.addToBackStack(ProfileFragment.this.getClass().getName())
				.commit();
			}
		});

		wishListInfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				
				Application.getInstance().getWebService().loadWishList(new OnWebServiceResponse() {

					public void onResponse(
							WebServiceResponse response, Object response_data) {

						// The cast expects the callback to deliver a WishListResponse; any other
						// type throws ClassCastException here.
						WishListResponse wishListResponse = (WishListResponse) response_data;
						// The data is stored before the transaction, so it is already on the
						// Application when the wish list fragment is committed.
						Application.getInstance().setWishList(wishListResponse.getShoppingCart());
						
						Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.home_container, new WishListFragment())
						.addToBackStack(ProfileFragment.this.getClass().getName())
						.commit();
					}
					
				});
			}
		});
		
		historyInfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Application.getInstance().getWebService().loadOrderList(new OnWebServiceResponse() {

					public void onResponse(WebServiceResponse response, Object response_data) {
						// Same order as the wish list row: the orders are saved on the Application
						// first, then the shared replaceFragment helper swaps the screen.
						OrderHistoryResponse orderHistoryResponse = (OrderHistoryResponse) response_data;
						Application.getInstance().setOrderHistory(orderHistoryResponse.getOrders());
						replaceFragment(new OrderListFragment(), R.id.home_container, true);
					}
				});
			}
		});
		
		logoutInfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {

				// The confirm dialog's callback branches on the button that was pressed, and only
				// the positive button acts.
				Application.getInstance().alert("alert_logout_confirm", "alert_button_cancel", "alert_button_ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							
							// The token is cleared in both the private preferences file and the
							// in-memory Application, so neither copy keeps the old value.
							SharedPreferences pref = Application.getInstance().getActivity().getSharedPreferences("com.dalbero.tvdcommerce", Context.MODE_PRIVATE);
							pref.edit().putString("token", "").apply();
							Application.getInstance().setToken("");
							
							String appVersion = getMainActivity().getAppVersion(); 
							// Re-initializes with the app version and an empty second argument;
							// home is loaded only after the response has been applied through
							// applyInitialize.
							Application.getInstance().getWebService().initialize(appVersion, "", new OnWebServiceResponse() {

								public void onResponse(
										WebServiceResponse response,
										Object response_data) {

									InitializeResponse initializeResponse = (InitializeResponse)response_data;
									
									Application.getInstance().applyInitialize(initializeResponse);
									
									Application.getInstance().loadHomeFragment(ProfileFragment.this);
								}
								
							});
							
							break;
						// Cancel, and any other button value, leaves the session untouched.
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}		
					}

					});
				}
		});
		
		return rootView;
	}
}
