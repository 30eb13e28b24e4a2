/*
 * Binds a Vector of ProductOption to a spinner-style list. Each option's text is read as a hex
 * colour, and both the collapsed view and the dropdown rows show a 30x30 bitmap filled with that
 * colour. A static helper separately builds a small solid-colour bitmap.
 */
package com.dalbero.tvdirect.adapters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.ProductOption;

import java.util.Vector;

public class ColorOptionAdapter extends ArrayAdapter {

    private Fragment fragment;
    private Vector<ProductOption> options;

    /**
     * Only the context and layout go to ArrayAdapter, so its internal list stays empty; getCount
     * and getItem are overridden to read the vector instead.
     */
    public ColorOptionAdapter(Fragment fragment, Vector<ProductOption> options) {
        super(fragment.getActivity(), R.layout.color_option_item);
        this.fragment = fragment;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.color_option_item, null);
        }

        // "#" is stripped, the rest is parsed as a base-16 long, and the cast keeps the low 32
        // bits as ARGB. For example, "#FFFF0000" becomes 4294901760, which casts to -65536, opaque
        // red. Non-hex text throws NumberFormatException.
        int colorValue = (int)Long.parseLong(options.get(position).getText().replace("#", ""), 16);

        ImageView color = (ImageView)convertView.findViewById(R.id.color);
        // A new bitmap is created on every bind, including when convertView is reused.
        Bitmap colorBitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        colorBitmap.eraseColor(colorValue);
        color.setImageBitmap(colorBitmap);

        return convertView;
    }

    /**
     * Dropdown rows are built exactly like getView, so both show the same swatch.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.color_option_item, null);
        }

        int colorValue = (int)Long.parseLong(options.get(position).getText().replace("#", ""), 16);

        ImageView color = (ImageView)convertView.findViewById(R.id.color);
        Bitmap colorBitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        colorBitmap.eraseColor(colorValue);
        color.setImageBitmap(colorBitmap);

        return convertView;
    }

    /**
     * Draws bgcolor over a 2x2 ARGB_8888 bitmap; any exception during creation makes it return
     * null.
     */
    public static Bitmap getBackground(int bgcolor) {

        Bitmap result;
        try {
            int width = 2, height = 2;
            Bitmap.Config config;
            config = Bitmap.Config.ARGB_8888;
            result = Bitmap.createBitmap(width, height, config);

            Canvas canvas = new Canvas(result);
            canvas.drawColor(bgcolor);

        } catch (Exception e) {
            result = null;
        }

        return result;

    }
}
