/*
 * One stock line: a quantity as text and the product it counts.
 */
package com.ralrolia.telepathy.model;

import java.io.Serializable;

public class Stock implements Serializable {

    private String quantity;
    private Products product;

    public String getQuantity() {
        return quantity;
    }

    public Products getProduct() {
        return product;
    }
}
