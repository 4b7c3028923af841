/*
 * Checks the dashboard's KPI tabs by their rows, arrow icons and the pixels of their pie and line
 * graphs. It also checks the error view for a user with no report and the tab for a KPI sent
 * without items. Helpers wait for the pager's adapter and compare tab titles, select a page and
 * fetch its view, and render a view into a bitmap so colours can be read at chosen points. The
 * native graphics mode on the class is what makes drawing produce real pixels for these colour
 * checks.
 */
package com.ralrolia.telepathy.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest extends AppTest {

    /**
     * Waits for the pager's adapter, then asserts the tab count and each title in order, and
     * returns the pager for page().
     */
    static ViewPager tabs(MainActivity activity, String... titles) {
        final ViewPager pager = activity.findViewById(R.id.viewpager);
        Host.waitFor(() -> pager.getAdapter() != null);
        Host.settle();
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        assertEquals(titles.length, tabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabLayout.getTabAt(i).getText());
        }
        return pager;
    }

    /**
     * Selects the position and settles, then returns the view of the adapter's item at that
     * position.
     */
    static View page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        Host.settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    static Bitmap draw(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Colour at the left of the pie's ring, where the last slice ends. */
    static int pieLeft(View page) {
        Bitmap pie = draw(page.findViewById(R.id.pieGraph));
        // The radius is half the shorter side minus 15 dp; a 300x200 px view at density 2 gives
        // 100 - 30 = 70, so the pixel read is (150 - 70, 100) = (80, 100).
        int ring = Math.min(pie.getWidth(), pie.getHeight()) / 2 - (int) (15 * page.getResources().getDisplayMetrics().density);
        return pie.getPixel(pie.getWidth() / 2 - ring, pie.getHeight() / 2);
    }

    /**
     * Scans every pixel and stops at the first exact ARGB match; colours from parseColor are fully
     * opaque, so blended edge pixels do not match.
     */
    static boolean has(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void dashboardShowsATabPerKpiWithRowsArrowsLineAndPieGraph() throws Exception {
        loggedInAs("FOS001", "fos@123");
        // An order worth 50000 is posted before the dashboard opens, and the Order Value rows then
        // read Target 50000, Achieved 50000, Balance 0.
        AllTransactionActivityTest.post("{'client_id':'1','type':'ORDER','data':[{'product_id':'103','quantity':'20',"
                + "'amount':'50000','comments':''}]}");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = tabs(dashboard, "Order Value", "Orders", "Collection");
        // Only the start of the line after the label is checked.
        assertTrue(((TextView) dashboard.findViewById(R.id.lastUpdated)).getText().toString().startsWith("Last Updated\n20"));

        View orderValue = page(pager, 0);
        ViewGroup rows = orderValue.findViewById(R.id.layout_items);
        // There are four child rows; only the first three are checked for label and value.
        assertEquals(4, rows.getChildCount());
        assertEquals(Arrays.asList("Target", "50000"), Host.texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("Achieved", "50000"), Host.texts(rows.getChildAt(1)));
        assertEquals(Arrays.asList("Balance", "0"), Host.texts(rows.getChildAt(2)));
        // The target row has no left drawable; drawables are compared by ConstantState because
        // getDrawable returns a new object on each call.
        assertNull(((TextView) rows.getChildAt(0).findViewById(R.id.value)).getCompoundDrawables()[0]);
        assertSame(dashboard.getDrawable(R.drawable.img_up_arrow).getConstantState(),
                ((TextView) rows.getChildAt(1).findViewById(R.id.value)).getCompoundDrawables()[0].getConstantState());
        // The ring's colour at its left is green on Order Value and red on Orders.
        assertEquals(Color.parseColor("#27ae60"), pieLeft(orderValue));

        View orders = page(pager, 1);
        // On Orders the Achieved row shows the down arrow.
        assertSame(dashboard.getDrawable(R.drawable.img_down_arrow).getConstantState(),
                ((TextView) ((ViewGroup) orders.findViewById(R.id.layout_items)).getChildAt(1).findViewById(R.id.value))
                        .getCompoundDrawables()[0].getConstantState());
        assertEquals(Color.parseColor("#e74c3c"), pieLeft(orders));

        // The Collection line graph has both blue and green pixels, a fully transparent pixel at a
        // tenth of the width and a drawn one at nine tenths, both at mid height.
        Bitmap line = draw(page(pager, 2).findViewById(R.id.lineGraph));
        assertTrue(has(line, Color.parseColor("#2980b9")) && has(line, Color.parseColor("#27ae60")));
        assertEquals(0, line.getPixel(line.getWidth() / 10, line.getHeight() / 2));
        assertTrue(Color.alpha(line.getPixel(line.getWidth() * 9 / 10, line.getHeight() / 2)) > 0);
    }

    @Test
    public void dashboardShowsTheErrorViewForAUserWithNoReport() throws Exception {
        loggedInAs("FOS002", "fos2@123");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        final View error = dashboard.findViewById(R.id.error);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The error view shows and the pager never gets an adapter.
        assertNull(((ViewPager) dashboard.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void aKpiWithNoItemsShowsItsTabWithNoRows() throws Exception {
        // The proxy answers the report request with one KPI that has a title and no items; for
        // other requests the handler returns null.
        Host.proxy(server, request -> request.getPath().contains("reports/user") ? new MockResponse().setBody(
                "{\"response\":{\"status\":\"success\",\"data\":[{\"title\":\"Visits\"}]}}") : null);
        loggedInAs("FOS001", "fos@123");
        ViewPager pager = tabs(Robolectric.buildActivity(DashboardActivity.class).setup().get(), "Visits");
        // The Visits tab still exists, with no rows.
        assertEquals(0, ((ViewGroup) page(pager, 0).findViewById(R.id.layout_items)).getChildCount());
    }
}
