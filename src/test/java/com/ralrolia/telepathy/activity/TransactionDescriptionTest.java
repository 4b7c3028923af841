/*
 * Posts a NEFT payment, a cash payment, a two-line order and a two-line stock entry for client 2,
 * then opens each from the transaction list and checks its details. The list holds them newest
 * first, so position 0 is the stock entry and position 3 the NEFT payment. Order and stock items
 * get one line each. A payment shows mode and amount, and a transfer adds its transaction id and
 * date, with the bank name view hidden.
 */
package com.ralrolia.telepathy.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TransactionDescriptionTest extends AppTest {

    /**
     * Texts of the details body only; header texts such as type and shop name sit outside this
     * layout.
     */
    private static List<String> texts(TransactionDescription details) {
        return Host.texts(details.findViewById(R.id.transactionLinear));
    }

    @Test
    public void detailsShowPaymentByModeAndOneLinePerOrderOrStockItem() throws Exception {
        loggedInAs("FOS001", "fos@123");
        AllTransactionActivityTest.post("{'client_id':'2','product_id':'201','type':'PAYMENT','mode':'NEFT','amount':'700',"
                + "'ref_num':'N123','date':'2024-05-03'}");
        AllTransactionActivityTest.post("{'client_id':'2','product_id':'201','type':'PAYMENT','mode':'CASH','amount':'300'}");
        AllTransactionActivityTest.post("{'client_id':'2','type':'ORDER','data':[{'product_id':'103','quantity':'2',"
                + "'comments':''},{'product_id':'301','quantity':'10','comments':''}]}");
        AllTransactionActivityTest.post("{'client_id':'2','type':'STOCK','data':[{'product_id':'101','value':'4'},"
                + "{'product_id':'102','value':'6'}]}");
        RecyclerView list = AllTransactionActivityTest.openList();

        // Each stock line maps a product id to its name and shows its value as the quantity, for
        // example 101 becomes JioFi M2S with 4.
        TransactionDescription stock = AllTransactionActivityTest.details(list, 0);
        LinearLayout lines = stock.findViewById(R.id.transactionLinear);
        assertEquals(2, lines.getChildCount());
        assertEquals(Arrays.asList("Product", "JioFi M2S", "Quantity", "4"), Host.texts(lines.getChildAt(0)));
        assertEquals(Arrays.asList("Product", "JioFi JMR541", "Quantity", "6"), Host.texts(lines.getChildAt(1)));
        // Type and shop name live outside the line layout, so the whole window's texts are
        // searched.
        assertTrue(Host.texts(stock.getWindow().getDecorView()).containsAll(Arrays.asList("STOCK", "Lakshmi Telecom")));

        TransactionDescription order = AllTransactionActivityTest.details(list, 1);
        lines = order.findViewById(R.id.transactionLinear);
        assertEquals(2, lines.getChildCount());
        // Each order line carries the product, its quantity, a Comments label and the New Order
        // marker.
        assertTrue(Host.texts(lines.getChildAt(0)).containsAll(Arrays.asList("JioPhone 2", "2", "Comments", "New Order")));
        assertTrue(Host.texts(lines.getChildAt(1)).containsAll(Arrays.asList("Prepaid SIM", "10")));

        // A cash payment shows exactly mode and amount, in that order, and nothing else.
        List<String> cash = texts(AllTransactionActivityTest.details(list, 2));
        assertEquals(Arrays.asList("Mode", "CASH", "Amount", "300"), cash);

        TransactionDescription neft = AllTransactionActivityTest.details(list, 3);
        List<String> transfer = texts(neft);
        assertTrue(transfer.containsAll(Arrays.asList("NEFT", "700", "Transaction ID", "N123", "Transaction Date", "2024-05-03")));
        // A NEFT transfer has no bank or cheque-date rows, and the bank name view is gone.
        assertFalse(transfer.contains("Bank") || transfer.contains("Cheque Date"));
        assertEquals(View.GONE, neft.findViewById(R.id.bankName).getVisibility());
    }
}
