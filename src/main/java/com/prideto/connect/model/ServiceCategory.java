/*
 * Holder for one category's id, name and services, filled by ServiceManager while parsing the
 * category list.
 */
package com.prideto.connect.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of services. The list is never null.
 */
public class ServiceCategory {
    private int id;
    private String name;
    private List<Service> services = new ArrayList<>();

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
     * Returns the live list; callers add services through it, as there is no setter.
     */
    public List<Service> getServices() {
        return services;
    }
}
