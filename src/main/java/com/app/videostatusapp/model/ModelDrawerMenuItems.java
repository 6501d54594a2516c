/*
 * Holds one drawer entry: an int icon value and a name, both public.
 */
package com.app.videostatusapp.model;

public class ModelDrawerMenuItems {

    public int icon;
    public String name;

    public ModelDrawerMenuItems(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

}
