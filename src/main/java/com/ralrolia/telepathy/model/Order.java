/*
 * One order line: a quantity and a comment as text, plus the product. It is Serializable because
 * DailyListData holds a list of these.
 */
package com.ralrolia.telepathy.model;

import java.io.Serializable;

public class Order implements Serializable {

    private String quantity;
    private String comment;
    private Products product;

    public String getQuantity() {
        return quantity;
    }

    public String getComment() {
        return comment;
    }

    public Products getProduct() {
        return product;
    }
}
