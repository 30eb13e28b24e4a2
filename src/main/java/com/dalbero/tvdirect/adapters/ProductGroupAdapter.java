/*
 * Turns a list of categories into one flat item sequence for a grid and renders each entry with a
 * single layout. It shows either the header panel or the product panel, depending on the entry.
 * Category headers are HookTextViews whose drawing is done by a shared listener: a coloured line,
 * a scaled bar bitmap and the category name, with one of four bar/colour pairs cycled per
 * category. Products show name, price, an optional discount block and an image loaded through the
 * ImageLoader. A tap on a product is passed to the registered OnItemClickListener with the Product
 * temporarily set as the view's tag.
 */
package com.dalbero.tvdirect.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalbero.library.customviews.HookTextView;
import com.dalbero.library.customviews.ViewEventListener;
import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.Application;
import com.dalbero.tvdirect.R;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.data.ProductCategory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

public class ProductGroupAdapter implements ListAdapter {

    private Context context;
    private AdapterView.OnItemClickListener listener;
    private Vector<ProductCategory> categories;
    /**
     * Maps category id to its bar and paint; filled in the constructor and read by the header draw
     * hook.
     */
    private HashMap<Integer, BackgroundData> mapTextBackground;
    /**
     * Entries are a ProductCategory (left header), null (right header half) or a Product; a
     * Product with id 0 renders as a blank filler cell.
     */
    private Vector<Object> items;
    private BackgroundData[] backgrounds;
    private View.OnClickListener clickListener;
    private ImageLoader imageLoader;
    private ViewEventListener textDrawListener;
    private Paint textPaint;
    /**
     * Bounds of "W", measured once and used to centre header text vertically.
     */
    private Rect textBound = new Rect();
    /**
     * Set by each createBackgroundData call, so it holds the height of the last bar scaled, the
     * pink one; it sizes both header views.
     */
    private int backgroundHeight;

