/*
 * Exercises the client list screen against a mock server: paging on scroll, a search panel that
 * lists the top five matches from three letters on, and retry of a failed page. The first test
 * scrolls from ten rows to twelve, then uses the panel to open a shop and the full results screen.
 * The second test puts a proxy in front of the server that fails the first request for each client
 * page. It checks that a failure leaves no dialog or progress bar and that a later scroll asks for
 * the page again.
 */
package com.ralrolia.telepathy.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CustomBeatsActivityTest extends AppTest {

    @Test
    public void clientsPageOnScrollSearchFromThreeLettersShowsTopFiveAndOpensShopsAndFullResults() throws Exception {
        loggedInAs("FOS001", "fos@123");
        CustomBeatsActivity clients = Robolectric.buildActivity(CustomBeatsActivity.class).setup().get();
        RecyclerView list = clients.findViewById(R.id.recycler_shop_list);
        Host.waitFor(() -> list.getAdapter() != null);
        // The first page holds ten rows; after a 5000 px scroll the count must reach twelve, so
        // the next page is appended rather than replacing the first.
        assertEquals(10, list.getAdapter().getItemCount());
        Host.settle();
        list.scrollBy(0, 5000);
        Host.settle(Duration.ofSeconds(1));
        Host.waitFor(() -> list.getAdapter().getItemCount() == 12);

        EditText search = clients.findViewById(R.id.searchView);
        View panel = clients.findViewById(R.id.layoutSearchResults);
        RecyclerView top = clients.findViewById(R.id.recycler_search);
        // Clicking the search field opens the results panel before any text is typed.
        search.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        search.setText("ben");
        Host.waitFor(() -> top.getAdapter() != null);
        // "ben" has three letters, enough to fill the top list, and only five matches are listed
        // there.
        assertEquals(5, top.getAdapter().getItemCount());
        Host.settle();
        // The fifth match opens BeatTaskActivity; the shop travels as JSON in the "shopJsonObj"
        // extra, parsed here to read its name.
        top.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent shop = shadowOf(clients).getNextStartedActivity();
        assertEquals(BeatTaskActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("Mahaveer Communications", new JsonParser().parse(shop.getStringExtra("shopJsonObj"))
                .getAsJsonObject().get("shopName").getAsString());

        // The keyboard's search action opens SearchBeatsActivity with the typed text in the
        // "search" extra.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent full = shadowOf(clients).getNextStartedActivity();
        assertEquals(SearchBeatsActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("ben", full.getStringExtra("search"));

        // With two letters the top list loses its adapter.
        search.setText("be");
        Host.settle();
        assertNull(top.getAdapter());
        // Back first closes the panel instead of finishing the screen.
        clients.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(clients.isFinishing());
    }

    @Test
    public void aFailedPageFreesTheScreenAndIsAskedForAgainOnTheNextScroll() throws Exception {
        final List<String> failed = new ArrayList<>();
        // Only the first request for each page of /api/client gets a body with status "failed" and
        // message "Try later"; the handler returns null for every other request, including a
        // repeat of a page already failed.
        MockWebServer proxy = Host.proxy(server, request -> {
            String page = request.getRequestUrl().queryParameter("page");
            if (!request.getPath().startsWith("/api/client?") || failed.contains(page)) {
                return null;
            }
            failed.add(page);
            return new MockResponse().setBody("{\"response\":{\"status\":\"failed\",\"message\":\"Try later\"}}");
        });
        loggedInAs("FOS001", "fos@123");
        Robolectric.buildActivity(CustomBeatsActivity.class).setup();
        // On this first screen the opening page fails; after its toast no dialog is left showing.
        Host.waitFor(() -> "Try later".equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        assertNull(Host.dialog());

        // A second screen finds its opening page already failed once, so that page loads, and the
        // scroll below makes the next page fail.
        CustomBeatsActivity clients = Robolectric.buildActivity(CustomBeatsActivity.class).setup().get();
        RecyclerView list = clients.findViewById(R.id.recycler_shop_list);
        Host.waitFor(() -> list.getAdapter() != null);
        Host.settle();
        list.scrollBy(0, 5000);
        Host.settle(Duration.ofSeconds(1));
        // Two entries in the failed list mean the opening page and the next page have each failed
        // once.
        Host.waitFor(() -> failed.size() == 2);
        Host.settle();
        // After the failed page the progress bar is hidden again.
        assertEquals(View.GONE, clients.findViewById(R.id.progressBar).getVisibility());
        // Scrolling up and back down asks for the failed page again; the proxy now lets it through
        // and the list reaches twelve rows.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        Host.settle(Duration.ofSeconds(1));
        Host.waitFor(() -> list.getAdapter().getItemCount() == 12);
        proxy.shutdown();
    }
}
