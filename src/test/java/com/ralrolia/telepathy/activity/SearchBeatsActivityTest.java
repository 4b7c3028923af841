/*
 * Checks the shop search screen, launched with a "search" extra. The first page holds ten results,
 * and scrolling past the end loads more, bringing the count to eleven. A search with no matches
 * shows an empty message, and a failed status is shown as a toast with no dialog left open. The
 * proxy rewrites only requests whose text query is "fail".
 */
package com.ralrolia.telepathy.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SearchBeatsActivityTest extends AppTest {

    /**
     * Builds a fresh search screen with the text in the "search" extra.
     */
    private static SearchBeatsActivity search(String text) {
        return Robolectric.buildActivity(SearchBeatsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchBeatsActivity.class).putExtra("search", text)).setup().get();
    }

    @Test
    public void resultsPageThroughTheClientsMatchingTheSearchOrSayNoneFoundOrWhyTheSearchFailed() throws Exception {
        MockWebServer proxy = Host.proxy(server, request -> "fail".equals(request.getRequestUrl().queryParameter("text"))
                ? new MockResponse().setBody("{\"response\":{\"status\":\"failed\",\"message\":\"Try later\"}}") : null);
        loggedInAs("FOS001", "fos@123");
        SearchBeatsActivity results = search("o");
        RecyclerView list = results.findViewById(R.id.recycler_shop_list);
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
        Host.settle();
        // Scrolling far past the last row triggers the next-page load. One second of settling lets
        // it run before waiting for the eleventh item.
        list.scrollBy(0, 5000);
        Host.settle(Duration.ofSeconds(1));
        Host.waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Row 10 is off screen until scrolled to, and findViewHolderForAdapterPosition returns
        // null for a position that is not laid out.
        list.scrollToPosition(10);
        Host.settle();
        assertTrue(Host.texts(list.findViewHolderForAdapterPosition(10).itemView).contains("Anand Mobile Gallery"));

        TextView empty = search("zzz").findViewById(R.id.emptyData);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No shops found", empty.getText().toString());

        // The proxy answers this query with status failed and message "Try later"; that message
        // must reach a toast and no dialog may remain.
        search("fail");
        Host.waitFor(() -> "Try later".equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        assertNull(Host.dialog());
        proxy.shutdown();
    }
}