    public ProductGroupAdapter(Context context, Vector<ProductCategory> categories, ImageLoader imageLoader) {
        this.context = context;
        this.categories = categories;
        this.imageLoader = imageLoader;


        backgrounds = new BackgroundData[4];

        backgrounds[0] = createBackgroundData(R.drawable.bar_yellow, 0xFFFBEF63);
        backgrounds[1] = createBackgroundData(R.drawable.bar_blue, 0xFFA9E7FF);
        backgrounds[2] = createBackgroundData(R.drawable.bar_green, 0xFFB1F052);
        backgrounds[3] = createBackgroundData(R.drawable.bar_pink, 0xFFFFCBE2);

        textPaint = new Paint();
        textPaint.setColor(0xFF000000);
        // Text size is taken from a default TextView so the drawn header text matches normal text
        // size.
        textPaint.setTextSize(new TextView(context).getTextSize());
        textPaint.getTextBounds("W", 0, 1, textBound);

        mapTextBackground = new HashMap<Integer, BackgroundData>();

        items = new Vector<Object>();

        // Example: category A with 3 products and B with 2 give [A, null, a1, a2, a3, filler, B,
        // null, b1, b2]. The filler is added because the size after A is 5, so B lands at index 6.
        for (int i = 0; i < categories.size(); i++) {
            ProductCategory category = categories.get(i);

            // pad to an even index so each category header starts a new row
            if (items.size() % 2 != 0) {
                items.add(new Product());
            }

            items.add(category);

            // The null slot sits directly after its category; getView relies on this to find the
            // category at position - 1.
            items.add(null);
            // i % 4 wraps around, so the fifth category reuses the first bar and colour.
            mapTextBackground.put(category.getId(), backgrounds[i % backgrounds.length]);

            Vector<Product> products = category.getProducts();
            for (int j = 0; j < products.size(); j++) {
                items.add(products.get(j));
            }
        }

        // The product is kept under position_key because the plain tag holds the ViewHolder. The
        // product is swapped in only for the callback and the holder is then restored, so
        // recycling in getView still finds it. Parent is null and position and id are 0, so the
        // listener must read the product from the view's tag.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Product product = (Product)view.getTag(R.integer.position_key);

                if (listener != null) {
                    Object holder = view.getTag();
                    view.setTag(product);
                    listener.onItemClick(null, view, 0, 0);
                    view.setTag(holder);
                }

            }
        };

        // The header draw hook uses three tags: the id tag selects the colour data, display_key
        // decides whether the bar bitmap is drawn, and text_key holds the name.
        textDrawListener = new ViewEventListener() {

            @Override
            public boolean onDraw(View view, Canvas canvas) {
                TextView text = (TextView)view;
                int id = (Integer)text.getTag();

                BackgroundData background = mapTextBackground.get(id);

                // measure(0, 0) gives the unconstrained content width, which is where the line
                // starts.
                text.measure(0, 0);

                // The line runs from the measured text width to the full view width at half the
                // bar height; e.g. widths 40 and 540 with a bar height of 86 draw from (40,43) to
                // (540,43).
                canvas.drawLine(text.getMeasuredWidth(), (int) (backgroundHeight / 2f), text.getWidth(), (int) (backgroundHeight / 2f), background.paint);

                if ((Boolean)text.getTag(R.integer.display_key)) {
                    canvas.drawBitmap(background.background, 0, 0, background.paint);
                }

                if (text.getTag(R.integer.text_key) != null) {
                    // Baseline is the canvas centre plus half the "W" height, at x = 10.
                    canvas.drawText((String) text.getTag(R.integer.text_key), 10, canvas.getHeight() / 2f + textBound.height() / 2f, textPaint);
                }

                return true;
            }
        };
    }

    /**
     * Scales the bar to 80% of half the screen width, keeping its aspect ratio. E.g. a 1080 px
     * screen gives 432 px; a 300x60 bitmap then has ratio 1.44 and height 86. The paint colour
     * with stroke 2 draws the header line.
     */
    private BackgroundData createBackgroundData(int backgroundResourceId, int color) {
        Display display = Application.getInstance().getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        BackgroundData background = new BackgroundData();
        Bitmap original = BitmapFactory.decodeResource(context.getResources(), backgroundResourceId);

        float newWidth = ((size.x / 2f) * 0.8f);
        float ratio = newWidth / original.getWidth();

        backgroundHeight = (int)(original.getHeight() * ratio);

        Bitmap resized = Bitmap.createScaledBitmap(original, (int)newWidth, backgroundHeight, true);
        background.background = resized;

        Paint paint = new Paint();

        paint.setColor(color);
        paint.setStrokeWidth(2);

        background.paint = paint;

        return background;
    }

    public void setOnProductClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * List-level clicks are disabled for every position; product taps go through each view's own
     * click listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Observers are not kept, so nothing is notified; items is fixed at construction.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers cannot reach entries through getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // Inflation, listener wiring and sizing run only for new views; recycled views keep their
        // sizes.
        if (view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.item_sub_category, viewGroup, false);

            holder = new ViewHolder();

            // ส่วนของ category header
            holder.headerPanel = view.findViewById(R.id.header_panel);
            holder.productPanel = view.findViewById(R.id.product_panel);

            // ส่วนของ product
            holder.image = (ImageView)view.findViewById(R.id.product_image);
            holder.name = (TextView)view.findViewById(R.id.product_name);

            holder.pricePanel = view.findViewById(R.id.product_normal_price_panel);
            holder.price = (TextView)view.findViewById(R.id.product_price);

            holder.discountPanel = view.findViewById(R.id.product_discount_panel);
            holder.discountPrice = (TextView)view.findViewById(R.id.shelf_discount_price);
            holder.currentPrice = (TextView)view.findViewById(R.id.product_current_price);
            holder.discountPercent = (TextView)view.findViewById(R.id.product_discount_percent);
            holder.specialLabel = (ImageView)view.findViewById(R.id.product_special_label);

            // ส่วนของ category header
            holder.categoryHeaderLeft = (HookTextView)view.findViewById(R.id.category_header_left);
            holder.categoryHeaderRight = (HookTextView)view.findViewById(R.id.category_header_right);

            holder.categoryHeaderLeft.setEventListener(textDrawListener);
            holder.categoryHeaderRight.setEventListener(textDrawListener);

            holder.categoryHeaderLeft.getLayoutParams().height = backgroundHeight;
            holder.categoryHeaderRight.getLayoutParams().height = backgroundHeight;

            Display display = Application.getInstance().getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            float density = context.getResources().getDisplayMetrics().density;
            int unitMarginPx = (int)(10 * density);

            // Four 10 dp margins are taken off the screen width and the rest is split in two. E.g.
            // 1080 px at density 3 gives margin 30, remainder 960 and width 480; the height keeps
            // the 148:196 ratio, 196 × 3.243 = 635.
            int remainScreenSize = size.x - unitMarginPx * 4;
            int imageWidth = (int)(remainScreenSize / 2f);
            float ratio = imageWidth / 148f;
            holder.image.getLayoutParams().width = imageWidth;
            holder.image.getLayoutParams().height = (int)(196f * ratio);

            holder.categoryHeaderLeft.getLayoutParams().width = (int)(size.x / 2f);
            holder.categoryHeaderRight.getLayoutParams().width = (int)(size.x / 2f);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }

        Object item = items.get(position);

        if (item != null) {
            if (item instanceof Product) {
                holder.headerPanel.setVisibility(View.GONE);
                holder.productPanel.setVisibility(View.VISIBLE);

                Product product = (Product)item;

                // Id 0 marks a blank filler cell, handled in the else branch.
                if (product.getId() != 0) {
                    holder.name.setText(product.getName());

                    // The price is formatted, then the currency text is appended; currentPrice
                    // copies the result.
                    Application.applyMoneyText(holder.price, product.getPrice());
                    String currency = Application.getInstance().getText("currency");
                    holder.price.setText(holder.price.getText() + " " + currency);

                    holder.currentPrice.setText(holder.price.getText());

                    // A display price of zero shows only the normal price panel. Otherwise the
                    // display price is shown struck through, with a percentage from
                    // getPercent(price, displayPrice).
                    if (product.getDisplayPrice().compareTo(BigDecimal.ZERO) == 0) {
                        holder.pricePanel.setVisibility(View.VISIBLE);
                        holder.discountPanel.setVisibility(View.GONE);
                        holder.specialLabel.setVisibility(View.GONE);
                    }
                    else {
                        holder.pricePanel.setVisibility(View.GONE);
                        holder.discountPanel.setVisibility(View.VISIBLE);
                        holder.discountPrice.setPaintFlags(holder.discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        Application.applyMoneyText(holder.discountPrice, product.getDisplayPrice());
                        holder.specialLabel.setVisibility(View.VISIBLE);

                        BigDecimal percent = Application.getPercent(product.getPrice(), product.getDisplayPrice());

                        Application.applyMoneyText(holder.discountPercent, percent);
                        holder.discountPercent.setText(holder.discountPercent.getText().toString() + "%");
                    }

                    // The previous image is cleared before the load because a recycled view may
                    // still show another product's picture.
                    holder.image.setBackgroundColor(0xFFEEEEEE);
                    holder.image.setImageDrawable(null);

                    if (product.getPictures().length > 0) {
                        imageLoader.loadImage(product.getPictures()[0], holder.image);
                    }

                    view.setOnClickListener(clickListener);
                    view.setTag(R.integer.position_key, product);
                }
                else {
                    // blank filler cell
                    holder.discountPanel.setVisibility(View.GONE);
                    holder.specialLabel.setVisibility(View.GONE);
                    holder.image.setImageDrawable(null);
                    holder.image.setBackgroundColor(0xFFFFFFFF);
                    // Removing the listener keeps filler cells from firing the product click.
                    view.setOnClickListener(null);

                    holder.name.setText("");
                    holder.price.setText("");
                    holder.currentPrice.setText("");
                    holder.discountPercent.setText("");
                }

            }
            else if (item instanceof ProductCategory) {
                holder.headerPanel.setVisibility(View.VISIBLE);
                holder.productPanel.setVisibility(View.GONE);

                ProductCategory category = (ProductCategory) item;

                // A category entry uses the left header with its bar and name.
                holder.categoryHeaderRight.setVisibility(View.GONE);
                holder.categoryHeaderLeft.setVisibility(View.VISIBLE);

                holder.categoryHeaderLeft.setTag(category.getId());
                holder.categoryHeaderLeft.setTag(R.integer.display_key, true);
                holder.categoryHeaderLeft.setTag(R.integer.text_key, category.getName());
            }
        }
        else {
            // A null entry uses the right header half, which draws only the line: display_key is
            // false and the text is empty.
            holder.headerPanel.setVisibility(View.VISIBLE);
            holder.productPanel.setVisibility(View.GONE);

            holder.categoryHeaderLeft.setVisibility(View.GONE);
            holder.categoryHeaderRight.setVisibility(View.VISIBLE);

            holder.categoryHeaderRight.setTag(((ProductCategory)items.get(position - 1)).getId());
            holder.categoryHeaderRight.setTag(R.integer.display_key, false);
            holder.categoryHeaderRight.setTag(R.integer.text_key, "");
        }

        return view;
    }

    @Override
    public int getItemViewType(int i) {
        // A single view type is enough because one layout serves headers, products and fillers.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when there are no categories.
        return false;
    }

    static class ViewHolder {

        View headerPanel, productPanel;
        ImageView image;
        TextView name;
        View pricePanel, discountPanel;
        TextView price, currentPrice;
        TextView discountPrice;
        TextView discountPercent;
        ImageView specialLabel;
        HookTextView categoryHeaderLeft, categoryHeaderRight;
    }

    /**
     * Scaled bar bitmap plus the paint used for both the header line and drawing the bitmap.
     */
    static class BackgroundData {

        Bitmap background;
        Paint paint;
    }
}
