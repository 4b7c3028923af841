package com.ralrolia.telepathy.model;

import java.util.List;

/**
 * A category with its child categories and its products.
 */
public class ProductCategoryList {

    private String name;
    private List<ProductCategoryList> childs;
    private List<Products> products;

    public String getName() {
        return name;
    }

    public List<ProductCategoryList> getChilds() {
        return childs;
    }

    public List<Products> getProducts() {
        return products;
    }
}
