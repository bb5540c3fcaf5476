/*
 * Mutable record that ProductManager fills per product: id, name and the PDF flag from the
 * category list answer, then each bitmap from its own resized image download.
 */
package com.prideto.connect.model;

import android.graphics.Bitmap;

/**
 * One product of a category. Thumbnail and banner stay null until loaded.
 */
public class Product {
    private int id;
    private String name;
    /**
     * Set from the optional isPdf field, so it stays false when the server omits it.
     */
    private boolean pdf;
    private Bitmap thumbnail;
    private Bitmap banner;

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

    public boolean isPdf() {
        return pdf;
    }

    public void setPdf(boolean pdf) {
        this.pdf = pdf;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Bitmap getBanner() {
        return banner;
    }

    public void setBanner(Bitmap banner) {
        this.banner = banner;
    }
}
