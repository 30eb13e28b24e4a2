/*
 * Drives the ways a user finds products: the side menu's category rows, the child-and-mom gender
 * and age search, the header keyword search, and the product detail screen with its pictures, wish
 * toggle, stock state and option spinners. Each test starts from launchHome and acts through
 * inherited helpers such as click, screen, view and waitFor. It then checks which fragment is
 * shown and what the views and Application hold afterwards. The counts, ids and texts asserted
 * here are tied to the data the app loads during these tests, so changing that data means changing
 * these expectations.
 */
package com.dalbero.tvdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbero.library.customviews.HookTextView;
import com.dalbero.library.network.ImageDownloader;
import com.dalbero.library.network.ImageLoader;
import com.dalbero.tvdirect.adapters.ColorOptionAdapter;
import com.dalbero.tvdirect.adapters.ProductAdapter;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.data.ProductCategory;
import com.dalbero.tvdirect.fragments.HomeFragment;
import com.dalbero.tvdirect.fragments.MemberAccessFragment;
import com.dalbero.tvdirect.fragments.ProductDetailFragment;
import com.dalbero.tvdirect.fragments.ProductGroupListFragment;
import com.dalbero.tvdirect.fragments.ProductListFragment;
import com.dalbero.tvdirect.fragments.ShoppingCartFragment;
import com.dalbero.tvdirect.fragments.WebViewFragment;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class FindingProductsTest extends AppTestCase {

    /**
     * Looks the id up inside the drawer_layout subtree rather than the whole activity, so the
     * side-menu tests below read the drawer's own copies of ids such as gender_man, which the
     * question screens also use.
     */
    private View sideMenu(int id) {
        return activity.findViewById(R.id.drawer_layout).findViewById(id);
    }

    @Test
    public void sideMenuCategoryListsItsProducts() {
        launchHome();
        ViewGroup categories = (ViewGroup) sideMenu(R.id.side_menu_container);
        // Seven category rows are expected; row 1 holds the category name and its count "2", which
        // matches the two products the grid shows after the tap below.
        assertEquals(7, categories.getChildCount());
        assertEquals(java.util.Arrays.asList("สุขภาพ", "2"), texts(categories.getChildAt(1)));

        // Row 6's icon is fetched, not bundled: its tag holds the ImageDownloader, and the url
        // ends in the server image path for category 11.
        ImageView loaded = (ImageView) categories.getChildAt(6).findViewById(R.id.category_icon);
        assertTrue(((ImageDownloader) loaded.getTag()).url.endsWith("/img/category/11s.png"));

        click(categories.getChildAt(1));
        // The list screen gets the tapped category's name through its key_title_name argument.
        assertEquals("สุขภาพ", screen(ProductListFragment.class).getArguments().getString("key_title_name"));
        GridView grid = (GridView) view(R.id.product_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The adapter count is known at once, but the grid creates child views only after layout,
        // so the test waits for both cells before clicking one.
        waitFor(() -> grid.getChildCount() == 2);
        clickAndLeave(grid.getChildAt(0));
        assertEquals(201, shownProduct().getId());
    }

    @Test
    public void childAndMomSearchesSubCategoriesByGenderAndAge() {
        launchHome();
        // Row 6 is the child-and-mom entry; tapping it swaps the drawer's main panel for the
        // child-mom panel instead of opening a product list.
        click(((ViewGroup) sideMenu(R.id.side_menu_container)).getChildAt(6));
        assertEquals(View.VISIBLE, sideMenu(R.id.child_mom_panel).getVisibility());
        assertEquals(View.GONE, sideMenu(R.id.main_panel).getVisibility());
        assertTrue(texts(sideMenu(R.id.child_mom_panel)).containsAll(java.util.Arrays.asList("แม่และเด็ก", "เด็กผู้หญิง", "3")));

        // Gender, one age range and then special_search form the query; its result is one
        // sub-category, kept by Application in getSearchSubCategories for the group list screen.
        click(sideMenu(R.id.gender_woman));
        click(sideMenu(R.id.search_range1));
        click(sideMenu(R.id.special_search));
        screen(ProductGroupListFragment.class);
        assertEquals(1, Application.getInstance().getSearchSubCategories().size());
        ProductCategory babies = Application.getInstance().getSearchSubCategories().get(0);
        assertEquals("ของใช้เด็กอ่อน", babies.getName());

        GridView grid = (GridView) view(R.id.product_group_list);
        // One sub-category yields three grid cells. Cell 0 carries the header, whose HookTextView
        // keeps the name as a tag under R.integer.text_key, and clicking cell 2 opens product
        // 1103.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("ของใช้เด็กอ่อน", ((HookTextView) grid.getChildAt(0).findViewById(R.id.category_header_left)).getTag(R.integer.text_key));
        click(grid.getChildAt(2));
        assertEquals(1103, shownProduct().getId());
    }

    @Test
    public void childAndMomGridCellsAreReusedCleanly() {
        launchHome();
        click(((ViewGroup) sideMenu(R.id.side_menu_container)).getChildAt(6));
        click(sideMenu(R.id.gender_man));
        // Choosing two age ranges with the male gender widens the result to more than three cells;
        // cell 2 is a discounted product showing 30.30%.
        click(sideMenu(R.id.search_range1));
        click(sideMenu(R.id.search_range2));
        click(sideMenu(R.id.special_search));
        GridView grid = (GridView) screen(ProductGroupListFragment.class).getView().findViewById(R.id.product_group_list);
        waitFor(() -> grid.getChildCount() > 3);
        View cell = grid.getChildAt(2);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.product_discount_panel).getVisibility());
        assertEquals("30.30%", ((TextView) cell.findViewById(R.id.product_discount_percent)).getText().toString());
        clickAndLeave(cell);
        assertEquals(1101, shownProduct().getId());

        // Passing cell back as convertView for position 3 imitates the grid recycling it. The
        // discount panel and special label must be GONE again, so the adapter has to reset what
        // cell 2 had made visible.
        grid.getAdapter().getView(3, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.product_discount_panel).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.product_special_label).getVisibility());
    }

    @Test
    public void gridCellOfAProductWithoutPicturesShowsNoOldPicture() {
        launchHome();
        openProduct(101);
        // A product with an empty pictures array, not null, is the case this test rebinds onto a
        // cell that already shows a picture.
        Product bare = new Product();
        bare.setName("ไม่มีรูป");
        bare.setPrice(BigDecimal.ONE);
        bare.setPictures(new String[0]);
        ProductAdapter adapter = new ProductAdapter(activity, new ArrayList<Product>(Arrays.asList(shownProduct(), bare)),
                new ImageLoader(activity));
        View cell = adapter.getView(0, null, null);
        ImageView picture = (ImageView) cell.findViewById(R.id.product_image);
        // The first picture must finish loading before the cell is reused; otherwise the final
        // null check would pass without testing anything.
        waitFor(() -> picture.getDrawable() != null);
        adapter.getView(1, cell, null);
        // No drawable may remain from product 101 once the cell shows the product without
        // pictures.
        assertNull(picture.getDrawable());
    }

    @Test
    public void supportPageVersionAndProfileForAGuest() {
        launchHome();
        ViewGroup bottom = (ViewGroup) sideMenu(R.id.side_menu_bottom);
        // Bottom row 2 is the version line, row 1 opens the support page by its relative path, and
        // row 0 opens member access for a user who is not logged in.
        assertEquals("Version: 1.0.0", texts(bottom.getChildAt(2)).get(0));
        click(bottom.getChildAt(1));
        assertEquals("Web/TVDSupport.aspx", screen(WebViewFragment.class).getArguments().getString("web_url"));
        click(bottom.getChildAt(0));
        screen(MemberAccessFragment.class);
    }

    @Test
    public void headerSearchShowsResultsOrTheNotFoundPanel() {
        launchHome();
        click(R.id.search_button);
        // The search button swaps the header logo for the search box.
        assertEquals(View.VISIBLE, view(R.id.search_box).getVisibility());
        assertEquals(View.GONE, view(R.id.main_logo).getVisibility());
        search("เครื่องนวด");
        assertEquals("เครื่องนวด", screen(ProductListFragment.class).getArguments().getString("key_title_name"));
        GridView grid = (GridView) view(R.id.product_grid);
        // This keyword matches one product, and that product opens as 201.
        assertEquals(1, grid.getAdapter().getCount());
        waitFor(() -> grid.getChildCount() == 1);
        click(grid.getChildAt(0));
        assertEquals(201, shownProduct().getId());

        click(R.id.search_button);
        // A keyword with no matches still opens a list screen, but the grid is hidden and the
        // not-found panel appears once the search has answered.
        search("ไม่มีสินค้านี้");
        screen(ProductListFragment.class);
        waitFor(() -> view(R.id.search_not_found_panel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.product_grid).getVisibility());

        click(R.id.search_button);
        // close_btn hides the search box and brings the logo back.
        click(R.id.close_btn);
        assertEquals(View.GONE, view(R.id.search_box).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.main_logo).getVisibility());
    }

    /**
     * Remembers the current screen, types the keyword and fires IME_ACTION_DONE as the keyboard
     * would. It then waits until a different screen object is shown, so a second search from one
     * list screen to another is noticed by identity, not by fragment class.
     */
    private void search(String keyword) {
        Object before = screen();
        EditText box = (EditText) view(R.id.search_text_box);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> screen() != before);
    }

    @Test
    public void productDetailShowsPricesPicturesAndTogglesTheWishList() {
        launchHome();
        openProduct(101);
        assertEquals("หม้อทอดไร้น้ำมัน", text(R.id.product_name));
        // Worked numbers: the discount is 3,990.00 − 2,490.00 = 1,500.00, and 1,500 / 3,990 =
        // 0.37594, shown as 37.59%.
        assertEquals("3,990.00 บาท", text(R.id.product_price));
        assertEquals("2,490.00 บาท", text(R.id.product_total_price));
        assertEquals("1,500.00", text(R.id.product_discount_price));
        assertEquals("(37.59%)", text(R.id.product_discount_percent));

        ViewPager pager = (ViewPager) view(R.id.product_image_pager);
        // The pager reports two more pages than the product's two pictures.
        assertEquals(2 + 2, pager.getAdapter().getCount());
        ViewGroup bullets = (ViewGroup) view(R.id.image_bullet_panel);
        ProductDetailFragment detail = (ProductDetailFragment) screen();
        // Pager position 2 must light bullet 1 and dim bullet 0, so pager positions run one ahead
        // of picture indexes.
        pager.setCurrentItem(2);
        assertEquals(detail.bulletOn, ((ImageView) bullets.getChildAt(1)).getDrawable());
        assertEquals(detail.bulletOff, ((ImageView) bullets.getChildAt(0)).getDrawable());

        assertFalse(shownProduct().getWish());
        // The wish flag is set after the server answers, hence the wait. Reopening the product
        // from home shows it still set.
        click(R.id.wish_list_icon);
        waitFor(() -> shownProduct().getWish());
        click(R.id.main_logo);
        screen(HomeFragment.class);
        openProduct(101);
        assertTrue(shownProduct().getWish());

        // Buy now adds the product and opens the cart, whose title counts one item and whose first
        // entry is product 101.
        click(R.id.buy_now_button);
        screen(ShoppingCartFragment.class);
        assertEquals("สินค้าในรถเข็น 1 ชิ้น", text(R.id.product_count_title));
        assertEquals(101, Application.getInstance().getShoppingCarts().get(0).getProductId());
    }

    @Test
    public void unavailableProductShowsOutOfStockAndDoesNotSell() {
        launchHome();
        openProduct(103);
        // Product 103 is out of stock: the add and buy taps leave the detail screen in place and
        // the cart badge stays hidden.
        assertEquals(View.VISIBLE, view(R.id.out_of_stock).getVisibility());
        click(R.id.add_cart_button);
        click(R.id.buy_now_button);
        assertTrue(screen() instanceof ProductDetailFragment);
        assertEquals(View.GONE, view(R.id.cart_count).getVisibility());
    }

    @Test
    public void choosingAnOptionOpensThatOptionsProduct() {
        launchHome();
        openProduct(605);
        Spinner colours = (Spinner) view(R.id.product_option_1);
        assertTrue(colours.getAdapter() instanceof ColorOptionAdapter);
        ImageView swatch = (ImageView) colours.getAdapter().getView(0, null, colours).findViewById(R.id.color);
        // The colour adapter draws a swatch bitmap; an opaque first pixel (alpha 0xFF) shows a
        // colour was painted rather than left transparent.
        assertEquals(0xFF, Color.alpha(((BitmapDrawable) swatch.getDrawable()).getBitmap().getPixel(0, 0)));
        // Each option value maps to its own product, so selecting colour 1 of product 605 replaces
        // the shown product with 606.
        colours.setSelection(1);
        waitFor(() -> shownProduct().getId() == 606);

        openProduct(601);
        // Product 601 has two spinners: sizes first, with "M" at index 1, then colours. Choosing
        // colour 1 there leads to 602.
        Spinner sizes = (Spinner) view(R.id.product_option_1);
        assertEquals("M", sizes.getAdapter().getItem(1));
        assertTrue(((Spinner) view(R.id.product_option_2)).getAdapter() instanceof ColorOptionAdapter);
        ((Spinner) view(R.id.product_option_2)).setSelection(1);
        waitFor(() -> shownProduct().getId() == 602);
    }

}
