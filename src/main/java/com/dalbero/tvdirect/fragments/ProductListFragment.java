/*
 * Shows a titled grid of products passed in through fragment arguments, and opens a product's
 * detail screen when one is tapped. newInstance packs the title and list into a Bundle, and
 * onCreateView unpacks them through loadArguments before it builds any views. The click handler
 * fetches the full product from the web service before it swaps in the detail fragment. The
 * ImageLoader field is shared by the adapter and the lifecycle hooks: it is created with the view,
 * cleared on every pause and recreated on resume only when it is missing.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.adapters.ProductAdapter;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.ProductResponse;

import java.util.ArrayList;

public class ProductListFragment extends TVDFragment {

	private static final String KEY_TITLE_NAME = "key_title_name";
	private static final String KEY_PRODUCTS = "key_products";
	
	private ArrayList<Product> products;
	private String titleName;
	
	private ImageLoader imagePool;
	
	/**
	 * The title and list go into the argument Bundle so the fragment can be rebuilt from them; the
	 * list is stored as a Serializable.
	 */
	public static ProductListFragment newInstance(String titleName, ArrayList<Product> products) {
		ProductListFragment fragment = new ProductListFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE_NAME, titleName);
		args.putSerializable(KEY_PRODUCTS, products);
		fragment.setArguments(args);
		return fragment;
	}
	
	@SuppressWarnings("unchecked")
	private void loadArguments() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			throw new RuntimeException("ProductListFragment arguments is null");
		}
		titleName = bundle.getString(KEY_TITLE_NAME);
		products = (ArrayList<Product>) bundle.getSerializable(KEY_PRODUCTS);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		loadArguments();
		
		imagePool = new ImageLoader(getActivity());
		
		View rootView = inflater.inflate(R.layout.fragment_product_list, container, false);
		
		TextView productListTitle = (TextView)rootView.findViewById(R.id.product_list_name);
		productListTitle.setText(titleName);
		
		GridView gridView = (GridView)rootView.findViewById(R.id.product_grid);
		View notFoundPanel = rootView.findViewById(R.id.search_not_found_panel);
		
		// An empty list hides the grid and shows the not-found panel instead; the adapter is still
		// attached below in either case.
		if (products.size() == 0) {
			gridView.setVisibility(View.GONE);
			notFoundPanel.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			notFoundPanel.setVisibility(View.GONE);
		}
		
		ProductAdapter adapter = new ProductAdapter(getActivity(), products, imagePool);
		gridView.setAdapter(adapter);
		adapter.setOnProductClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, final long id) {
				// The position indexes the same list that was given to the adapter, so the tapped
				// cell maps directly to its Product.
				Product product = products.get(position);
				
				Application.getInstance().getWebService().loadProduct(product.getId(), new OnWebServiceResponse() {

					public void onResponse(
							WebServiceResponse response, Object response_data) {
						
						// The cast expects the callback to deliver a ProductResponse; any other
						// type throws ClassCastException here.
						ProductResponse productResponse = (ProductResponse)response_data;
						
						// Both options are reset to -1 before the detail screen is built.
						Application.getInstance().setOption1(-1);
						Application.getInstance().setOption2(-1);
						
						ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(productResponse.getProduct());
						
						// Adding the transaction to the back stack under this class's name lets
						// Back return to this list.
						Application.getInstance().getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.home_container, productDetailFragment)
						.addToBackStack(ProductListFragment.this.getClass().getName())
						.commit();
					}
					
				});
			}
			
		});
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onCreateView has already set imagePool, so this only recreates it when a resume arrives
		// without one.
		if (imagePool == null) {
			imagePool = new ImageLoader(getActivity());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Logs the loader's state before and after clear so each pause can be compared.
		writeLog("BEFORE CLEAR: " + imagePool.toString());
		imagePool.clear();
		writeLog("AFTER CLEAR: " + imagePool.toString());
		
	}
	
}
