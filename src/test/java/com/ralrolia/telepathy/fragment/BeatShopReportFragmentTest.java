/*
 * Checks the shop report tab: one KPI card per seeded client KPI, the card colours, the arrows on
 * each row, and the error view for a shop whose report cannot be shown. The seed is rewritten to a
 * temp file so that shop C001 has five client KPIs. A cash payment of 8000 is posted straight
 * through the API client first, so the Collection card shows an achievement while Order Value
 * stays at zero. The row helper reads each row as "title value arrow".
 */
package com.ralrolia.telepathy.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.network.ApiClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BeatShopReportFragmentTest extends ShopTaskBase {

    /** Shop C001 gets five client KPIs, one more than the palette's four colours. */
    @Override
    protected String seedPath() throws Exception {
        // Reads the base class's seed file, parses it with Gson and edits the parsed copy in
        // memory; the base file on disk is not written.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(super.seedPath())),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The path targets, client, C001 must exist in the seed, or getAsJsonObject returns null
        // and the next line throws.
        JsonObject targets = seed.getAsJsonObject("targets").getAsJsonObject("client").getAsJsonObject("C001");
        targets.addProperty("Orders", "5");
        targets.addProperty("Stock Updates", "3");
        targets.addProperty("Visits", "2");
        // The edited seed is written to a fresh temp file, and that file's path replaces the base
        // one.
        Path copy = Files.createTempFile("seed", ".json");
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        return copy.toString();
    }

    /** A KPI card's row as "title value arrow", arrow being up, down or none. */
    private static String row(ViewGroup card, int index) {
        // The index counts children of layout_items; the asserts below use 0 for Target, 1 for
        // Achieved and 3 for Projection.
        View row = ((ViewGroup) card.findViewById(R.id.layout_items)).getChildAt(index);
        TextView value = row.findViewById(R.id.value);
        // Index 0 of getCompoundDrawables is the left drawable; when none is set, res stays 0 and
        // the row reads "none".
        Drawable arrow = value.getCompoundDrawables()[0];
        // Robolectric's shadow records which resource id the drawable was created from, and that
        // is how up and down arrows are told apart.
        int res = arrow == null ? 0 : shadowOf(arrow).getCreatedFromResId();
        return ((TextView) row.findViewById(R.id.title)).getText() + " " + value.getText() + " "
                + (res == R.drawable.img_up_arrow ? "up" : res == R.drawable.img_down_arrow ? "down" : "none");
    }

    @Test
    public void reportShowsAKpiCardPerKpiInPaletteColoursWithUpAndDownArrows() throws Exception {
        signedInWithLocationService();
        // The call is executed synchronously, so the server already holds the 8000 cash payment
        // for client 1 when the report loads.
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).sendTransactionToServer(RequestBody.create(MediaType.parse(
                "application/json"), "{\"client_id\":\"1\",\"type\":\"PAYMENT\",\"mode\":\"CASH\",\"amount\":\"8000\"}")).execute();
        View report = tab(openShop("1"), 3);
        // The progress view turning GONE marks the end of the report request.
        Host.waitFor(() -> report.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("Sri Ganesh Mobiles", ((TextView) report.findViewById(R.id.shopName)).getText().toString());
        ViewGroup cards = report.findViewById(R.id.layout_base);
        // The fifth card reuses the first colour, so four colours cycle: card index 4 maps to 4
        // mod 4 = 0, which is red again.
        String[] palette = {"#e74c3c", "#27ae60", "#2980b9", "#8e44ad", "#e74c3c"};
        String[] titles = {"Order Value", "Collection", "Orders", "Stock Updates", "Visits"};
        assertEquals(5, cards.getChildCount());
        for (int i = 0; i < 5; i++) {
            ViewGroup card = (ViewGroup) cards.getChildAt(i);
            assertEquals(titles[i], ((TextView) card.findViewById(R.id.kpiName)).getText().toString());
            assertEquals(android.graphics.Color.parseColor(palette[i]),
                    ((ColorDrawable) card.findViewById(R.id.layout_items).getBackground()).getColor());
        }
        // The Target row has no arrow. Achieved 0 against a target of 10000 shows a down arrow,
        // and the 8000 collection shows an up arrow.
        assertEquals("Target 10000 none", row((ViewGroup) cards.getChildAt(0), 0));
        assertEquals("Achieved 0 down", row((ViewGroup) cards.getChildAt(0), 1));
        assertEquals("Achieved 8000 up", row((ViewGroup) cards.getChildAt(1), 1));
        assertEquals("Projection 0 down", row((ViewGroup) cards.getChildAt(0), 3));

        // For shop 4 the report tab ends its load with the error view visible.
        View missing = tab(openShop("4"), 3);
        Host.waitFor(() -> missing.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, missing.findViewById(R.id.error).getVisibility());
    }
}
