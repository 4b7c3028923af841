/*
 * Exercises the payment tab of the shop task screen. Each test signs in, places the simulated GPS
 * fix at shop 1, picks a product and a payment mode, fills that mode's fields with the fill helper
 * and presses submit. It then checks either the JSON body the fake server received or the refusal
 * that was shown. Text values are consumed in a fixed order, so the id arrays passed to fill must
 * list text boxes as amount, reference, then bank, while a date id may sit anywhere.
 */
package com.ralrolia.telepathy.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.BeatTaskActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BeatPaymentFragmentTest extends ShopTaskBase {

    /** Fills the boxes in order with 500, UTR7, SBI and a date field with 2024-05-02 through the date picker. */
    private static void fill(View page, int... ids) {
        // Only EditText boxes consume these values, in order, so a list with a fourth text box
        // would run past the end of the array.
        String[] values = {"500", "UTR7", "SBI"};
        int next = 0;
        for (int id : ids) {
            View field = page.findViewById(id);
            if (field instanceof EditText) {
                ((EditText) field).setText(values[next++]);
            } else {
                // Any view that is not an EditText is treated as a date field, and clicking it is
                // expected to open a DatePickerDialog, which the cast below relies on.
                field.performClick();
                DatePickerDialog picker = (DatePickerDialog) Host.dialog();
                // DatePickerDialog months are zero-based, so month 4 is May; this is the date the
                // sent JSON is checked against for non-cash modes.
                picker.updateDate(2024, 4, 2);
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Settling lets the picker's callback write the date into the field before the
                // next id is handled.
                Host.settle();
            }
        }
    }

    @Test
    public void eachModeSendsItsOwnFieldsForThePickedProduct() throws Exception {
        signedInWithLocationService();
        moveTo(Host.SHOP_1[0], Host.SHOP_1[1]);
        BeatTaskActivity task = openShop("1");
        // Holds one id array per mode, in the same order as modes and as the rows of the mode
        // list. Cash needs only an amount; NEFT and RTGS add a transaction id and a date; cheque
        // adds a number, a bank and a date.
        int[][] fields = {{R.id.cash_amount}, {R.id.neft_amount, R.id.neft_transaction_id, R.id.neft_date},
                {R.id.rtgs_amount, R.id.rtgs_transaction_id, R.id.rtgs_date},
                {R.id.cheque_amount, R.id.cheque_number, R.id.cheque_bank, R.id.cheque_date}};
        String[] modes = {"CASH", "NEFT", "RTGS", "CHEQUE"};
        // Every pass reuses the same activity, so the server's transaction list grows by one per
        // mode, and get(mode) reads this pass's body.
        for (int mode = 0; mode < 4; mode++) {
            View payment = tab(task, 1);
            // Row 5 of the product list is the prepaid SIM, whose product_id of 301 is asserted
            // below.
            pick(payment.findViewById(R.id.product), 5);
            assertEquals("Prepaid SIM (SIM-PRE)", ((TextView) payment.findViewById(R.id.product)).getText().toString());
            pick(payment.findViewById(R.id.modeLayout), mode);
            fill(payment, fields[mode]);
            payment.findViewById(R.id.submit).performClick();
            confirmSuccess();
            JsonObject sent = server.received("transaction").get(mode);
            // The coordinates come from the simulated fix and are dropped so that the string
            // compare covers only the form fields.
            sent.remove("latitude");
            sent.remove("longitude");
            // Cash (mode 0) has no date field, so its date is today's in yyyy-MM-dd form; the
            // other modes carry the picked date. ref_num appears for every mode except cash, and
            // bank appears only for cheque (mode 3). Key order is part of the expected string.
            assertEquals("{\"date\":\"" + (mode == 0 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : "2024-05-02")
                    + "\",\"client_id\":\"1\",\"product_id\":\"301\",\"type\":\"PAYMENT\",\"mode\":\"" + modes[mode]
                    + "\",\"amount\":\"500\"" + (mode > 0 ? ",\"ref_num\":\"UTR7\"" : "")
                    + (mode == 3 ? ",\"bank\":\"SBI\"" : "") + "}", sent.toString());
        }
    }

    @Test
    public void paymentWithoutAProductOrARequiredFieldIsRefused() throws Exception {
        signedInWithLocationService();
        moveTo(Host.SHOP_1[0], Host.SHOP_1[1]);
        View payment = tab(openShop("1"), 1);
        View submit = payment.findViewById(R.id.submit);
        // With no product chosen, the refusal is a toast shown before any field is checked.
        submit.performClick();
        assertEquals("Select a product", ShadowToast.getTextOfLatestToast());

        pick(payment.findViewById(R.id.product), 0);
        submit.performClick();
        // Product 0 with the default cash mode and an empty amount puts the error on the amount
        // box.
        assertNotNull(((TextView) payment.findViewById(R.id.cash_amount)).getError());

        pick(payment.findViewById(R.id.modeLayout), 1);
        // The amount and transaction id are filled but the date is left out, so the error lands on
        // the date field.
        fill(payment, R.id.neft_amount, R.id.neft_transaction_id);
        submit.performClick();
        assertNotNull(((TextView) payment.findViewById(R.id.neft_date)).getError());

        pick(payment.findViewById(R.id.modeLayout), 3);
        fill(payment, R.id.cheque_amount, R.id.cheque_number, R.id.cheque_bank);
        submit.performClick();
        assertNotNull(((TextView) payment.findViewById(R.id.cheque_date)).getError());
        // Settling lets any request started by the submits reach the server before the empty
        // check.
        Host.settle();
        assertTrue(server.received("transaction").isEmpty());
    }
}
