/*
 * Carries one alert entry read from a JSON response: Gson maps each snake_case key onto a String
 * field through @SerializedName, and the getters and setters only pass those values through. Flags
 * and counts such as is_repeat, repeat_days and force_update stay as text, so callers parse them
 * themselves. Being Serializable lets it be written out as part of the Serializable Data object
 * that holds it.
 */
package com.app.videostatusapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Alert implements Serializable {

    @SerializedName("alert_id")
    @Expose
    private String alertId;
    @SerializedName("is_repeat")
    @Expose
    private String isRepeat;
    @SerializedName("repeat_days")
    @Expose
    private String repeatDays;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * The JSON key for this field is "buttoandroid", not "button1"; the annotation value alone
     * decides which key fills it, while button2 uses a key matching its own name.
     */
    @SerializedName("buttoandroid")
    @Expose
    private String button1;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("button2")
    @Expose
    private String button2;
    @SerializedName("force_update")
    @Expose
    private String force_update;

    public String getForce_update() {
        return force_update;
    }

    public void setForce_update(String force_update) {
        this.force_update = force_update;
    }

    /**
     * Declared after the force_update accessors, but Gson matches fields by their annotation
     * regardless of where they sit; this one reads the key notificationalert_id.
     */
    @SerializedName("notificationalert_id")
    @Expose
    private String notificationalertId;

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(String isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButton1() {
        return button1;
    }

    public void setButton1(String button1) {
        this.button1 = button1;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getButton2() {
        return button2;
    }

    public void setButton2(String button2) {
        this.button2 = button2;
    }

    public String getNotificationalertId() {
        return notificationalertId;
    }

    public void setNotificationalertId(String notificationalertId) {
        this.notificationalertId = notificationalertId;
    }

}
