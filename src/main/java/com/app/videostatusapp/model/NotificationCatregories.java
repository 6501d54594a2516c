/*
 * Holds a notification category's icon, id, name and type as Strings that start as "" instead of
 * null, so getters return "" until a setter runs; passing null to a setter stores null.
 */
package com.app.videostatusapp.model;

import java.io.Serializable;

public class NotificationCatregories implements Serializable {


    String icon = "";
    String id = "";
    String name = "";
    String type = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
