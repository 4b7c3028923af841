/*
 * Write-only holder of id, name and type. It has no getters, so only reflection reads its fields.
 */
package com.ralrolia.telepathy.model;

public class ProductChild {

    private String id;
    private String name;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
