/*
 * Shows the search subcategories held by Application in a grid and opens a product's detail screen
 * when an item is tapped. A tap fetches the full product from the web service, clears both stored
 * option positions, and swaps a ProductDetailFragment into home_container with a back-stack entry.
 */
package com.dalbero.tvdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.adapters.ProductGroupAdapter;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.webservice.OnWebServiceResponse;
import com.dalbero.tvdirect.webservice.WebServiceResponse;
import com.dalbero.tvdirect.webservice.data.ProductResponse;

public class ProductGroupListFragment extends TVDFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product_group_list, container, false);

        GridView         gridView = (GridView) rootView.findViewById(R.id.product_group_list);
        ProductGroupAdapter adapter = new ProductGroupAdapter(getActivity(), Application.getInstance().getSearchSubCategories(), getImageLoader());
        adapter.setOnProductClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped view carries its Product as its tag, so position and id are not used
                // to find it.
                Product product = (Product) view.getTag();
                Application.getInstance().getWebService().loadProduct(product.getId(), new OnWebServiceResponse() {
                    @Override
                    public void onResponse(WebServiceResponse response, Object data) {
                        ProductResponse r = (ProductResponse) data;
                        // Resets both stored option positions to -1, so positions saved while
                        // viewing an earlier product are not carried over.
                        Application.getInstance().setOption1(-1);
                        Application.getInstance().setOption2(-1);
                        ProductDetailFragment fragment = ProductDetailFragment.newInstance(r.getProduct());
                        // Goes through the activity's fragment manager and names the back-stack
                        // entry after this class, so Back pops the detail screen and returns to
                        // the grid.
                        Application.getInstance().getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.home_container, fragment)
                                .addToBackStack(ProductGroupListFragment.this.getClass().getName())
                                .commit();
                    }
                });
            }
        });

        gridView.setAdapter(adapter);
        return rootView;
    }
}
