package com.ralrolia.telepathy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.BeatPlanActivity;
import com.ralrolia.telepathy.activity.BeatTaskActivity;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.receiver.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the shop task tests: FOS001 signed in, a location service, the task screen, its tabs and pickers. */
public abstract class ShopTaskBase extends AppTest {

    /** FOS001 signed in with the product categories stored as login stores them, and a location service listening. */
    protected void signedInWithLocationService() throws Exception {
        loggedInAs("FOS001", "fos@123");
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).saveCategoryList(ApiClient.getInstance(
                RuntimeEnvironment.getApplication()).getProductList().execute().body().getResponse().getData().getCategories());
        BeatPlanActivity.locationService = Robolectric.buildService(LocationService.class).create().get();
        BeatPlanActivity.locationService.startUpdatingLocation();
    }

    /** The GPS reports a new fix at the given place (after the listener's 5 s interval). */
    public static void moveTo(double lat, double lng) {
        Host.settle(Duration.ofSeconds(6));
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE))
                .simulateLocation(Host.fix(lat, lng));
        Host.settle();
    }

    protected BeatTaskActivity openShop(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeatTaskActivity.class)
                .putExtra("shopJsonObj", server.shop(id).toString());
        return Robolectric.buildActivity(BeatTaskActivity.class, intent).setup().get();
    }

    /** Shows the tab at the position and returns its page. */
    public static View tab(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        Host.settle();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Clicks the view, then picks the row at the position in the DialogPlus list it opened. */
    public static void pick(View opener, int position) {
        opener.performClick();
        Host.settle();
        ListView list = dialogList(opener.getRootView());
        list.performItemClick(null, position + list.getHeaderViewsCount(), position);
        Host.settle();
    }

    private static ListView dialogList(View view) {
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView inner = dialogList(((ViewGroup) view).getChildAt(i));
            found = inner != null ? inner : found;
        }
        return found;
    }

    public static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** Waits for the success dialog of a sent transaction and presses its OK. */
    public static void confirmSuccess() {
        Host.waitFor(() -> Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView())
                .contains("Transaction successful"));
        Host.dialog().findViewById(R.id.text_yes).performClick();
        Host.settle();
    }
}
