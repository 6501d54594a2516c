/*
 * Describes one category entry through public fields, so callers can read and write every value
 * directly as well as through the two accessor pairs.
 */
package com.app.videostatusapp.model;

public class ModelCategories {
    public String imgRes;
    public String category;//category
    public String id;
    public int viewType;
    public String type;
    public String language_id = "";

    public ModelCategories(String imgRes, String category, int viewType, String type, String id) {
        this.imgRes = imgRes;
        this.category = category;
        this.viewType = viewType;
        this.type = type;
        this.id=id;
    }

    /**
     * This shorter constructor leaves imgRes and id null, while language_id keeps its "" default
     * with either constructor.
     */
    public ModelCategories(String category, int viewType, String type) {
        this.category = category;
        this.viewType = viewType;
        this.type = type;
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }
}
