/*
 * Shows the details of one visit record passed in through the launching intent under
 * "transBundle". initViews reads the record and fills the header. Then, by the record's type, it
 * either builds one payment panel or adds one inflated row per order or stock item into
 * transactionLinear. The record is kept in dailyListData, which setupPayment reads, so initViews
 * must run before it. The back button and any options-menu item both leave the screen through
 * onBackPressed.
 */
package com.ralrolia.telepathy.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.model.DailyListData;
import com.ralrolia.telepathy.model.Order;
import com.ralrolia.telepathy.model.Payment;
import com.ralrolia.telepathy.model.Stock;

import java.util.List;

public class TransactionDescription extends MainActivity implements View.OnClickListener {

    /**
     * Container that receives every inflated order, stock or payment view.
     */
    LinearLayout transactionLinear;
    CustomTextView emptyData;
    ProgressBar progressBar;

    /**
     * Visit record unpacked from the intent extras. It stays null when the intent has no extras or
     * no "transBundle" entry, and then the screen shows only its static layout.
     */
    DailyListData dailyListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there searches it.
        setContentView(R.layout.activity_description_transaction);

        initViews();

        initClickListner();
    }

    /**
     * Any exception while reading or rendering the record, such as a missing client or a null
     * type, is caught and printed. The screen then stays open with whatever was filled before the
     * failure.
     */
    private void initViews() {
        try {
            CustomTextView visitType = findViewById(R.id.visitType);
            CustomTextView shopName = findViewById(R.id.shopName);
            CustomTextView typeTitle = findViewById(R.id.typeTitle);
            CustomTextView shopTitle = findViewById(R.id.shopNameTitle);
            Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            typeTitle.setTypeface(boldTypeface);
            shopTitle.setTypeface(boldTypeface);

            transactionLinear = findViewById(R.id.transactionLinear);
            emptyData = findViewById(R.id.emptyData);
            progressBar = findViewById(R.id.progressBar);

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // The key must match the one AllTransactionAdapter writes when starting this
                // activity.
                dailyListData = (DailyListData) bundle.getSerializable("transBundle");
            }

            if (dailyListData != null) {

                shopName.setText(dailyListData.getClient().getName());

                String visitTypeStr = dailyListData.getType();
                visitType.setText(visitTypeStr);

                // The type match ignores case, so "payment" and "PAYMENT" both take the payment
                // branch. Any type other than PAYMENT or ORDER is treated as a stock visit and
                // reads getStock.
                if (visitTypeStr.equalsIgnoreCase("PAYMENT")) {
                    setupPayment();
                } else if (visitTypeStr.equalsIgnoreCase("ORDER")) {
                    List<Order> orders = dailyListData.getOrders();

                    for (int i = 0; i < orders.size(); i++) {
                        Order order = orders.get(i);
                        setupOrderAndStock(order);
                    }
                } else {
                    List<Stock> stocks = dailyListData.getStock();
                    for (int i = 0; i < stocks.size(); i++) {
                        Stock stock = stocks.get(i);
                        setupOrderAndStock(stock);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initClickListner() {
        findViewById(R.id.button_back).setOnClickListener(this);
    }

    /**
     * Builds one row from the order layout for a single Order or Stock; any other object inflates
     * a row that is never added. Inflating with attachToRoot false gives the row the container's
     * layout params without attaching it. The addView calls below are what place it, in call
     * order.
     */
    void setupOrderAndStock(Object transObj) {

        LayoutInflater layoutInflater = getLayoutInflater();
        final View myViewLayout = layoutInflater.inflate(R.layout.order, transactionLinear, false);

        CustomTextView prdQty = myViewLayout.findViewById(R.id.prdQty);
        CustomTextView prdQtyTitle = myViewLayout.findViewById(R.id.prdQtyTitle);
        CustomTextView prdNameTitle = myViewLayout.findViewById(R.id.prdNameTitle);
        CustomTextView prdName = myViewLayout.findViewById(R.id.prdName);
        CustomTextView commentsTitle = myViewLayout.findViewById(R.id.commentsTitle);
        CustomTextView comments = myViewLayout.findViewById(R.id.comments);

        Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        prdNameTitle.setTypeface(boldTypeface);
        prdQtyTitle.setTypeface(boldTypeface);
        commentsTitle.setTypeface(boldTypeface);

        if (transObj instanceof Order) {
            Order order = (Order) transObj;
            prdQty.setText(order.getQuantity());
            prdName.setText(order.getProduct().getName());
            // Order rows show a fixed string in the comment field rather than text from the order;
            // stock rows hide both the comment and its title.
            comments.setText(getString(R.string.progress_neworder));
            transactionLinear.addView(myViewLayout);
        } else if (transObj instanceof Stock) {
            Stock stock = (Stock) transObj;
            commentsTitle.setVisibility(View.GONE);
            prdQty.setText(stock.getQuantity());
            comments.setVisibility(View.GONE);
            prdName.setText(stock.getProduct().getName());
            transactionLinear.addView(myViewLayout);
        }
    }

    /**
     * Inflates and adds a single payment panel, then writes every payment in the list into the
     * same views. With several payments the last one's values remain visible, and a view hidden
     * for one payment stays hidden for the ones after it. An empty list leaves the panel with its
     * layout defaults.
     */
    void setupPayment() {
        try {

            LayoutInflater layoutInflater = getLayoutInflater();
            View myViewLayout = layoutInflater.inflate(R.layout.payment, transactionLinear, false);
            transactionLinear.addView(myViewLayout);

            CustomTextView chequeDate = myViewLayout.findViewById(R.id.chequeDate);
            CustomTextView paymentMode = myViewLayout.findViewById(R.id.paymentMode);
            CustomTextView amount = myViewLayout.findViewById(R.id.amount);
            CustomTextView txnId = myViewLayout.findViewById(R.id.txnId);
            CustomTextView bankName = myViewLayout.findViewById(R.id.bankName);
            CustomTextView cheqTitle = myViewLayout.findViewById(R.id.cheqTitle);
            CustomTextView modeTitle = myViewLayout.findViewById(R.id.modeTitle);
            CustomTextView amtTitle = myViewLayout.findViewById(R.id.amtTitle);
            CustomTextView txnIdTitle = myViewLayout.findViewById(R.id.txnIdTitle);
            CustomTextView bankTitle = myViewLayout.findViewById(R.id.bankTitle);
            Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            cheqTitle.setTypeface(boldTypeface);
            modeTitle.setTypeface(boldTypeface);
            amtTitle.setTypeface(boldTypeface);
            txnIdTitle.setTypeface(boldTypeface);
            bankTitle.setTypeface(boldTypeface);

            List<Payment> paymentList = dailyListData.getPayments();

            for (int i = 0; i < paymentList.size(); i++) {

                Payment payment = paymentList.get(i);

                // Modes are matched case-sensitively. CHEQUE shows the bank, the reference as
                // cheque number and the cheque date. NEFT and RTGS hide the bank and relabel the
                // date. Any other mode shows only mode and amount.
                if (payment.getMode().equals("CHEQUE")) {
                    paymentMode.setText(payment.getMode());
                    txnIdTitle.setText("Cheque Number");
                    txnId.setText(payment.getRef_num());
                    amount.setText(payment.getAmount());
                    bankName.setText(payment.getBank());
                    chequeDate.setText(payment.getChq_date());
                } else if (payment.getMode().equals("NEFT")) {
                    paymentMode.setText(payment.getMode());
                    txnId.setText(payment.getRef_num());
                    amount.setText(payment.getAmount());
                    bankName.setVisibility(View.GONE);
                    chequeDate.setText(payment.getChq_date());
                    chequeDate.setVisibility(View.VISIBLE);
                    bankTitle.setVisibility(View.GONE);
                    cheqTitle.setText("Transaction Date");
                } else if (payment.getMode().equals("RTGS")) {
                    paymentMode.setText(payment.getMode());
                    txnId.setText(payment.getRef_num());
                    amount.setText(payment.getAmount());
                    bankName.setVisibility(View.GONE);
                    chequeDate.setText(payment.getChq_date());
                    chequeDate.setVisibility(View.VISIBLE);
                    bankTitle.setVisibility(View.GONE);
                    cheqTitle.setText("Transaction Date");
                } else {
                    paymentMode.setText(payment.getMode());
                    txnId.setVisibility(View.GONE);
                    txnIdTitle.setVisibility(View.GONE);
                    amount.setText(payment.getAmount());
                    bankName.setVisibility(View.GONE);
                    chequeDate.setVisibility(View.GONE);
                    bankTitle.setVisibility(View.GONE);
                    cheqTitle.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, in initClickListner.
        switch (view.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
        }
    }

}
