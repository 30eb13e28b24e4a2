package com.dalbero.tvdirect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.OnLastItemCreated;
import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.data.ProductCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Lists product categories with a checkbox per row. Check state is kept by category id in
 * checkedHash, not in the recycled views.
 */
public class CategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ProductCategory> categories;
	private ImageLoader imageLoader;
	private View latestView;
	private OnLastItemCreated lastItemListener;
	private HashMap<Integer, Boolean> checkedHash;
	private CompoundButton.OnCheckedChangeListener changedListener;

	public OnLastItemCreated getLastItemListener() {
		return lastItemListener;
	}

	public void setLastItemListener(OnLastItemCreated lastItemListener) {
		this.lastItemListener = lastItemListener;
	}

	/**
	 * Marks the given ids as checked. Ids not listed keep their current state, and nothing is
	 * unchecked.
	 */
	public void setCheckedItem(Vector<Integer> checkedItem) {
		for (int i = 0; i < checkedItem.size(); i++) {
			checkedHash.put(checkedItem.get(i), true);
		}
	}

	public CategoryAdapter(Context context,
			ArrayList<ProductCategory> categories, ImageLoader imageLoader) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		inflater = LayoutInflater.from(context);
		this.categories = categories;
		this.imageLoader = imageLoader;
		this.checkedHash = new HashMap<Integer, Boolean>();
		// One listener is shared by all rows. It takes the category id from the checkbox tag, so
		// the tag must hold the row's current id.
		this.changedListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Integer id = (Integer) buttonView.getTag();
				checkedHash.put(id, isChecked);
				Application.getInstance().writeLog(
						"set " + id + " " + isChecked);
				// Redraws the rows so each one's active/inactive icon follows its new check state.
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * The number of items in the list
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		return categories.size();
	}

	/**
	 * Returns the category at the given position.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return categories.get(position);
	}

	/**
	 * Use the category id as the item id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return categories.get(position).getId();
	}

	public boolean isItemChecked(int position) {
		ProductCategory thisItem = categories.get(position);
		if (thisItem == null)
			return false;
		// A category never checked counts as unchecked.
		return checkedHash.containsKey(thisItem.getId()) ? checkedHash
				.get(thisItem.getId()) : false;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid
		// unneccessary calls
		// to findViewById() on each row.
		ViewHolder holder;

		View thisView = convertView;
		final ProductCategory thisItem = categories.get(position);
		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the
		// convertView is null.
		if (convertView == null) {
			thisView = inflater.inflate(R.layout.register_category_view, null);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.icon = (ImageView) thisView.findViewById(R.id.category_icon);
			holder.iconActive = (ImageView) thisView
					.findViewById(R.id.category_icon_active);
			holder.text = (TextView) thisView.findViewById(R.id.category_name);
			holder.checkBox = (CheckBox) thisView
					.findViewById(R.id.category_checkbox);

			// Bind the data efficiently with the holder.
			thisView.setTag(holder);

			final ViewHolder clickHolder = holder;
			// Tapping anywhere on the row toggles the checkbox, which runs the shared listener.
			thisView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickHolder.checkBox.toggle();
				}
			});
		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) thisView.getTag();
		}

		holder.text.setText(thisItem.getName());
		// Set the tag before setChecked below. On a recycled row the listener is still attached,
		// and if it fires it writes this item's own state back.
		holder.checkBox.setTag(thisItem.getId());
		// Ids index the bundled icon arrays from 1, so id 3 uses index 2, and ids must be at least
		// 1. Ids past the array length load the icon from its URL.
		if (thisItem.getId() <= Application.iconActive.length) {
			holder.iconActive
					.setImageResource(Application.iconActive[thisItem.getId() - 1]);
		} else {
			imageLoader.loadImagePNG(thisItem.getIconUrl(), holder.iconActive);
		}
		if (thisItem.getId() <= Application.iconInactive.length) {
			holder.icon
					.setImageResource(Application.iconInactive[thisItem.getId() - 1]);
		} else {
			// The inactive icon URL is the active icon URL with "a" appended.
			imageLoader.loadImagePNG(thisItem.getIconUrl() + "a", holder.icon);
		}

		// Always set the state explicitly, since a recycled row still shows the previous item's
		// check.
		if (checkedHash.containsKey(thisItem.getId())) {
			holder.checkBox.setChecked(checkedHash.get(thisItem.getId()));
		} else {
			holder.checkBox.setChecked(false);
		}

		if (holder.checkBox.isChecked()) {
			holder.icon.setVisibility(View.GONE);
			holder.iconActive.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.iconActive.setVisibility(View.GONE);
		}

		holder.checkBox.setOnCheckedChangeListener(this.changedListener);

		// Holds whichever row was bound most recently, which is not necessarily the last position.
		latestView = thisView;

		// Fires every time the last position is bound, which can happen repeatedly as the list
		// scrolls or redraws.
		if (position == (categories.size() - 1)) {
			if (lastItemListener != null)
				lastItemListener.onLastItemCreated();
		}

		return thisView;
	}

	static class ViewHolder {
		TextView text;
		ImageView iconActive;
		ImageView icon;
		CheckBox checkBox;
	}

	public View getLatestView() {
		return latestView;
	}

}
