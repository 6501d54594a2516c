/*
 * Holds a tag's id and text along with an int image value, all in public fields.
 */
package com.app.videostatusapp.model;

public class ModelTags {

    public String id;
    public String tag;

    public int imgRes;

    public ModelTags(String id, String tag, int imgRes) {
        this.id = id;
        this.tag = tag;
        this.imgRes = imgRes;
    }


}
