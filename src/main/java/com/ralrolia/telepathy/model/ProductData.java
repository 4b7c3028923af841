/*
 * Holds the product category list; setData writes the same categories field that getCategories
 * returns, while Gson fills it from the categories key.
 */
package com.ralrolia.telepathy.model;

import java.util.List;

public class ProductData {

    private List<ProductCategoryList> categories;

    public List<ProductCategoryList> getCategories() {
        return categories;
    }

    public void setData(List<ProductCategoryList> categories) {
        this.categories = categories;
    }
}
