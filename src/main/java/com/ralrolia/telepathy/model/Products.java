/*
 * One product with id, name, type, price and SKU, all as strings. NewProductsAdapter labels rows
 * with its name, and Order and Stock embed it, which is why it is Serializable.
 */
package com.ralrolia.telepathy.model;

import java.io.Serializable;

public class Products implements Serializable {

    private String id;
    private String name;
    private String type;
    private String price;
    private String sku;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }
}
