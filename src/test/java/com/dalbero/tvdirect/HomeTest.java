/*
 * Exercises the first-run questions and the home screen: answering gender, age and categories
 * once, the category icons, the banner pager and its extra end pages, the category shelves, header
 * state, and rebuilding the activity. Tests act through inherited AppTestCase helpers. Banner
 * pages are read from HomeFragment's child fragment manager through bannerPage, which waits until
 * the page for a pager position exists and has a view.
 */
package com.dalbero.tvdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalbero.library.network.ImageDownloader;
import com.dalbero.tvdirect.data.Product;
import com.dalbero.tvdirect.fragments.HomeBannerFragment;
import com.dalbero.tvdirect.fragments.HomeFragment;
import com.dalbero.tvdirect.fragments.ProductDetailFragment;
import com.dalbero.tvdirect.fragments.ProductListFragment;
import com.dalbero.tvdirect.fragments.ShoppingCartFragment;
import com.dalbero.tvdirect.fragments.TVDFragment;
import com.dalbero.tvdirect.fragments.WebViewFragment;
import com.dalbero.tvdirect.fragments.ask.AskBasic2Fragment;
import com.dalbero.tvdirect.fragments.ask.AskBasicFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestCase {

    @Test
    public void questionsAreAnsweredOnceThenTheHomeScreenShows() {
        launch();
        screen(AskBasicFragment.class);
        click(R.id.ask_male_ok);
        // Pressing OK before choosing a gender leaves the question screen in place.
        assertTrue(screen() instanceof AskBasicFragment);
        click(R.id.gender_man);
        // Choosing man reveals the male age panel. Its third row (index 2) is saved as age range
        // 3, and man is saved as gender 1.
        assertEquals(View.VISIBLE, view(R.id.ask_age_select_male_panel).getVisibility());
        click(((ViewGroup) view(R.id.ask_age_select_male_panel)).getChildAt(2));
        click(R.id.ask_male_ok);

        screen(AskBasic2Fragment.class);
        assertEquals(1, Application.getInstance().getPreference().getGender());
        assertEquals(3, Application.getInstance().getPreference().getAgeRange());
        ListView list = (ListView) view(R.id.ask_category_list);
        waitFor(() -> list.getChildCount() >= 3);
        click(list.getChildAt(0));
        // Two chosen categories are refused with the count alert; after a third is picked, confirm
        // moves on to the home screen.
        click(list.getChildAt(2));
        click(R.id.ask_category_confirm);
        assertEquals(string("alert_validate_category_count"), alertMessage());
        answerAlert(android.content.DialogInterface.BUTTON_POSITIVE);

        click(list.getChildAt(1));
        click(R.id.ask_category_confirm);
        screen(HomeFragment.class);

        // After finishing and relaunching, the questions are skipped and home shows at once, so
        // the answers outlive the activity.
        activity.finish();
        launch();
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void categoryIconsAreBuiltInOrLoadedFromTheServer() {
        launch();
        screen(AskBasicFragment.class);
        click(R.id.gender_woman);
        click(((ViewGroup) view(R.id.ask_age_select_female_panel)).getChildAt(0));
        click(R.id.ask_female_ok);
        ListView list = (ListView) screen(AskBasic2Fragment.class).getView().findViewById(R.id.ask_category_list);
        // Row 0's icon is bundled and set at once. Row 6's active and normal icons only become
        // BitmapDrawables after their download, hence the wait.
        View builtIn = list.getAdapter().getView(0, null, list);
        assertTrue(((ImageView) builtIn.findViewById(R.id.category_icon_active)).getDrawable() != null);
        View loaded = list.getAdapter().getView(6, null, list);
        waitFor(() -> ((ImageView) loaded.findViewById(R.id.category_icon_active)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) loaded.findViewById(R.id.category_icon)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void homeShowsTheBannersAndTheChosenCategoriesShelves() {
        launchHome();
        ViewPager banners = (ViewPager) view(R.id.home_banner_pager);
        // Three banners plus two extra pages. The pager starts at position 1, which shows banner
        // 0; position 0 shows banner 2, so swiping back from the first banner shows the last.
        assertEquals(3 + 2, banners.getAdapter().getCount());
        assertEquals(1, banners.getCurrentItem());
        assertEquals(2, bannerPage(0).getArguments().getInt("pageInt"));
        assertEquals(0, bannerPage(1).getArguments().getInt("pageInt"));

        ViewGroup shelves = (ViewGroup) view(R.id.home_shelves);
        // Three shelves are expected. The first is headed by its category name and lists a product
        // with its price and total, and no "0.00" text appears anywhere in it.
        assertEquals(3, shelves.getChildCount());
        List<String> firstShelf = texts(shelves.getChildAt(0));
        assertEquals("เครื่องใช้ไฟฟ้า", firstShelf.get(0));
        assertTrue(firstShelf.containsAll(java.util.Arrays.asList("หม้อทอดไร้น้ำมัน", "3,990.00", "2,490.00")));
        assertFalse(firstShelf.contains("0.00"));
    }

    @Test
    public void bannerAndShelfTapsOpenWhatTheyPointAt() {
        launchHome();
        // Pager position 1 (banner 0) opens product 201, position 2 opens a deal list of two
        // products, and position 0 opens the support page.
        click(bannerPage(1).getView());
        assertEquals(201, productShown());

        click(R.id.main_logo);
        screen(HomeFragment.class);
        click(bannerPage(2).getView());
        assertEquals("ดีลเครื่องใช้ไฟฟ้า", screen(ProductListFragment.class).getArguments().getString("key_title_name"));
        assertEquals(2, ((android.widget.GridView) view(R.id.product_grid)).getAdapter().getCount());

        click(R.id.main_logo);
        screen(HomeFragment.class);
        click(bannerPage(0).getView());
        assertEquals("Web/TVDSupport.aspx", screen(WebViewFragment.class).getArguments().getString("web_url"));

        click(R.id.main_logo);
        ViewGroup shelf = (ViewGroup) screen(HomeFragment.class).getView().findViewById(R.id.home_shelves);
        // Item 1 of the second shelf is a product; after going back, item 0 of the first shelf
        // (the first shelf_items found) opens that shelf's category list.
        ViewGroup items = (ViewGroup) shelf.getChildAt(1).findViewById(R.id.shelf_items);
        click(items.getChildAt(1));
        assertEquals(201, productShown());

        activity.onBackPressed();
        screen(HomeFragment.class);
        items = (ViewGroup) view(R.id.home_shelves).findViewById(R.id.shelf_items);
        click(items.getChildAt(0));
        assertEquals("เครื่องใช้ไฟฟ้า", screen(ProductListFragment.class).getArguments().getString("key_title_name"));
    }

    @Test
    public void headerShowsTheCartCountAndOpensTheSideMenu() {
        launchHome();
        // The badge is hidden while the cart is empty, shows "1" after an add, and keeps that
        // count back on home.
        assertEquals(View.GONE, view(R.id.cart_count).getVisibility());
        click(bannerPage(1).getView());
        screen(ProductDetailFragment.class);
        click(R.id.add_cart_button);
        waitFor(() -> view(R.id.cart_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(R.id.cart_count));

        click(R.id.main_logo);
        screen(HomeFragment.class);
        assertEquals("1", text(R.id.cart_count));
        click(R.id.side_menu_button);
        // The side-menu button opens the drawer without finishing the activity.
        assertTrue(drawerOpens());
        assertFalse(activity.isFinishing());

        click(bannerPage(1).getView());
        screen(ProductDetailFragment.class);
        clickAndLeave(view(R.id.cart_button));
        screen(ShoppingCartFragment.class);
    }

    @Test
    public void headerRequestsMadeBeforeTheScreenExistsAreKept() {
        launchHome();
        // showBackButton and then hideBackButton are called before the fragment is attached. Once
        // committed, the header shows the side-menu button and no back button, so the last request
        // made while detached is the one applied.
        TVDFragment list = ProductListFragment.newInstance("-", new ArrayList<Product>());
        list.showBackButton();
        list.hideBackButton();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, list).addToBackStack(null).commit();
        screen(ProductListFragment.class);
        assertEquals(View.GONE, view(R.id.back_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.side_menu_button).getVisibility());
    }

    @Test
    public void bannersAndPicturesShowAgainWhenTheScreenIsRebuilt() {
        launchHome();
        // After recreate, the test must take the new activity from controller, or later lookups
        // would hit the destroyed one.
        controller.recreate();
        activity = controller.get();
        // The rebuilt banner page sets its image download again, seen as an ImageDownloader tag.
        assertTrue(bannerPage(1).getView().findViewById(R.id.imageBanner).getTag() instanceof ImageDownloader);

        openProduct(101);
        controller.recreate();
        activity = controller.get();
        ViewPager pictures = (ViewPager) screen(ProductDetailFragment.class).getView().findViewById(R.id.product_image_pager);
        waitFor(() -> pictures.getChildCount() > 0);
    }

    /**
     * Waits for the page itself and for its view, because click and findViewById need the view,
     * not just the fragment.
     */
    private Fragment bannerPage(int position) {
        HomeFragment home = screen(HomeFragment.class);
        waitFor(() -> page(home, position) != null && page(home, position).getView() != null);
        return page(home, position);
    }

    /**
     * Matches a child fragment by its realInt argument, which is the pager position; pageInt holds
     * which banner that position shows. Returns null when no such page exists yet, which
     * bannerPage treats as not ready.
     */
    private static Fragment page(HomeFragment home, int position) {
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof HomeBannerFragment && page.getArguments().getInt("realInt") == position) {
                return page;
            }
        }
        return null;
    }

    /**
     * Reads the product id from the key_product argument the detail screen was opened with.
     */
    private int productShown() {
        ProductDetailFragment detail = screen(ProductDetailFragment.class);
        return ((com.dalbero.tvdirect.data.Product) detail.getArguments().getSerializable("key_product")).getId();
    }
}
