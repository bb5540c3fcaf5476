/*
 * Plain mutable record for one news entry: an id, a title, a PDF flag, a creation date and two
 * bitmaps, where every setter stores its argument as given, with no checks.
 */
package com.prideto.connect.model;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * One news entry. Thumbnail and banner stay null until loaded; createdAt is null when the
 * server's date does not parse.
 */
public class News {
    /**
     * Defaults to 0 until setId is called; nothing here keeps ids unique.
     */
    private int id;
    private String title;
    private boolean pdf;
    /**
     * The getter hands back this same Date object, so changing it changes the stored entry too.
     */
    private Date createdAt;
    private Bitmap thumbnail;
    private Bitmap banner;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPdf() {
        return pdf;
    }

    public void setPdf(boolean pdf) {
        this.pdf = pdf;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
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
