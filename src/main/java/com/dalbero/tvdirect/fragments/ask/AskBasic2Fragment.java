/*
 * Second step of the preference questionnaire: lists the product categories held by the
 * Application singleton in a checkable list, and on confirm requires at least three to be checked.
 * The chosen ids are stored in the user preference, which is then sent to the web service; when
 * that call responds, home data is loaded, and when that responds the home fragment replaces this
 * one. With fewer than three checked, an alert is shown and nothing is stored.
 */
package com.dalbero.tvdirect.fragments.ask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalbero.library.BaseFragment;
import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.CategoryAdapter;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.ProductCategory;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;

import java.util.ArrayList;
import java.util.Vector;

public class AskBasic2Fragment extends BaseFragment {
	
	private ImageLoader imageLoader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View rootView = inflater.inflate(R.layout.fragment_ask_basic2,
				container, false);
		ArrayList<ProductCategory> items = Application.getInstance().getProductCategories();
		imageLoader = new ImageLoader(getActivity());
		final CategoryAdapter adapter = new CategoryAdapter(getActivity(), items, imageLoader);
		ListView listView = (ListView) rootView.findViewById(R.id.ask_category_list);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		

		View okView = rootView.findViewById(R.id.ask_category_confirm);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids are collected in adapter order by testing every position; for example,
				// checks on rows 0, 2 and 5 give three ids and pass, while two checks raise the
				// alert.
				Vector<Integer> categories = new Vector<Integer>();
				for(int i=0; i<adapter.getCount();i++)
				{
					if(adapter.isItemChecked(i))
					{
						categories.add(((ProductCategory) adapter.getItem(i)).getId());
					}
				}
				
				if(categories.size()<3)
				{
					Application.getInstance().alert("alert_validate_category_count", "alert_button_ok");
				}
				else{
					Application.getInstance().getPreference().setCategories(categories);
					// The categories are put into the preference before the call because that same
					// preference object is what gets sent; the nested callbacks make home data
					// load only after the update has responded.
					Application.getInstance().getWebService().updateUserPreference(Application.getInstance().getPreference(), new OnWebServiceResponse() {						
						@Override
						public void onResponse(WebServiceResponse response, Object data) {
							Application.getInstance().getWebService().loadHomeData(new OnWebServiceResponse() {								
								@Override
								public void onResponse(WebServiceResponse response, Object data) {
									
									Application.getInstance().loadHomeFragment(AskBasic2Fragment.this);
								}
							});										
						}
					});					
				}				
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so imageLoader has already been created when clear is
		// called here.
		imageLoader.clear();
	};
	


}
