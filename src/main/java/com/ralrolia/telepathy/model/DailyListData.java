/*
 * One transaction with its client and three lists of lines. The type tells which list a reader
 * should use, and a list the JSON omits stays null.
 */
package com.ralrolia.telepathy.model;

import java.io.Serializable;
import java.util.List;

/**
 * One transaction; type is PAYMENT, ORDER or STOCK.
 */
public class DailyListData implements Serializable {

    private String id;
    private String type;
    private Client client;
    private List<Order> orders;
    private List<Stock> stock;
    private List<Payment> payments;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Client getClient() {
        return client;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public List<Stock> getStock() {
        return stock;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    /**
     * The nested client carries only a name. It is Serializable like its parent, because any
     * non-serializable field would make serializing the whole object fail.
     */
    public static class Client implements Serializable {

        private String name;

        public String getName() {
            return name;
        }
    }
}
