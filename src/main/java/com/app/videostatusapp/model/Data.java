/*
 * Holds a server response in one flat object. Gson fills String fields for ad settings, server
 * addresses, the share link and about text, plus a nested Alert and AppAd, lists of Setting,
 * Menuitem, Category and Language entries, and an id, title and content. Keys absent from a given
 * response leave their field null, so callers null-check whatever they read. Getters return the
 * stored references directly, so changing a returned list changes this object. It can be
 * serialized as a whole only if its nested types are serializable too.
 */
package com.app.videostatusapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {

    public String getShareAppLink() {
        return shareAppLink;
    }

    public void setShareAppLink(String shareAppLink) {
        this.shareAppLink = shareAppLink;
    }

    /**
     * Kept as a String: Gson turns a JSON number under this key into its text form, and callers
     * must parse it before comparing it with a count.
     */
    @SerializedName("ads_counter_threshold")
    @Expose
    private String aDSCOUNTERTHRESHOLD;
    /**
     * DOMAIN and BASE_URL are upper-case keys, so the annotation values must keep that case for
     * Gson to match them.
     */
    @SerializedName("DOMAIN")
    @Expose
    private String dOMAIN;
    @SerializedName("BASE_URL")
    @Expose
    private String bASEURL;
    @SerializedName("native_express_add")
    @Expose
    private String nativeExpressAdd;
    @SerializedName("native_ads_unit_id")
    @Expose
    private String nativeAdsUnitId;
    @SerializedName("show_after_alert_page")
    @Expose
    private String showAfterAlertPage;
    /**
     * Matching goes by the annotation strings exactly as spelled, such as
     * show_after_intrestitial_page and interstial_ad_id, not by the Java field names.
     */
    @SerializedName("show_after_intrestitial_page")
    @Expose
    private String showAfterIntrestitialPage;
    @SerializedName("interstial_ad_id")
    @Expose
    private String interstialAdId;
    @SerializedName("banner_ad_id")
    @Expose
    private String bannerAdId;
    @SerializedName("share_app_link")
    @Expose
    private String shareAppLink;

    @SerializedName("about")
    @Expose
    private String about;
    @SerializedName("more_app_id")
    @Expose
    private String moreAppId;

    @SerializedName("alert")
    @Expose
    private Alert alert;
    /**
     * Starts as null rather than an empty list: Gson builds Data through its no-argument
     * constructor, so a missing "setting" key leaves null, while an empty JSON array yields an
     * empty list.
     */
    @SerializedName("setting")
    @Expose
    private List<Setting> setting = null;
    @SerializedName("app_ad")
    @Expose
    private AppAd appAd;
    @SerializedName("menuitem")
    @Expose
    private List<Menuitem> menuitem = null;

    @SerializedName("categories")
    @Expose
    private List<Category> categories = null;


    /**
     * id, title and content share the object with the config keys; a response that carries only
     * these three leaves every ad and URL field null.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("content")
    @Expose
    private String content;
    /**
     * Has the same null default as the other lists when "languages" is absent.
     */
    @SerializedName("languages")
    @Expose
    private List<Language> languages = null;


    /**
     * Getter names follow the upper-case field names aDSCOUNTERTHRESHOLD, dOMAIN and bASEURL
     * rather than bean conventions, so callers must use these exact names.
     */
    public String getADSCOUNTERTHRESHOLD() {
        return aDSCOUNTERTHRESHOLD;
    }

    public void setADSCOUNTERTHRESHOLD(String aDSCOUNTERTHRESHOLD) {
        this.aDSCOUNTERTHRESHOLD = aDSCOUNTERTHRESHOLD;
    }

    public String getDOMAIN() {
        return dOMAIN;
    }

    public void setDOMAIN(String dOMAIN) {
        this.dOMAIN = dOMAIN;
    }

    public String getBASEURL() {
        return bASEURL;
    }

    public void setBASEURL(String bASEURL) {
        this.bASEURL = bASEURL;
    }

    public String getNativeExpressAdd() {
        return nativeExpressAdd;
    }

    public void setNativeExpressAdd(String nativeExpressAdd) {
        this.nativeExpressAdd = nativeExpressAdd;
    }

    public String getNativeAdsUnitId() {
        return nativeAdsUnitId;
    }

    public void setNativeAdsUnitId(String nativeAdsUnitId) {
        this.nativeAdsUnitId = nativeAdsUnitId;
    }

    public String getShowAfterAlertPage() {
        return showAfterAlertPage;
    }

    public void setShowAfterAlertPage(String showAfterAlertPage) {
        this.showAfterAlertPage = showAfterAlertPage;
    }

    public String getShowAfterIntrestitialPage() {
        return showAfterIntrestitialPage;
    }

    public void setShowAfterIntrestitialPage(String showAfterIntrestitialPage) {
        this.showAfterIntrestitialPage = showAfterIntrestitialPage;
    }

    public String getInterstialAdId() {
        return interstialAdId;
    }

    public void setInterstialAdId(String interstialAdId) {
        this.interstialAdId = interstialAdId;
    }

    public String getBannerAdId() {
        return bannerAdId;
    }

    public void setBannerAdId(String bannerAdId) {
        this.bannerAdId = bannerAdId;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getMoreAppId() {
        return moreAppId;
    }

    public void setMoreAppId(String moreAppId) {
        this.moreAppId = moreAppId;
    }


    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public List<Setting> getSetting() {
        return setting;
    }

    public void setSetting(List<Setting> setting) {
        this.setting = setting;
    }

    public AppAd getAppAd() {
        return appAd;
    }

    public void setAppAd(AppAd appAd) {
        this.appAd = appAd;
    }

    public List<Menuitem> getMenuitem() {
        return menuitem;
    }

    public void setMenuitem(List<Menuitem> menuitem) {
        this.menuitem = menuitem;
    }



    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }
}
