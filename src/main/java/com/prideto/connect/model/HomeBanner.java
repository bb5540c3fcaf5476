package com.prideto.connect.model;

import java.io.File;

/**
 * One home slider entry. The banner is the downloaded image file, null until it arrives.
 */
public class HomeBanner {
    private int id;
    private File banner;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public File getBanner() {
        return banner;
    }

    public void setBanner(File banner) {
        this.banner = banner;
    }
}
