/*
 * Feeds a RecyclerView with visit records of two kinds. getItemViewType maps PAYMENT records to
 * view type 0 and all others to 1, and onCreateViewHolder inflates a payment card or an
 * order/stock card for that type. onBindViewHolder hands the position to the matching holder,
 * which reads the record from the shared dailyListData list. Tapping either card puts the record
 * at its current adapter position into a bundle under "transBundle" and starts
 * TransactionDescription with it. The constructor's context is used both for string resources and
 * to start that activity.
 */
package com.ralrolia.telepathy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.TransactionDescription;
import com.ralrolia.telepathy.model.DailyListData;
import com.ralrolia.telepathy.model.Order;
import com.ralrolia.telepathy.model.Payment;
import com.ralrolia.telepathy.model.Stock;

import java.io.Serializable;
import java.util.List;

public class AllTransactionAdapter extends RecyclerView.Adapter {
    /**
     * Backing list shared by the adapter and both holders; it is indexed by adapter position, so
     * its order is the display order.
     */
    private List<DailyListData> dailyListData;
    private Context context;

    public AllTransactionAdapter(List<DailyListData> dailyListData, Context context) {
        this.dailyListData = dailyListData;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // getItemViewType only returns 0 or 1, so one of the two cases always runs and the
        // returned holder is non-null.
        RecyclerView.ViewHolder mViewHolder = null;
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_payment_mode, parent, false);
                mViewHolder = new PaymentHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order_supdate, parent, false);
                mViewHolder = new MyViewHolder(view);
                break;
        }

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's view type was fixed by getItemViewType when it was created, so each cast
        // below matches the holder's class.
        switch (holder.getItemViewType()) {
            case 0:
                PaymentHolder paymentHolder = (PaymentHolder) holder;
                paymentHolder.setupPayment(position);
                break;
            case 1:
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.setupView(position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison is exact and case-sensitive, so only "PAYMENT" yields 0; a null type
        // throws here.
        return dailyListData.get(position).getType().equals("PAYMENT") ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return dailyListData.size();
    }


    /**
     * Card for a payment visit. The constructor looks up its views once and sets the click
     * handler, and setupPayment fills them for each bound position.
     */
    class PaymentHolder extends RecyclerView.ViewHolder {

        CustomTextView chequeDate;
        CustomTextView visitType;
        CustomTextView orderIdParent;
        CustomTextView orderId;
        CustomTextView paymentMode;
        CustomTextView amount;
        CustomTextView txnId;
        CustomTextView txnIdTitle;
        CustomTextView shopName;
        CustomTextView bankName;

        PaymentHolder(View view) {
            super(view);
            chequeDate = view.findViewById(R.id.chequeDate);
            visitType = view.findViewById(R.id.visitType);
            orderIdParent = view.findViewById(R.id.orderIdParent);
            orderId = view.findViewById(R.id.orderId);
            visitType = view.findViewById(R.id.visitType);
            paymentMode = view.findViewById(R.id.paymentMode);
            amount = view.findViewById(R.id.amount);
            txnId = view.findViewById(R.id.txnId);
            txnIdTitle = view.findViewById(R.id.txnIdTitle);
            shopName = view.findViewById(R.id.shopName);
            bankName = view.findViewById(R.id.bankName);

            Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            orderIdParent.setTypeface(boldTypeface);
            visitType.setTypeface(boldTypeface);
            paymentMode.setTypeface(boldTypeface);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, TransactionDescription.class);
                    Bundle bundle = new Bundle();
                    // Reads the position at click time rather than the bound one, so the record
                    // opened matches the card even after items above it have moved. The cast
                    // requires DailyListData to be Serializable, which TransactionDescription
                    // relies on when reading the extra.
                    int pos = getAdapterPosition();
                    bundle.putSerializable("transBundle", (Serializable) dailyListData.get(pos));
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            });

        }

        /**
         * Writes every payment of the record into the same views, so only the last payment's
         * values show. Because holders are recycled, the CHEQUE and PAYTM branches show the
         * reference fields explicitly, and every branch sets the date field's visibility, instead
         * of relying on layout defaults. Exceptions, such as a null payment mode or client, are
         * caught and printed, leaving the card partly filled.
         */
        void setupPayment(int position) {
            DailyListData listData = dailyListData.get(position);

            if (listData.getType().equalsIgnoreCase("PAYMENT")) {
                try {

                    visitType.setText(context.getString(R.string.progress_payment));
                    shopName.setText(listData.getClient().getName());
                    List<Payment> paymentList = listData.getPayments();
                    for (int i = 0; i < paymentList.size(); i++) {
                        Payment payment = paymentList.get(i);
                        // Mode matching is case-sensitive. CHEQUE shows the reference as cheque
                        // number, plus bank and cheque date. PAYTM shows the reference with the
                        // transaction-id title and hides bank and date. Any other mode hides
                        // reference, bank and date.
                        if (payment.getMode().equals("CHEQUE")) {
                            paymentMode.setText(payment.getMode());
                            txnId.setVisibility(View.VISIBLE);
                            txnIdTitle.setVisibility(View.VISIBLE);
                            bankName.setVisibility(View.VISIBLE);
                            chequeDate.setVisibility(View.VISIBLE);
                            txnIdTitle.setText("Cheque Number");
                            txnId.setText(payment.getRef_num());
                            amount.setText(payment.getAmount());
                            bankName.setText(payment.getBank());
                            chequeDate.setText(payment.getChq_date());
                            orderId.setText(payment.getId());
                        } else if (payment.getMode().equals("PAYTM")) {
                            paymentMode.setText(payment.getMode());
                            txnId.setVisibility(View.VISIBLE);
                            txnIdTitle.setVisibility(View.VISIBLE);
                            txnIdTitle.setText(R.string.txn_id);
                            txnId.setText(payment.getRef_num());
                            amount.setText(payment.getAmount());
                            orderId.setText(payment.getId());
                            bankName.setVisibility(View.GONE);
                            chequeDate.setVisibility(View.GONE);
                        } else {
                            orderId.setText(payment.getId());
                            paymentMode.setText(payment.getMode());
                            txnId.setVisibility(View.GONE);
                            txnIdTitle.setVisibility(View.GONE);
                            amount.setText(payment.getAmount());
                            bankName.setVisibility(View.GONE);
                            chequeDate.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Card for order and stock visits, showing all products of the record joined into a single
     * line.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextView prdName;
        CustomTextView prdVisitType;
        CustomTextView prdComments;
        CustomTextView shopName;
        CustomTextView orderIdParent;
        CustomTextView orderId;

        MyViewHolder(View view) {
            super(view);
            prdName = view.findViewById(R.id.prdName);
            prdVisitType = view.findViewById(R.id.prdVisitType);
            prdComments = view.findViewById(R.id.prdComments);
            shopName = view.findViewById(R.id.shopName);
            orderIdParent = view.findViewById(R.id.orderIdParent);
            orderId = view.findViewById(R.id.orderId);

            Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            prdVisitType.setTypeface(boldTypeface);
            orderIdParent.setTypeface(boldTypeface);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, TransactionDescription.class);
                    int pos = getAdapterPosition();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("transBundle", (Serializable) dailyListData.get(pos));
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            });

        }

        /**
         * Records whose type is neither ORDER nor STOCK, compared ignoring case, leave the
         * recycled card's previous text untouched.
         */
        void setupView(int position) {
            DailyListData listData = dailyListData.get(position);

            String visitType = listData.getType();

            if (visitType.equalsIgnoreCase("ORDER")) {
                List<Order> orders = listData.getOrders();

                StringBuilder stringBuilder = new StringBuilder();

                try {
                    for (int i = 0; i < orders.size(); i++) {
                        // Each product becomes "( name  X  qty ), ". For example, two orders give
                        // "( Tea  X  2 ), ( Salt  X  1 ), ".
                        stringBuilder.append("( ").append(orders.get(i).getProduct().getName())
                                .append("  X  ").append(orders.get(i).getQuantity()).append(" )").append(", ");

                        // Each order overwrites the comment line, so the last order decides
                        // whether the comment is shown and what it says.
                        if (orders.get(i).getComment() != null) {
                            prdComments.setVisibility(View.VISIBLE);
                            prdComments.setText("Comments: " + orders.get(i).getComment());
                        } else {
                            prdComments.setVisibility(View.GONE);
                        }

                    }
                    shopName.setText(listData.getClient().getName());
                    prdVisitType.setText(context.getString(R.string.progress_neworder));
                    orderId.setText(listData.getId());

                    // Removes the comma of the final ", ", leaving a trailing space: "( Tea  X  2
                    // ), " becomes "( Tea  X  2 ) ". With no orders the index is -2 and the
                    // exception is caught. prdName is then not set, although shop name, type and
                    // id were already written.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 2);

                    prdName.setText(stringBuilder.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (visitType.equalsIgnoreCase("STOCK")) {
                prdVisitType.setText(context.getString(R.string.progress_stock));
                shopName.setText(listData.getClient().getName());
                prdComments.setVisibility(View.GONE);
                List<Stock> stock = listData.getStock();

                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < stock.size(); i++) {
                    // Stock items with a null quantity are left out of the line entirely.
                    if (stock.get(i).getQuantity() != null) {
                        stringBuilder.append("( ").append(stock.get(i).getProduct().getName())
                                .append("  X  ").append(stock.get(i).getQuantity()).append(" )").append(", ");
                    }
                }

                try {
                    // With no listed stock the builder is empty and deleteCharAt(-2) throws. The
                    // catch lets prdName be set to an empty string.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                prdName.setText(stringBuilder.toString());
                orderId.setText(listData.getId());
            }
        }
    }
}
