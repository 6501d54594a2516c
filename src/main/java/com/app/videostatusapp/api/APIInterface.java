/*
 * Declares nine Retrofit endpoints. Each is a POST whose relative path is the method's name,
 * resolved against the base URL of the client APIClient builds. Every call is form-encoded and
 * returns a Call that sends nothing until the caller executes or enqueues it.
 */
package com.app.videostatusapp.api;

import com.app.videostatusapp.model.Home;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every call posts one form field, data: the caller's URL-encoded Base64 of {"home": {...}}. It is
 * marked encoded so it is sent as is. The reply is a Home.
 */
public interface APIInterface {

    @FormUrlEncoded
    @POST("getAlertData")
    Call<Home> getAlertData(@Field(value = "data", encoded = true) String data);

    @FormUrlEncoded
    @POST("doGetListResourcesMenu")
    Call<Home> doGetListResourcesMenu(@Field(value = "data", encoded = true) String data);

    @FormUrlEncoded
    @POST("doGetSubcategoryMenu")
    Call<Home> doGetSubcategoryMenu(@Field(value = "data", encoded = true) String data);

    @FormUrlEncoded
    @POST("setUserLanguage")
    Call<Home> setUserLanguage(@Field(value = "data", encoded = true) String data);

    @FormUrlEncoded
    @POST("getMoreApps")
    Call<Home> getMoreApps(@Field(value = "data", encoded = true) String data);

    @FormUrlEncoded
    @POST("getRating")
    Call<Home> getRating(@Field(value = "data", encoded = true) String data);

    @FormUrlEncoded
    @POST("report")
    Call<Home> report(@Field(value = "data", encoded = true) String data);

    @FormUrlEncoded
    @POST("feedback")
    Call<Home> feedback(@Field(value = "data", encoded = true) String data);

    @FormUrlEncoded
    @POST("updateStatistics")
    Call<Home> updateStatistics(@Field(value = "data", encoded = true) String data);
}
