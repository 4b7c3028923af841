/*
 * Write-only holder with setters and no getters. Its fields can be read only reflectively, for
 * example when it is serialized.
 */
package com.ralrolia.telepathy.model;

import java.util.ArrayList;

public class ModelData {

    private String id;
    private String name;
    private String price;
    /**
     * Models nest recursively through this list.
     */
    private ArrayList<ModelData> models;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setModels(ArrayList<ModelData> models) {
        this.models = models;
    }
}
