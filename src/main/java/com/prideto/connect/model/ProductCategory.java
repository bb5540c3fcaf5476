/*
 * Holder for one category's id, name and products, filled by ProductManager while parsing the
 * category list.
 */
package com.prideto.connect.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of products. The list is never null.
 */
public class ProductCategory {
    private int id;
    private String name;
    private List<Product> products = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list; callers add products through it, as there is no setter.
     */
    public List<Product> getProducts() {
        return products;
    }
}
